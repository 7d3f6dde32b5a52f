/*
 * Loads one phrase by the uuid in the fragment arguments, shows its translation, and checks what
 * the user types against the phrase. newBuilder stores the uuid, onCreate reads it back, and
 * onViewCreated queries the asset realm and connects the speak button, the check button and the
 * keyboard Done action. Both check triggers run one shared checking function. It compares the
 * phrase and the input after passing both through StringUtilise.clearDefault, then shows a correct
 * or a wrong sheet. Either sheet's continue button closes the keyboard and reports
 * didChangeAudition(uuid, true) to the delegate.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.StringUtilise
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseRealm
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplyDelegate
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplySheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheetDelegate
import com.learn.english.daily.phrase.util.AndroidUtilities
import com.learn.english.daily.phrase.widget.MeizuTextInputEditText

class AuditionWordFragment : Fragment() {

    companion object {
        /**
         * Argument key for the phrase uuid; newBuilder is the only writer shown, and onCreate
         * reads it.
         */
        private const val PARAM_MEMORIZE_PHRASE_UUID = ":param:memorize:phrase:uuid"

        fun newBuilder(uuid: String): AuditionWordFragment {
            val args = Bundle()
            args.putString(PARAM_MEMORIZE_PHRASE_UUID, uuid)

            val fragment = AuditionWordFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onViewCreated reads it.
     */
    private lateinit var mUuid: String

    var delegate: AuditionWordFragmentDelegate? = null
    var utteranceCompat: UtteranceCompat? = null
    /**
     * Each run of checking sets this to true, whether or not a sheet was shown; after that, later
     * checks show no sheet.
     */
    var isAlreadyAnswered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or null argument throws here, so the fragment cannot be created without going
        // through newBuilder.
        val tempUuid = arguments?.getString(PARAM_MEMORIZE_PHRASE_UUID)
        if (tempUuid != null) {
            mUuid = tempUuid
        } else {
            throw IllegalStateException("How did it happen ?")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // use closes the realm instance when the block ends; the listeners set below capture the
        // locals phrase and clearPhrase, not item.
        InstanceHelper.getAssetInstance().use {
            val item = it.where(PhraseRealm::class.java).equalTo("uuid", mUuid).findFirst()
            // When no phrase matches the uuid, the layout keeps its default text and no listeners
            // are attached.
            if (item != null) {
                requireView().findViewById<TextView>(R.id.phraseLabel).text = item.translation
                val phrase = item.phrase

                requireView().findViewById<AppCompatImageButton>(R.id.buttonUtterance).setOnClickListener {
                    utteranceCompat?.spell(phrase)
                }

                // Computed once; the typed text goes through the same function, so both sides are
                // normalised alike before the equality test.
                val clearPhrase = StringUtilise.clearDefault(phrase)

                val checking = fun() {
                    // A null editable becomes an empty string, which is then normalised and
                    // compared like any other input.
                    val text = requireView().findViewById<MeizuTextInputEditText>(R.id.editText).text?.toString() ?: ""
                    val clearText = StringUtilise.clearDefault(text)

                    val activity = (activity as? AppCompatActivity)
                    // With no AppCompatActivity host, no sheet is shown, but the answer is still
                    // marked as given below.
                    if (activity != null && !isAlreadyAnswered) {
                        if (clearPhrase == clearText) {
                            // The phrase is spoken only on a correct answer; the wrong sheet shows
                            // the phrase as the correct solution instead.
                            utteranceCompat?.spell(phrase)
                            CorrectAnswerSimplySheet(activity, requireView().findViewById(R.id.rootView), object: CorrectAnswerSimplyDelegate {
                                override fun didContinueClick() {
                                    AndroidUtilities.closeKeyboard(requireView().findViewById(R.id.editText))
                                    delegate?.didChangeAudition(mUuid, true)
                                }
                            }).show()
                        } else {
                            WrongAnswerSheet(activity,
                                requireView().findViewById(R.id.rootView),
                                getString(R.string.label_correct_solution),
                                phrase,
                                object: WrongAnswerSheetDelegate {
                                    override fun didContinueClick() {
                                        AndroidUtilities.closeKeyboard(requireView().findViewById(R.id.editText))
                                        // The wrong-answer path reports true too, the same as the
                                        // correct path.
                                        delegate?.didChangeAudition(mUuid, true)
                                    }
                                }).show()
                        }
                    }
                    isAlreadyAnswered = true
                }

                requireView().findViewById<MaterialButton>(R.id.buttonCheck).setOnClickListener {
                    checking()
                }

                // Done closes the keyboard and runs the same check as the button; returning true
                // consumes the action, and any other action returns false for default handling.
                requireView().findViewById<MeizuTextInputEditText>(R.id.editText).setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        AndroidUtilities.closeKeyboard(textView)
                        checking()
                        return@OnEditorActionListener true
                    }
                    return@OnEditorActionListener false
                })

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audition_word, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a PhraseLearnActivity host supplies the delegate and the speech helper; with any
        // other host both stay null and the speak button does nothing.
        if (context is PhraseLearnActivity) {
            delegate = context
            utteranceCompat = context.utteranceCompat
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no callback or speech call reaches a detached activity.
        delegate = null
        utteranceCompat = null
    }
}
