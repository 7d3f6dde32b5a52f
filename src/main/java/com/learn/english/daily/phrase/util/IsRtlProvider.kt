/*
 * Reports right-to-left layout by reading the isRTL boolean resource, which is looked up again on
 * every invocation.
 */
package com.learn.english.daily.phrase.util

import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.R

internal object IsRtlProvider : () -> Boolean {
    override fun invoke(): Boolean {
        return LearnApplication.applicationContext.resources.getBoolean(R.bool.isRTL)
    }
}
