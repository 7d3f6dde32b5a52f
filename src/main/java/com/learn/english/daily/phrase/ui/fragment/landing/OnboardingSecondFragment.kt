package com.learn.english.daily.phrase.ui.fragment.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.learn.english.daily.phrase.R

/**
 * Second onboarding page; its headline and text are set in the layout. The activity's Next button pages on.
 */
class OnboardingSecondFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_onboarding_second, container, false)
}
