/*
 * Shows one grammar rule question as a row of tappable answer cards and reports the result of the
 * first tap. onCreate reads the task uuid from the arguments set by newQuestion. onViewCreated
 * then loads the matching RuleTaskRealm, and populateRule fills in the question, builds a shuffled
 * list of up to three fake answers plus the real one, and binds it to a RecyclerView. A tap
 * colours the card and opens a correct or wrong sheet, whose continue button calls the delegate
 * taken from the host in onAttach. The card list is saved in onSaveInstanceState, so recreation
 * keeps the same order.
 */
package com.learn.english.daily.phrase.ui.fragment.grammar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.RuleTaskRealm
import com.learn.english.daily.phrase.ui.cell.BuildWordCell
import com.learn.english.daily.phrase.ui.ruletest.RuleTestActivity
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplyDelegate
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplySheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheetDelegate
import com.learn.english.daily.phrase.util.AndroidUtilities

import io.realm.Realm

import java.util.Random

class RuleCardsFragment : Fragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Set in onAttach only when the host is a RuleTestActivity and cleared in onDetach; while
     * null, the result of an answer is not reported.
     */
    private var delegate: RuleQuestionFragmentDelegate? = null

    /**
     * Cards in display order; the adapter reads it directly for count and text.
     */
    private var fakeAnswers: MutableList<String> = mutableListOf()
    /**
     * Comes from the same host as delegate; while null, the spell calls are skipped.
     */
    private var utteranceCompat: UtteranceCompat? = null
    /**
     * Locks every card after the first tap, so each question reports one answer; it is not saved
     * in the bundle.
     */
    private var isAnswered = false

    /**
     * Assigned in onCreate from the arguments; reading it before then throws.
     */
    private lateinit var mUuid: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // use closes the Realm when the block ends, so everything populateRule needs is read out
        // of the record inside it; an unknown uuid leaves the view with no question and no cards.
        InstanceHelper.getAssetInstance().use { realm: Realm ->
            val questionPhrase: RuleTaskRealm?
            questionPhrase = realm.where(RuleTaskRealm::class.java)
                .equalTo("uuid", mUuid)
                .findFirst()
            if (questionPhrase != null) {
                populateRule(questionPhrase, savedInstanceState)
            }
        }
    }

    private fun populateRule(
        resultPhrase: RuleTaskRealm,
        savedInstanceState: Bundle?
    ) {
        val questionLabel: TextView = requireView().findViewById(R.id.questionLabel)
        questionLabel.text = resultPhrase.question

        val answer = resultPhrase.answer

        // Captures the answer string read while the Realm was open, not the Realm record.
        requireView().findViewById<ImageButton>(R.id.buttonUtterance).setOnClickListener {
            utteranceCompat?.spell(answer)
        }

        // Up to three fake answers plus the real one, in random order
        if (savedInstanceState == null) {
            // take returns fewer items when fewer fakes exist, so two fakes give three cards.
            fakeAnswers = resultPhrase.fake.take(3).toMutableList()
            fakeAnswers.add(resultPhrase.answer)

            fakeAnswers.shuffle(Random(System.currentTimeMillis()))
        } else {
            // A bundle without the list falls back to a fresh shuffle.
            val savedList = savedInstanceState.getStringArrayList(PARAM_SAVED_LIST)
            if (savedList != null) {
                fakeAnswers = savedList.toMutableList()
            } else {
                fakeAnswers = resultPhrase.fake.take(3).toMutableList()
                fakeAnswers.add(resultPhrase.answer)

                fakeAnswers.shuffle(Random(System.currentTimeMillis()))
            }
        }

        // Index of the first card equal to the answer, for example ["was", "were", "is", "are"]
        // with answer "is" gives 2.
        val realAnswerPositioning = fakeAnswers.indexOf(resultPhrase.answer)
        // Fresh lists always contain the answer, so only a restored list can reach this throw.
        if (realAnswerPositioning == -1) {
            throw IllegalStateException("Incredible!!")
        }

        // Row direction with wrapping lets cards of different widths flow into centred lines.
        val layoutManager = FlexboxLayoutManager(
            context,
            FlexDirection.ROW,
            FlexWrap.WRAP
        ).apply {
            alignItems = AlignItems.CENTER
            justifyContent = JustifyContent.CENTER
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        val itemAnimator = DefaultItemAnimator()
        itemAnimator.supportsChangeAnimations = false
        itemAnimator.removeDuration = 100

        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = itemAnimator

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : RecyclerView.Adapter<BuildWordCell>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuildWordCell {
                    val view = LayoutInflater.from(requireContext())
                        .inflate(R.layout.cell_build_word, parent, false)
                    return BuildWordCell(view)
                }

                override fun getItemCount(): Int = fakeAnswers.size

                // The listener captures the bound position and compares it with
                // realAnswerPositioning.
                override fun onBindViewHolder(cell: BuildWordCell, position: Int) {
                    cell.buttonWord.text = fakeAnswers[position]

                    cell.buttonWord.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (isAnswered) {
                                return
                            }
                            isAnswered = true
                            // Both the correct and the wrong path set isAnswered first, so further
                            // taps return early.
                            if (position == realAnswerPositioning) {
                                //Correct solution
                                cell.buttonWord.backgroundTintList =
                                    AndroidUtilities.getDefault(Theme.SHARED.colorCorrectAnswer)
                                utteranceCompat?.spell(fakeAnswers[position])

                                // Without an AppCompatActivity no sheet is shown and the delegate
                                // is never called, although the cards stay locked.
                                val activity = activity as? AppCompatActivity ?: return

                                CorrectAnswerSimplySheet(activity = activity,
                                    rootView = requireView().findViewById(R.id.rootView),
                                    delegate = object : CorrectAnswerSimplyDelegate {
                                        override fun didContinueClick() {
                                            // The result goes to the host only once the user
                                            // leaves the sheet, not at the moment of the tap.
                                            delegate?.didQuestionAnswer(mUuid, true)
                                        }
                                    }
                                ).show()
                            } else {
                                //Wrong solution
                                cell.buttonWord.backgroundTintList =
                                    AndroidUtilities.getDefault(Theme.SHARED.colorWrongAnswer)

                                (activity as? AppCompatActivity)?.let {
                                    // The sheet shows the real answer taken from the card list.
                                    val wrongAnswerSheet = WrongAnswerSheet(
                                        activity = it,
                                        rootView = requireView().findViewById(R.id.rootView),
                                        headline = getString(R.string.label_correct_solution),
                                        solution = fakeAnswers[realAnswerPositioning],
                                        delegate = object : WrongAnswerSheetDelegate {
                                            override fun didContinueClick() {
                                                delegate?.didQuestionAnswer(mUuid, false)
                                            }
                                        }
                                    )
                                    wrongAnswerSheet.show()
                                }
                            }
                        }
                    })
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any other host leaves delegate and utteranceCompat null.
        if (context is RuleTestActivity) {
            delegate = context
            utteranceCompat = context.utteranceCompat
        }
    }

    override fun onDetach() {
        super.onDetach()

        delegate = null
        utteranceCompat = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rule_question, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing bundle or a missing key both throw, so the fragment has to be built
            // through newQuestion.
            mUuid = it.getString(PARAM_QUESTION_PHRASE_UUID) ?: throw IllegalStateException("How did it happen ?")
        } ?: throw IllegalStateException("How did it happen ?")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in populateRule, so the cards keep their order after recreation.
        outState.putStringArrayList(PARAM_SAVED_LIST, ArrayList(fakeAnswers))
        super.onSaveInstanceState(outState)
    }

    /**
     * Nothing in this class registers with NotificationCenter, and the body ignores every
     * notification.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
    }

    companion object {
        private const val PARAM_QUESTION_PHRASE_UUID = ":param:memorize:phrase:uuid"
        private const val PARAM_SAVED_LIST = ":param:Saved:list"
        /**
         * Puts the uuid under the key that onCreate reads; other keys are not set here.
         */
        fun newQuestion(uuid: String): RuleCardsFragment {
            return RuleCardsFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_QUESTION_PHRASE_UUID, uuid)
                }
            }
        }
    }
}
