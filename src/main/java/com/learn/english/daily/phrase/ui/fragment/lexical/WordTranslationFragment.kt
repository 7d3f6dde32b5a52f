/*
 * Runs a true-or-false quiz step: it shows a stored phrase next to a candidate translation and
 * asks whether that translation is right. The factory packs the phrase uuid and the candidate into
 * the arguments, onCreate reads them back, and onAttach takes the answer callback and speech
 * helper from the hosting activity. onViewCreated loads the phrase from the asset Realm and wires
 * the buttons. Pressing a button grades the answer, tints that button, opens a result sheet and,
 * on continue, reports the outcome for the uuid to the delegate.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import kotlinx.android.synthetic.main.fragment_word_translation.*

class WordTranslationFragment : Fragment() {

    companion object {
        private const val PARAM_MEMORIZE_PHRASE_UUID = ":param:memorize:phrase:uuid"
        /**
         * This key carries the fakeAnswer argument, which is read back as mFakeAnswer and shown as
         * the translation under test.
         */
        private const val PARAM_FAKE_ANSWER = ":param:translation:course:uuid"

        /**
         * This is the only way arguments get set, and onCreate throws without both of them.
         */
        fun newMemorize(uuid: String, fakeAnswer: String): WordTranslationFragment = WordTranslationFragment().apply {
            this.arguments = Bundle().apply {
                putString(PARAM_MEMORIZE_PHRASE_UUID, uuid)
                putString(PARAM_FAKE_ANSWER, fakeAnswer)
            }
        }
    }

    private lateinit var mUuid: String
    private lateinit var mFakeAnswer: String
    // Set only when the host is a PhraseLearnActivity and cleared in onDetach, so callbacks after
    // detach are silently dropped.
    private var delegate: PhraseMemorizeFragmentDelegate? = null
    var utteranceCompat: UtteranceCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUuid = arguments?.getString(PARAM_MEMORIZE_PHRASE_UUID) ?: throw IllegalStateException("How did it happen ?")
        mFakeAnswer = arguments?.getString(PARAM_FAKE_ANSWER) ?: throw IllegalStateException("How did it happen?")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves both delegate and speech helper null, so the quiz still grades but
        // nothing is reported or spoken.
        if (context is PhraseLearnActivity) {
            delegate = context
            utteranceCompat = context.utteranceCompat
        }
    }

    override fun onDetach() {
        super.onDetach()
        delegate = null
        utteranceCompat = null
    }

    // The answer is correct when the pressed button matches whether the shown translation is the real one.
    private fun prepareSolution(realTranslation: String, phrase: String, pressedSolution: Boolean): ColorStateList {
        // Example: real "cat" and shown "cat" give true, so pressing True is correct; real "cat"
        // and shown "dog" give false, so pressing False is correct.
        val isRightSolution = realTranslation == mFakeAnswer

        val state = if (isRightSolution == pressedSolution) {
            showCorrectAnswer(phrase)
            Theme.SHARED.colorCorrectAnswer
        } else {
            showWrongAnswer(realTranslation)
            Theme.SHARED.colorWrongAnswer
        }
        // The chosen colour comes back to the click handler, which tints the pressed button with
        // it.
        return AndroidUtilities.getDefault(state)
    }

    private fun showCorrectAnswer(phrase: String) {
        // Without an AppCompatActivity host no sheet appears, so the continue callback and
        // didChangeMemorize are never reached.
        val activity = activity as? AppCompatActivity ?: return
        utteranceCompat?.spell(phrase)
        CorrectAnswerSimplySheet(activity, rootView, object : CorrectAnswerSimplyDelegate {
            override fun didContinueClick() {
                // True reports a correct answer for this phrase uuid.
                delegate?.didChangeMemorize(mUuid, true)
            }
        }).show()
    }

    private fun showWrongAnswer(realTranslation: String) {
        val activity = activity as? AppCompatActivity ?: return
        // The sheet is given the real translation, shown under the correct-solution label.
        WrongAnswerSheet(activity, rootView, getString(R.string.label_correct_solution), realTranslation, object : WrongAnswerSheetDelegate {
            override fun didContinueClick() {
                delegate?.didChangeMemorize(mUuid, false)
            }
        }).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Realm closes when this block ends, so the handlers capture plain strings copied out
        // of phraseRealm rather than the Realm object itself. If no phrase matches the uuid,
        // nothing is bound and the buttons do nothing.
        InstanceHelper.getAssetInstance().use { realmAsset ->
            realmAsset.where(PhraseRealm::class.java).equalTo("uuid", mUuid).findFirst()?.let { phraseRealm ->
                translateLabel.text = mFakeAnswer

                val translation = phraseRealm.translation
                phraseLabel.text = phraseRealm.phrase
                transcriptionLabel.text = phraseRealm.transcription
                val phrase = phraseRealm.phrase

                buttonTrue.setOnClickListener {
                    // Disabling the other button and removing this listener allows one answer per
                    // screen. The pressed button stays enabled so its tint shows.
                    buttonFalse.isEnabled = false
                    buttonTrue.setOnClickListener(null)
                    buttonTrue.backgroundTintList = prepareSolution(translation, phrase, true)
                }

                buttonFalse.setOnClickListener {
                    buttonTrue.isEnabled = false
                    buttonFalse.setOnClickListener(null)
                    buttonFalse.backgroundTintList = prepareSolution(translation, phrase, false)
                }
                buttonUtterance.setOnClickListener {
                    utteranceCompat?.spell(phrase)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_word_translation, container, false)
}
