/*
 * Shows one phrase from the asset realm next to a candidate answer and lets the user judge with
 * true or false whether that answer is right. The uuid and candidate come in as arguments, the
 * phrase data is loaded once the view exists, and the attached PhraseLearnActivity supplies both
 * the speech helper and the delegate. A press colours the chosen button, opens a correct or wrong
 * sheet, and that sheet's continue button reports the outcome through the delegate.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseRealm
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplyDelegate
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplySheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheetDelegate
import com.learn.english.daily.phrase.util.AndroidUtilities
import kotlinx.android.synthetic.main.fragment_translation_word.*

class TranslationWordFragment : Fragment() {

    companion object {

        /**
         * Builds the fragment with its required arguments; onCreate throws if they are missing, so
         * instances must be created through this method.
         */
        fun newTranslation(uuid: String,
                           fakeAnswer: String): TranslationWordFragment {
            return TranslationWordFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_MEMORIZE_PHRASE_UUID, uuid)
                    putString(PARAM_FAKE_ANSWER, fakeAnswer)
                }
            }
        }

        private const val PARAM_MEMORIZE_PHRASE_UUID = ":param:memorize:phrase:uuid"
        private const val PARAM_FAKE_ANSWER = ":param:translation:course:uuid"
    }

    // Set only when the host is a PhraseLearnActivity; otherwise it stays null and results are
    // silently dropped.
    private var delegate: TranslationWordFragmentDelegate? = null
    private var utteranceCompat: UtteranceCompat? = null

    private lateinit var mUuid: String
    private lateinit var mFakeAnswer: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // checkNotNull throws IllegalStateException with the given message when the argument is
        // absent.
        mUuid = checkNotNull(
                arguments?.getString(PARAM_MEMORIZE_PHRASE_UUID),
                { "How did it happen ?" }
        )
        mFakeAnswer = checkNotNull(
                arguments?.getString(PARAM_FAKE_ANSWER),
                { "How did it happen?" }
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? PhraseLearnActivity)?.let {
            // Both references are cleared again in onDetach so the fragment holds nothing from a
            // detached activity.
            this.delegate = it
            this.utteranceCompat = it.utteranceCompat
        }
    }

    override fun onDetach() {
        super.onDetach()
        delegate = null
        utteranceCompat = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // use closes the realm when the block ends, including on the early return below, so
        // nothing from obj is read after it.
        InstanceHelper.getAssetInstance().use { realm ->
            val obj = realm.where(PhraseRealm::class.java)
                    .equalTo("uuid", mUuid)
                    .findFirst()
            // With no matching row the labels keep their layout values and no button gets a
            // listener.
            obj ?: return
            translateLabel.text = mFakeAnswer
            phraseLabel.text = obj.translation
            transcriptionLabel.text = obj.transcription
            // Read into a plain local while the realm is still open, because the listeners run
            // after it is closed.
            val phrase = obj.phrase
            buttonTrue.setOnClickListener {
                // Disabling the other button and removing this listener lets only one answer be
                // given per fragment.
                buttonFalse.apply { isEnabled = false }
                buttonTrue.apply { setOnClickListener(null) }
                buttonTrue.backgroundTintList = prepareSolution(phrase, true)
            }
            buttonFalse.setOnClickListener {
                buttonTrue.apply { isEnabled = false }
                buttonFalse.apply { setOnClickListener(null) }
                buttonFalse.backgroundTintList = prepareSolution(phrase, false)
            }
            buttonUtterance.setOnClickListener {
                utteranceCompat?.spell(phrase)
            }
        }
    }

    private fun prepareSolution(realTranslation: String, pressedSolution: Boolean): ColorStateList {
        // The pressed button is right when it matches whether the shown answer is the real translation
        val isCorrect = if (realTranslation == mFakeAnswer) pressedSolution else !pressedSolution
        if (isCorrect) showCorrectAnswer(realTranslation) else showWrongAnswer(realTranslation)
        // The returned tint goes onto the pressed button, green-or-red style, from the shared
        // theme colours.
        return Theme.SHARED.let {
            AndroidUtilities.getDefault(if (isCorrect) it.colorCorrectAnswer else it.colorWrongAnswer)
        }
    }

    // Speaks the phrase aloud, then shows a sheet whose continue button reports success for this
    // uuid.
    private fun showCorrectAnswer(phrase: String) {
        utteranceCompat?.spell(phrase)
        (activity as? AppCompatActivity)?.run {
            // The sheet is attached to the fragment view's rootView frame, so the view must still
            // exist at this point.
            val sheet = CorrectAnswerSimplySheet(this, requireView().findViewById<FrameLayout>(R.id.rootView), object : CorrectAnswerSimplyDelegate {
                override fun didContinueClick() {
                    this@TranslationWordFragment.delegate?.didChangeTranslation(mUuid, true)
                }
            })
            sheet.show()
        }
    }

    // Shows the correct solution label with the real translation; continuing reports failure for
    // this uuid.
    private fun showWrongAnswer(realTranslation: String) {
        (activity as? AppCompatActivity)?.run {
            val sheet = WrongAnswerSheet(
                    this,
                    requireView().findViewById<FrameLayout>(R.id.rootView),
                    getString(R.string.label_correct_solution),
                    realTranslation,
                    object : WrongAnswerSheetDelegate {
                        override fun didContinueClick() {
                            this@TranslationWordFragment.delegate?.didChangeTranslation(mUuid, false)
                        }
                    }
            )
            sheet.show()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_translation_word, container, false)
    }
}
