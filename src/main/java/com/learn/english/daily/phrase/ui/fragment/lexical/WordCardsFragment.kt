/*
 * Shows a multiple-choice question for one phrase record looked up by uuid in the asset Realm: the
 * question text and a flexbox list of buttons holding at most three fake answers plus the correct
 * phrase, in shuffled order. The uuid comes from the arguments set by newQuestion and is read in
 * onCreate, which must run before onViewCreated uses it. The shuffled list is written in
 * onSaveInstanceState, so a recreated fragment shows the same order. The first tap locks the
 * buttons, tints the chosen one and opens a correct or wrong sheet, whose continue action reports
 * the uuid and result to the hosting PhraseLearnActivity.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseRealm
import com.learn.english.daily.phrase.ui.cell.BuildWordCell
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplyDelegate
import com.learn.english.daily.phrase.ui.sheet.CorrectAnswerSimplySheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheet
import com.learn.english.daily.phrase.ui.sheet.WrongAnswerSheetDelegate
import com.learn.english.daily.phrase.util.AndroidUtilities
import java.util.Random

class WordCardsFragment : Fragment(), NotificationCenter.NotificationCenterDelegate {

  /**
   * Assigned in onCreate from the arguments; reading it earlier throws because it is lateinit.
   */
  private lateinit var mUuid: String
  /**
   * Set only when the host is a PhraseLearnActivity and cleared in onDetach, so answer reports are
   * skipped while it is null.
   */
  private var delegate: PhraseQuestionFragmentDelegate? = null
  private var utteranceCompat: UtteranceCompat? = null
  /**
   * Set by the first tap so later taps do nothing. It is not written to the saved state, so it
   * starts false again after recreation.
   */
  private var isAnswered = false
  /**
   * Holds every choice shown, the correct phrase included. The adapter reads it directly for its
   * size and button texts.
   */
  private var fakeAnswers: MutableList<String> = arrayListOf()

  override fun didReceivedNotification(id: Int, vararg args: Any?) {
    // Nothing implementation
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<AppCompatImageButton>(R.id.buttonUtterance)
      .visibility = View.GONE

    // use closes the Realm after the block, so record fields are copied into locals or into
    // fakeAnswers before the click listeners need them.
    InstanceHelper.getAssetInstance().use { realm ->
      val realmElement = realm.where(PhraseRealm::class.java)
        .equalTo("uuid", mUuid)
        .findFirst()
        ?: return@use

      requireView().findViewById<TextView>(R.id.questionLabel)
        .text = realmElement.question

      val finalPhrase = realmElement.phrase

      requireView().findViewById<AppCompatImageButton>(R.id.buttonUtterance)
        .let { imageButton ->
          imageButton.setOnClickListener {
            utteranceCompat?.spell(finalPhrase)
          }
        }

      // Example: fakes [a, b, c, d] give [a, b, c], then p is added, and a shuffle may yield [c,
      // p, a, b]. With fewer than three fakes, fewer buttons appear.
      if (savedInstanceState == null) {
        fakeAnswers = realmElement.fake
          .take(3)
          .toMutableList()
          .apply {
            add(realmElement.phrase)
            shuffle(Random(System.currentTimeMillis()))
          }
      } else {
        // A saved list keeps the order the user already saw. Without one, a new shuffle is built.
        fakeAnswers = if (savedInstanceState.getStringArrayList(PARAM_SAVED_LIST) != null) {
          savedInstanceState.getStringArrayList(PARAM_SAVED_LIST)!!.toMutableList()
        } else {
          realmElement.fake
            .take(3)
            .toMutableList()
            .apply {
              add(realmElement.phrase)
              shuffle(Random(System.currentTimeMillis()))
            }
        }
      }

      // indexOf returns the first match, so only that position counts as correct.
      val indexOfPhrase = fakeAnswers.indexOf(realmElement.phrase)
      // Throws IllegalStateException if a restored list does not contain the record's current
      // phrase.
      check(indexOfPhrase != -1) { "Incredible!!" }

      val layoutManager = FlexboxLayoutManager(context)
      layoutManager.flexDirection = FlexDirection.ROW
      layoutManager.alignItems = AlignItems.CENTER
      layoutManager.justifyContent = JustifyContent.CENTER

      requireView().findViewById<RecyclerView>(R.id.recyclerView)
        .layoutManager = layoutManager
      val itemAnimator = DefaultItemAnimator()
      itemAnimator.supportsChangeAnimations = false
      itemAnimator.removeDuration = 100
      requireView().findViewById<RecyclerView>(R.id.recyclerView)
        .itemAnimator = itemAnimator
      requireView().findViewById<RecyclerView>(R.id.recyclerView)
        .adapter = object : RecyclerView.Adapter<BuildWordCell>() {
        override fun onCreateViewHolder(
          parent: ViewGroup,
          viewType: Int
        ): BuildWordCell {
          val itemView = LayoutInflater.from(context)
            .inflate(R.layout.cell_build_word, parent, false)
          return BuildWordCell(itemView)
        }

        override fun getItemCount(): Int {
          return fakeAnswers.size
        }

        override fun onBindViewHolder(cell: BuildWordCell, position: Int) {
          cell.buttonWord.text = fakeAnswers[position]
          cell.buttonWord.setOnClickListener {
            if (isAnswered) return@setOnClickListener
            isAnswered = true

            // position comes from the bind call. This comparison holds because fakeAnswers is not
            // changed after the adapter is set.
            if (position == indexOfPhrase) {
              cell.buttonWord.backgroundTintList =
                AndroidUtilities.getDefault(Theme.SHARED.colorCorrectAnswer)
              // The correct button speaks its text through the host's speech helper, if one is
              // attached.
              utteranceCompat?.spell(fakeAnswers[position])

              (activity as? AppCompatActivity)?.let { activity ->
                CorrectAnswerSimplySheet(
                  activity,
                  requireView().findViewById(R.id.rootView),
                  object : CorrectAnswerSimplyDelegate {
                    override fun didContinueClick() {
                      // Reports success only when a delegate is attached at the time of the tap.
                      delegate?.didAnswerQuestion(mUuid, true)
                    }
                  }).show()
              }
            } else {
              cell.buttonWord.backgroundTintList =
                AndroidUtilities.getDefault(Theme.SHARED.colorWrongAnswer)
              (activity as? AppCompatActivity)?.let { activity ->
                WrongAnswerSheet(
                  activity,
                  requireView().findViewById(R.id.rootView),
                  getString(R.string.label_correct_solution),
                  fakeAnswers[indexOfPhrase],
                  object : WrongAnswerSheetDelegate {
                    override fun didContinueClick() {
                      delegate?.didAnswerQuestion(mUuid, false)
                    }
                  }).show()
              }
            }
          }
        }
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_word_cards, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing uuid argument throws IllegalStateException. Only newQuestion sets it.
    arguments?.getString(PARAM_QUESTION_PHRASE_UUID)
      ?.let { mUuid = it }
      ?: error("How did it happen ?")
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Copied into an ArrayList because putStringArrayList takes that type.
    val list = arrayListOf<String>().apply { addAll(fakeAnswers) }
    outState.putStringArrayList(PARAM_SAVED_LIST, list)
    super.onSaveInstanceState(outState)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Any other host leaves both the delegate and the speech helper null.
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

  companion object {

    private const val PARAM_SAVED_LIST = ":param:memorize:saved:list"
    private const val PARAM_QUESTION_PHRASE_UUID = ":param:memorize:phrase:uuid"

    /**
     * Builds a fragment whose arguments carry the uuid that onCreate requires.
     */
    fun newQuestion(uuid: String): WordCardsFragment =
      WordCardsFragment().apply {
        arguments = bundleOf(PARAM_QUESTION_PHRASE_UUID to uuid)
      }
  }
}
