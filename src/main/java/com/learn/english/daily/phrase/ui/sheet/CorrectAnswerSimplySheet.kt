/*
 * Slides a correct-answer popup up from the bottom of a container supplied by the caller and
 * reports its dismissal to the delegate. Each show call inflates a fresh view with its own removed
 * flag and animates it in over 300 ms. A tap on Continue slides the view out over 200 ms and
 * schedules the delegate 150 ms later, before the exit slide finishes.
 */
package com.learn.english.daily.phrase.ui.sheet

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.util.runDelayedOnUiThread

class CorrectAnswerSimplySheet(
    val activity: AppCompatActivity,
    private val rootView: ViewGroup,
    private val delegate: CorrectAnswerSimplyDelegate,
) {
    fun show() {
        // One flag per popup, so a later show gets a Continue that works.
        var isRemoved = false

        // Inflating with rootView as parent, but without attaching, gives the popup layout params
        // from rootView; the addView call at the end of show attaches it.
        val root = LayoutInflater.from(activity).inflate(
            R.layout.correct_simply_popup,
            rootView,
            false
        )

        val button = root.findViewById<MaterialButton>(R.id.buttonContinue)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ignores repeat taps during the exit slide, so the delegate fires at most once
                // per popup.
                if (isRemoved) return
                isRemoved = true

                // beginDelayedTransition has to come before removeView, so the removal is animated
                // as a 200 ms downward slide instead of the view vanishing at once.
                TransitionManager.beginDelayedTransition(
                    rootView,
                    TransitionSet().addTransition(Slide(Gravity.BOTTOM))
                        .setDuration(200)
                        .setInterpolator(FastOutSlowInInterpolator())
                )
                rootView.removeView(root)
                runDelayedOnUiThread({ delegate.didContinueClick() }, 150)
            }
        })

        TransitionManager.beginDelayedTransition(
            rootView,
            TransitionSet().addTransition(Slide(Gravity.BOTTOM))
                .setDuration(300)
                .setInterpolator(LinearOutSlowInInterpolator())
        )
        rootView.addView(root)
    }
}
