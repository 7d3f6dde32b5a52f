/*
 * Collects small UI helpers for delaying an activity's enter transition until a shared view is
 * about to draw, converting dp to pixels, scaling a color's alpha, posting delayed work on the
 * application handler, hiding the keyboard and shaking a view. The shake is a chain of steps:
 * shakeView starts one animation, and ShakeViewListener calls it again with the next step number.
 */
package com.learn.english.daily.phrase.util

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.learn.english.daily.phrase.LearnApplication

import kotlin.math.roundToInt

fun AppCompatActivity.scheduleStartPostponedTransition(sharedElement: View) {
    // The listener removes itself on the first pre-draw, so the transition starts once, after the
    // view has been laid out; returning true lets that frame draw.
    sharedElement.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    sharedElement.viewTreeObserver.removeOnPreDrawListener(this)
                    // Below Lollipop nothing is started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startPostponedEnterTransition()
                    }
                    return true
                }
            })
}

fun Context.dp(value: Float): Float {
    // Keeps the fractional result, unlike AndroidUtilities.dp, which rounds to an Int.
    return value * resources.displayMetrics.density
}

fun adjustAlpha(color: Int, factor: Float): Int {
    // Only alpha is scaled and rounded; for example, alpha 200 with factor 0.5 gives 100, and the
    // color channels stay the same.
    val alpha = Math.round(Color.alpha(color) * factor)
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

fun runDelayedOnUiThread(runnable: () -> Unit, delay: Long) {
    // Posts on the application's shared handler, and the delay is in milliseconds.
    LearnApplication.applicationHandler.postDelayed({ runnable() }, delay)
}

fun runDelayedOnUiThread(runnable: Runnable, delay: Long) {
    LearnApplication.applicationHandler.postDelayed(runnable, delay)
}

object AndroidUtilities {
    /**
     * A tint list with the one color for every state.
     */
    fun getDefault(color: Int): ColorStateList {
        return ColorStateList.valueOf(color)
    }

    fun closeKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Converts dp to whole pixels with the display density, e.g. 64 dp at density 2.0 gives 128.
     */
    fun dp(value: Int): Int {
        return (value * LearnApplication.applicationContext.resources.displayMetrics.density).roundToInt()
    }

    /**
     * One step of a left-right shake; start it with num 0. ShakeViewListener starts the next step
     * when this one ends, and step SHAKE_STEPS puts the view back in place.
     */
    fun shakeView(view: View, num: Int) {
        // Steps 0 to 5 animate and step 6 resets, so the view ends back at its rest position.
        if (num >= SHAKE_STEPS) {
            view.translationX = 0f
            return
        }
        // Even steps move 8 dp right and odd steps move 8 dp left, so step 0 goes to +8 dp and
        // step 1 goes to -8 dp.
        val offset = dp(if (num % 2 == 0) 8 else -8).toFloat()
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, offset).apply {
            duration = 50
            addListener(ShakeViewListener(view, num))
            start()
        }
    }

    private const val SHAKE_STEPS = 6
}
