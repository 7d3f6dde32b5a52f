/*
 * Shows one reading lesson as tappable text. The lesson from the arguments is wrapped in a
 * TextDataSource and submitted through Purposes with this fragment as delegate. didCompleted then
 * receives the text plus word ranges and turns each range into a ClickableSpan. Tapping one
 * fetches translations for its word and shows them in a toast.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NetworkManager
import com.learn.english.daily.phrase.core.TextDataSource
import com.learn.english.daily.phrase.core.purpose.Purposes
import com.learn.english.daily.phrase.core.purpose.SimplePurposeDelegate

class ReadingFragment : Fragment(),
    SimplePurposeDelegate<Pair<String, List<Pair<String, Pair<Int, Int>>>>> {

    lateinit var data: ReadingLessonObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a default object when the arguments are missing, so the lateinit data is
        // always set before onViewCreated reads it.
        data = arguments?.getSerializable(ARG_DATA) as? ReadingLessonObject ?: ReadingLessonObject("", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Purposes.submit(TextDataSource(data), this)
    }

    override fun didCompleted(result: Pair<String, List<Pair<String, Pair<Int, Int>>>>) {
        // Without LinkMovementMethod the TextView would not pass taps on to its ClickableSpans.
        requireView().findViewById<TextView>(R.id.contentView).movementMethod =
            LinkMovementMethod.getInstance()
        // SPANNABLE makes getText return a Spannable, which the cast below needs.
        requireView().findViewById<TextView>(R.id.contentView)
            .setText(result.first, TextView.BufferType.SPANNABLE)

        // Ranges are (start, end) with end exclusive, so (4, 7) covers characters 4 to 6; setSpan
        // throws if a range runs past the text.
        val text = requireView().findViewById<TextView>(R.id.contentView).text as Spannable

        // Make every word range clickable so it can be translated on tap
        result.second.forEach { word ->
            text.setSpan(
                getClickableSpan(word.first),
                word.second.first,
                word.second.second,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * On tap, the first result's meanings become lines of the form 'translation', or
     * 'translation-note' when a note is present; for example x with note y gives x-y. 'nothing' is
     * shown when there are no meanings.
     */
    private fun getClickableSpan(word: String): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                NetworkManager.SHARED.getSkyEngTranslations(word) {
                    Toast.makeText(
                        widget.context, it.firstOrNull()?.meanings?.map { value ->
                            "${value.translation}${if (value.translation_note.isNotEmpty()) "-${value.translation_note}" else ""}"
                        }?.joinToString("\n") ?: "nothing", Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Black, non-underlined text keeps clickable words looking like plain text.
                ds.color = Color.BLACK
                ds.isUnderlineText = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reading, container, false)
    }

    companion object {
        private const val ARG_DATA = ":arg:data"

        fun newInstance(data: ReadingLessonObject): Fragment {
            val fragment = ReadingFragment()
            val args = Bundle()
            args.putSerializable(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }
}
