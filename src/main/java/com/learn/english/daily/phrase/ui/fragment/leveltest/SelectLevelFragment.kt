/*
 * Shows two level buttons, each with a two-line label whose first line is bold, and passes taps on
 * to the host activity when it implements TestingActivityLevelProtocol. The host is stored in
 * onAttach and cleared in onDetach, so a tap while detached does nothing. The beginners button
 * calls didSelectLevel(0), and the advanced button calls sendNewLevel(0,
 * LevelStarterProtocol.LAUNCH).
 */
package com.learn.english.daily.phrase.ui.fragment.leveltest

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.ui.LevelStarterProtocol
import com.learn.english.daily.phrase.ui.TestingActivityLevelProtocol

class SelectLevelFragment : Fragment() {

    /**
     * Stays null when the host context does not implement the protocol; both click handlers use
     * safe calls, so taps are then ignored.
     */
    private var delegate: TestingActivityLevelProtocol? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val beginnersFirst = getString(R.string.button_beginners_first)
        val beginnersSecond = getString(R.string.button_beginners_second)
        val beginners = SpannableString("$beginnersFirst\n$beginnersSecond")
        // Only the first line is bold, from index 0 up to beginnersFirst.length; the newline and
        // second line stay regular. A 9-character first string bolds indices 0 to 8.
        beginners.setSpan(StyleSpan(Typeface.BOLD), 0, beginnersFirst.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // requireView() returns the same view passed in as the parameter, because onCreateView
        // returned it.
        requireView().findViewById<MaterialButton>(R.id.beginnersButton).text = beginners
        requireView().findViewById<MaterialButton>(R.id.beginnersButton).setOnClickListener {
            delegate?.didSelectLevel(0)
        }

        val advancedFirst = getString(R.string.button_advanced_first)
        val advancedSecond = getString(R.string.button_advanced_second)
        val advanced = SpannableString("$advancedFirst\n$advancedSecond")
        // Same bolding rule as the beginners label: only the characters of advancedFirst are bold.
        advanced.setSpan(StyleSpan(Typeface.BOLD), 0, advancedFirst.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<MaterialButton>(R.id.advancedButton).text = advanced
        requireView().findViewById<MaterialButton>(R.id.advancedButton).setOnClickListener {
            delegate?.sendNewLevel(0, LevelStarterProtocol.LAUNCH)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host of any other type leaves delegate null rather than failing.
        if (context is TestingActivityLevelProtocol) {
            delegate = context
        }
    }

    override fun onDetach() {
        // Cleared so the fragment keeps no reference to the activity it was detached from.
        delegate = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_level, container, false)
    }
}
