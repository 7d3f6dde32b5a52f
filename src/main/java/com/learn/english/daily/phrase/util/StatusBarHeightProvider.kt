/*
 * Returns the platform status bar height in pixels, looking up the framework dimen by name.
 */
package com.learn.english.daily.phrase.util

import android.content.res.Resources
import com.learn.english.daily.phrase.LearnApplication

internal object StatusBarHeightProvider : () -> Int {
    override fun invoke(): Int {
        val res: Resources = LearnApplication.applicationContext.resources
        val resourceId: Int = res.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier yields 0 when the name is not found.
        return if (resourceId > 0) {
            res.getDimensionPixelSize(resourceId)
        } else 0
    }
}
