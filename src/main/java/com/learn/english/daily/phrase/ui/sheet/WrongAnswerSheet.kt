/*
 * Shows a wrong-answer popup inflated from wrong_answer_popup, filled with a headline and the
 * solution, and slides it up from the bottom of a container supplied by the caller. Each show call
 * inflates a fresh view with its own removed flag and slides it in over 300 ms. The first tap on
 * Continue slides it out over 200 ms and schedules the delegate 150 ms later.
 */
package com.learn.english.daily.phrase.ui.sheet

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.util.runDelayedOnUiThread

class WrongAnswerSheet(
    val activity: AppCompatActivity,
    private val rootView: ViewGroup,
    private val headline: String,
    private val solution: String,
    private val delegate: WrongAnswerSheetDelegate,
) {

    fun show() {
        // One flag per popup, so a later show gets a Continue that works.
        var isRemoved = false

        val root = LayoutInflater.from(activity).inflate(
            R.layout.wrong_answer_popup,
            rootView,
            false
        )

        // Both labels are filled at show time from the constructor strings, so every popup from
        // one sheet shows the same text.
        root.findViewById<TextView>(R.id.headlineLabel).text = headline
        root.findViewById<TextView>(R.id.solutionLabel).text = solution
        root.findViewById<MaterialButton>(R.id.buttonContinue)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Later taps during the 200 ms exit slide return here, so the delegate fires
                    // at most once per popup.
                    if (isRemoved) return
                    isRemoved = true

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
