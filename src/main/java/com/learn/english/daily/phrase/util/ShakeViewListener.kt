package com.learn.english.daily.phrase.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Continues the shake animation with the next step once the current one ends.
 */
class ShakeViewListener(private val view: View, private val num: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Each finished step starts the next one with the step counter raised by one.
        AndroidUtilities.shakeView(view, num + 1)
    }
}
