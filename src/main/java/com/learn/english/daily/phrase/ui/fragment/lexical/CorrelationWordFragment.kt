/*
 * Runs a matching exercise in which words and their translations, loaded by uuid from the asset
 * Realm, are shuffled into the two columns of a grid, and the user taps one cell from each column
 * to pair them. Grid positions interleave the two lists, so even positions read wordsList and odd
 * ones read translationsList at index position / 2. Binding and tap handling share mSelectionItem
 * and resolvedPairs, and binding colors each cell from that state. A correct pair is spoken
 * through the host's UtteranceCompat, and the host delegate is told once every word is matched.
 * Selection, matches and the shuffled order survive recreation through the saved instance state.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.Theme
import com.learn.english.daily.phrase.core.UtteranceCompat
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseRealm
import com.learn.english.daily.phrase.ui.cell.CorrelationWordCell
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.util.runDelayedOnUiThread
import kotlinx.android.synthetic.main.fragment_correlation_word.view.*
import java.io.Serializable
import java.util.Random

class CorrelationWordFragment : Fragment() {

  /**
   * Input uuids in the order given to newCorrelation; these are passed back unchanged on
   * completion.
   */
  private lateinit var mWordUuids: List<String>

  private var utteranceCompat: UtteranceCompat? = null
  private var delegate: CorrelationWordFragmentDelegate? = null

  private var wordsList: MutableList<CorrelationWord> = mutableListOf()
  private var translationsList: MutableList<CorrelationWord> = mutableListOf()

  /**
   * Adapter position of the selected cell, or -1 when nothing is selected.
   */
  private var mSelectionItem: Int = -1

  /**
   * Uuids of matched pairs; a word and its translation share one uuid, so one entry marks both
   * cells.
   */
  private var resolvedPairs: MutableList<String> = mutableListOf()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_correlation_word, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Without arguments this is an empty list, which gives an empty grid.
    mWordUuids = arguments?.getStringArrayList(PARAM_UUIDS)?.toMutableList() ?: mutableListOf()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val layoutManager = GridLayoutManager(context, 2)
    requireView().recyclerView.layoutManager = layoutManager

    val itemAnimator = DefaultItemAnimator()
    itemAnimator.supportsChangeAnimations = false
    itemAnimator.removeDuration = 100
    requireView().recyclerView.itemAnimator = itemAnimator

    // Restored before the adapter is set so the first bind shows the saved selection.
    mSelectionItem = savedInstanceState?.getInt(PARAM_SAVED_SELECTION, -1) ?: -1

    val englishWords = mutableListOf<PhraseRealm>()
    // copyFromRealm detaches each result so it stays readable after use closes the instance; uuids
    // with no match are skipped.
    InstanceHelper.getAssetInstance().use { instance ->
      mWordUuids.forEach { uuid ->
        instance.where(PhraseRealm::class.java).equalTo("uuid", uuid).findFirst()?.let {
          englishWords.add(instance.copyFromRealm(it))
        }
      }
    }

    // On a fresh start both lists are shuffled; on recreation the saved order is reused so the
    // saved selection position still points at the same cell.
    if (savedInstanceState == null) {

      wordsList = englishWords.map { CorrelationWord(it.phrase, it.uuid) }.toMutableList()
      translationsList = englishWords.map { CorrelationWord(it.translation, it.uuid) }.toMutableList()

      val random = Random(System.currentTimeMillis())
      wordsList.shuffle(random)
      translationsList.shuffle(random)
    } else {

      (savedInstanceState.getSerializable(PARAM_SAVED_WORDS) as SavedCorrelationWord).run {

        this@CorrelationWordFragment.wordsList = this.wordsList.toMutableList()
        this@CorrelationWordFragment.translationsList = this.translationsList.toMutableList()
      }
      resolvedPairs = savedInstanceState.getStringArrayList(PARAM_SAVED_RESOLVED_PAIRS)?.toMutableList() ?: mutableListOf()
    }

    requireView().recyclerView.adapter = object : RecyclerView.Adapter<CorrelationWordCell>() {

      override fun onBindViewHolder(cell: CorrelationWordCell, position: Int) {

        // Example: position 5 is odd, so it shows translationsList[2].
        val isFirstArray = position % 2 == 0
        val wordIndex = position / 2

        val uuid = (if (isFirstArray) wordsList else translationsList)[wordIndex].uuid

        if (isFirstArray) {
          cell.headlineLabel.text = wordsList[wordIndex].word
        } else {
          cell.headlineLabel.text = translationsList[wordIndex].word
        }

        // Selection color wins over resolved color, and anything else is white.
        if (mSelectionItem == position) {
          cell.cardView.setCardBackgroundColor(Theme.SHARED.colorCorrectAnswer)
        } else if (resolvedPairs.contains(uuid)) {
          cell.cardView.setCardBackgroundColor(Theme.SHARED.colorAccent)
        } else {
          cell.cardView.setCardBackgroundColor(Color.WHITE)
        }

        // Taps on resolved cells are ignored, tapping the selected cell deselects it, a tap in the
        // selected cell's column moves the selection, and a tap in the other column tests for a
        // match.
        cell.cardView.setOnClickListener {

          val uuid = (if (isFirstArray) wordsList else translationsList)[wordIndex].uuid

          // resolved already
          if (resolvedPairs.contains(uuid)) {
            return@setOnClickListener
          }

          if (mSelectionItem == position) {
            // deselect if select the same value
            mSelectionItem = -1
            cell.cardView.setCardBackgroundColor(Color.WHITE)
          } else if (mSelectionItem == -1 || mSelectionItem % 2 == position % 2) {
            // select if not clicked same group
            val prev = mSelectionItem
            // mSelectionItem is updated before notifyItemChanged(prev), so the rebind of the old
            // cell sees it as unselected and paints it white.
            if (prev != -1) {
              mSelectionItem = position
              notifyItemChanged(prev)
            } else {
              mSelectionItem = position
            }
            cell.cardView.setCardBackgroundColor(Theme.SHARED.colorCorrectAnswer)
          } else {
            // try to resolve
            val compareList = if (mSelectionItem % 2 == 0) wordsList else translationsList
            // mSelectionItem / 2 indexes the column picked by its parity; equal uuids mean the
            // word and translation belong together.
            if (uuid == compareList[mSelectionItem / 2].uuid) {
              // same!
              resolvedPairs.add(uuid)
              utteranceCompat?.run {
                // The English text is looked up in wordsList by uuid because the tapped cell may
                // be the translation.
                val englishWord = wordsList.first { it.uuid == uuid }
                this.spell(englishWord.word)
              }
              cell.cardView.setCardBackgroundColor(Theme.SHARED.colorAccent)

              // The rebind requested here runs after this handler has cleared the selection and
              // recorded the uuid, so the earlier cell is painted as resolved.
              val selection = mSelectionItem
              notifyItemChanged(selection)
              mSelectionItem = -1

              // notify the end
              if (resolvedPairs.count() == wordsList.count()) {
                // mWordUuids is reported in its original order, not the shuffled one.
                delegate?.didCorrelate(mWordUuids, true)
              }
            } else {
              // wrong, should deselect
              cell.cardView.setCardBackgroundColor(Theme.SHARED.colorWrongAnswer)
              // The wrong pair stays marked for 1000 ms; then the selection is cleared unless
              // another cell was selected meanwhile, and both cells show their current state.
              val selection = mSelectionItem
              runDelayedOnUiThread({
                if (mSelectionItem == selection) mSelectionItem = -1
                notifyItemChanged(selection)
                notifyItemChanged(position)
              }, 1000)
            }
          }
        }
      }

      override fun getItemCount(): Int {
        // Each word contributes two cells, so the count is always even.
        return wordsList.count() + translationsList.count()
      }

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CorrelationWordCell {
        val cell = LayoutInflater.from(this@CorrelationWordFragment.context).inflate(R.layout.cell_correlation_word, parent, false)
        return CorrelationWordCell(cell)
      }
    }

  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Only a PhraseLearnActivity host supplies the delegate and speech; with any other host both
    // stay null and their calls are skipped.
    if (context is PhraseLearnActivity) {
      delegate = context
      utteranceCompat = context.utteranceCompat
    }
  }

  override fun onDetach() {
    super.onDetach()

    // Cleared so a detached fragment does not report to or speak through its former host.
    delegate = null
    utteranceCompat = null
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putInt(PARAM_SAVED_SELECTION, mSelectionItem)
    // The resolved uuids are copied into an ArrayList because Bundle stores string lists as
    // ArrayList.
    outState.putStringArrayList(PARAM_SAVED_RESOLVED_PAIRS, ArrayList<String>().apply { this.addAll(resolvedPairs) })
    outState.putSerializable(PARAM_SAVED_WORDS, SavedCorrelationWord(wordsList, translationsList))

    super.onSaveInstanceState(outState)
  }

  /**
   * Serializable so both lists can be saved whole in the instance state Bundle.
   */
  private class CorrelationWord(val word: String, val uuid: String) : Serializable

  private class SavedCorrelationWord(val wordsList: List<CorrelationWord>, val translationsList: List<CorrelationWord>) : Serializable

  companion object {
    private const val PARAM_UUIDS: String = ":param:uuids"
    private const val PARAM_SAVED_SELECTION: String = ":param:saved:selection"
    private const val PARAM_SAVED_RESOLVED_PAIRS: String = ":param:saved:resolved:pairs"
    private const val PARAM_SAVED_WORDS: String = ":param:saved:words"

    /**
     * Passes the uuids through the arguments Bundle so they are available again when the fragment
     * is recreated.
     */
    fun newCorrelation(listOfUuids: List<String>): CorrelationWordFragment {
      val fragment = CorrelationWordFragment()

      val args = Bundle()
      args.putStringArrayList(PARAM_UUIDS, ArrayList<String>().apply{ this.addAll(listOfUuids) })

      fragment.arguments = args
      return fragment
    }
  }
}
