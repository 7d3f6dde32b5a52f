/*
 * Returns the screen density scale factor, read from the application's display metrics on every
 * invocation.
 */
package com.learn.english.daily.phrase.util

import android.content.res.Resources
import com.learn.english.daily.phrase.LearnApplication

internal object DensityProvider : () -> Float {
    override fun invoke(): Float {
        val res: Resources = LearnApplication.applicationContext.resources
        return res.displayMetrics.density
    }
}
