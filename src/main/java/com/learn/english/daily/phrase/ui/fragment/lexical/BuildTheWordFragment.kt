/*
 * Runs a spelling exercise: a phrase is loaded by its uuid, its characters are shuffled into
 * tappable tiles in a wrapping flexbox grid, and the learner must tap them in the phrase's order.
 * Each correct tap appends the expected character to translateLabel and advances currentPosition,
 * while wrong taps count toward errorCounter until the solution is revealed. The hint button and
 * the fourth mistake both set isAlreadyAnswered and isEverythingDisabled, which the adapter reads
 * on every bind to disable the tiles. Results go to the hosting activity through the delegate
 * captured in onAttach, and newBuilder must be used so that onCreate finds the uuid argument.
 */
package com.learn.english.daily.phrase.ui.fragment.lexical

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.learn.english.daily.phrase.core.StringUtilise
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
import com.learn.english.daily.phrase.util.runDelayedOnUiThread

import kotlinx.android.synthetic.main.fragment_build_the_word.*

import java.util.Random

class BuildTheWordFragment : Fragment() {

    /**
     * Set only while attached to a PhraseLearnActivity; it stays null for any other host, so the
     * didChangeBuild calls are then skipped.
     */
    private var delegate: BuildTheWordFragmentDelegate? = null
    /**
     * Taken from the host activity in onAttach and cleared in onDetach; every spell call goes
     * through a safe call, so speech is skipped when it is null.
     */
    private var utteranceCompat: UtteranceCompat? = null

    /**
     * Read from the arguments in onCreate, before onViewCreated uses it for the lookup and for the
     * delegate callbacks.
     */
    private lateinit var mUuid: String

    /**
     * Index into the trimmed phrase of the next character the learner has to supply; it also moves
     * past characters that StringUtilise.isIgnoringCharacter accepts.
     */
    private var currentPosition = 0
    /**
     * Counts wrong tile taps; the fourth one reveals the solution.
     */
    private var errorCounter = 0
    /**
     * Once true, tile taps and the hint button do nothing; it is set by the hint, by a completed
     * answer or by the fourth error.
     */
    private var isAlreadyAnswered = false
    /**
     * Read by onBindViewHolder to disable all tiles and by the delayed tint reset to keep the
     * wrong color; it is set by the hint and by the error limit, but not by a correct finish.
     */
    private var isEverythingDisabled = false

    companion object {
        private const val PARAM_MEMORIZE_PHRASE_UUID =
            ":param:memorize:phrase:uuid"

        /**
         * A fragment built without these arguments throws in onCreate.
         */
        fun newBuilder(
            uuid: String
        ): BuildTheWordFragment {
            val arguments = Bundle().also {
                it.putString(PARAM_MEMORIZE_PHRASE_UUID, uuid)
            }
            return BuildTheWordFragment().also {
                it.arguments = arguments
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument throws here rather than failing later in the Realm query.
        mUuid = arguments?.getString(
            PARAM_MEMORIZE_PHRASE_UUID
        ) ?: throw IllegalStateException("How did it happen ?")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_build_the_word, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // use closes the instance when the block returns, so the listeners set up below work only
        // with the strings and lists derived here, not with phrase itself. If no phrase matches
        // mUuid, none of the views are wired up.
        InstanceHelper.getAssetInstance().use {
            it.where(PhraseRealm::class.java)
                .equalTo("uuid", mUuid)
                .findFirst()?.let { phrase ->
                    // True when the question is non-empty and does not already end with "?"
                    val isQuestion = phrase.question.trim().let {
                        it.isNotEmpty() && it.trim()[it.length - 1].toString() != "?"
                    }

                    // Example: translation "How are you" with a non-blank question that does not
                    // end in "?" gets " ?" appended, while a question already ending in "?" or a
                    // blank one leaves the translation unchanged.
                    phraseLabel.text = "${phrase.translation}${
                    when (isQuestion) {
                        true -> " ?"
                        else -> ""
                    }
                    }"

                    // Tiles flow left to right, wrap onto new lines and are centered on each line.
                    this.recyclerView.layoutManager = FlexboxLayoutManager(
                        context,
                        FlexDirection.ROW,
                        FlexWrap.WRAP
                    ).also {
                        it.alignItems = AlignItems.CENTER
                        it.justifyContent = JustifyContent.CENTER
                    }

                    // Change animations are off, so rebinding all items after a hint or the error
                    // limit does not animate each tile.
                    this.recyclerView.itemAnimator = DefaultItemAnimator().also {
                        it.supportsChangeAnimations = false
                        it.removeDuration = 100L
                    }

                    // Keeps the phrase's case and all its characters: it is the answer the taps
                    // are checked against, the text that is spoken and the solution shown.
                    val withoutSpellPhrase = phrase.phrase.trim()
                    val cleared = StringUtilise.clearDefault(phrase.phrase)

                    // One tile per character of the cleared phrase, shuffled with a time-based
                    // seed so the order differs between sessions.
                    val list = cleared.toCharArray().toMutableList().also {
                        it.shuffle(Random(System.currentTimeMillis()))
                    }

                    // Parallel to list by adapter position; a true entry marks a used tile, which
                    // is hidden rather than removed so positions and the flexbox layout stay
                    // fixed.
                    val alreadySetItems = mutableListOf<Boolean>().also {
                        list.forEach { _ ->
                            it.add(false)
                        }
                    }

                    // Shared by the hint button and the error limit; continuing from the sheet
                    // reports the phrase to the delegate with true, the same value sent after a
                    // correct answer. Nothing is shown when the host is not an AppCompatActivity.
                    fun showCorrectSolution() {
                        (activity as? AppCompatActivity)?.let {
                            WrongAnswerSheet(
                                it,
                                rootView,
                                getString(R.string.label_correct_solution),
                                withoutSpellPhrase,
                                object : WrongAnswerSheetDelegate {
                                    override fun didContinueClick() {
                                        delegate?.didChangeBuild(
                                            mUuid, true
                                        )
                                    }
                                }
                            ).show()
                        }
                    }

                    this.buttonHint.setOnClickListener {
                        if (isAlreadyAnswered) {
                            return@setOnClickListener
                        }
                        isAlreadyAnswered = true
                        isEverythingDisabled = true

                        showCorrectSolution()
                        // Rebinding every tile makes onBindViewHolder pick up isEverythingDisabled
                        // and disable them.
                        this.recyclerView.adapter?.notifyItemRangeChanged(0, list.size)
                    }

                    this.buttonUtterance.setOnClickListener {
                        utteranceCompat?.spell(withoutSpellPhrase)
                    }

                    this.recyclerView.adapter = object : RecyclerView.Adapter<BuildWordCell>() {
                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuildWordCell {
                            return BuildWordCell(
                                LayoutInflater.from(
                                    context
                                ).inflate(
                                    R.layout.cell_build_word, parent, false
                                )
                            )
                        }

                        override fun getItemCount(): Int {
                            return list.size
                        }

                        override fun onBindViewHolder(cell: BuildWordCell, position: Int) {
                            // The tile label keeps the character's case from the cleared phrase;
                            // the matching below ignores case.
                            cell.buttonWord.text = list[position].toString()

                            cell.buttonWord.isEnabled =
                                when (isEverythingDisabled) {
                                    true -> false
                                    else -> true
                                }

                            // Visibility is set on every bind because a recycled cell may still
                            // carry the state of another position.
                            cell.buttonWord.visibility = if (alreadySetItems[position]) {
                                View.INVISIBLE
                            } else {
                                View.VISIBLE
                            }

                            cell.buttonWord.setOnClickListener {
                                // Stops a tap on a used tile from reaching the matcher again.
                                if (alreadySetItems[position]) {
                                    return@setOnClickListener
                                }

                                if (isAlreadyAnswered) {
                                    return@setOnClickListener
                                }

                                // Case-insensitive match of the tapped character against the
                                // expected one. Example: with "H" expected at currentPosition 0,
                                // tapping tile "h" counts as correct.
                                when (
                                    list[position].toString().lowercase() ==
                                            withoutSpellPhrase[currentPosition].toString().lowercase()
                                ) {
                                    true -> {
                                        this@BuildTheWordFragment.translateLabel.let {
                                            // The phrase's own character is appended, not the
                                            // tile's, so the label keeps the original case.
                                            it.text = "${it.text}${withoutSpellPhrase[currentPosition]}"
                                        }

                                        alreadySetItems[position] = true
                                        cell.buttonWord.visibility = View.INVISIBLE

                                        // Advancing first makes the loop below look at the
                                        // character after the one just placed.
                                        currentPosition += 1

                                        // Characters that are not part of the puzzle are appended automatically
                                        while (
                                            withoutSpellPhrase.length > currentPosition &&
                                            StringUtilise.isIgnoringCharacter(withoutSpellPhrase[currentPosition].toString())
                                        ) {
                                            this@BuildTheWordFragment.translateLabel.let {
                                                it.text = "${it.text}${withoutSpellPhrase[currentPosition]}"
                                            }
                                            // Example: if positions 3 and 4 of the phrase are both
                                            // ignored characters, a correct tap at position 2
                                            // leads the loop to append both, and currentPosition
                                            // ends at 5.
                                            currentPosition += 1
                                        }

                                        // The whole label is compared with the whole phrase,
                                        // ignoring case, so the answer is accepted only once every
                                        // character, including those appended automatically, is in
                                        // place.
                                        if (withoutSpellPhrase.length >= currentPosition) {
                                            val expectedText = withoutSpellPhrase.lowercase()

                                            this@BuildTheWordFragment.translateLabel.let {
                                                it.text.toString().lowercase()
                                            }.also check@ {
                                                if (expectedText != it) {
                                                    return@check
                                                }

                                                // Blocks further taps and the hint; the tiles keep
                                                // their enabled state because isEverythingDisabled
                                                // is not set here.
                                                isAlreadyAnswered = true

                                                utteranceCompat?.spell(withoutSpellPhrase)

                                                (activity as? AppCompatActivity)?.let {
                                                    CorrectAnswerSimplySheet(
                                                        it,
                                                        rootView,
                                                        object : CorrectAnswerSimplyDelegate {
                                                            override fun didContinueClick() {
                                                                delegate?.didChangeBuild(
                                                                    mUuid, true
                                                                )
                                                            }
                                                        }
                                                    ).show()
                                                }
                                            }
                                        }
                                    }
                                    else -> {
                                        // A wrong tap neither advances currentPosition nor hides
                                        // the tile.
                                        errorCounter += 1

                                        // Example: the first three wrong taps only flash red; the
                                        // fourth brings the count to 4 and ends the exercise.
                                        when (errorCounter >= 4) {
                                            true -> {
                                                isEverythingDisabled = true
                                                isAlreadyAnswered = true

                                                showCorrectSolution()

                                                // Rebinds all tiles so every button is disabled.
                                                notifyItemRangeChanged(0, itemCount)
                                            }
                                            else -> {
                                                // Flashes the tapped tile in the wrong-answer color
                                                // for 450 ms.
                                                cell.buttonWord.backgroundTintList =
                                                    AndroidUtilities.getDefault(Theme.SHARED.colorWrongAnswer)
                                                runDelayedOnUiThread(
                                                    {
                                                        // If the hint or the error limit was reached in the
                                                        // meantime, the tint is left unchanged.
                                                        when (isEverythingDisabled) {
                                                            false -> {
                                                                cell.buttonWord.backgroundTintList =
                                                                    AndroidUtilities.getDefault(Theme.SHARED.colorPrimary)
                                                            }
                                                            else -> {
                                                            }
                                                        }
                                                    },
                                                    450L
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The assignment to delegate requires PhraseLearnActivity to be a
        // BuildTheWordFragmentDelegate; any other host leaves both references null.
        if (context is PhraseLearnActivity) {
            delegate = context
            utteranceCompat = context.utteranceCompat
        }
    }

    override fun onDetach() {
        super.onDetach()

        // With the references dropped, callbacks that arrive after detach, such as a sheet's
        // continue click, do nothing.
        delegate = null
        utteranceCompat = null
    }

}
