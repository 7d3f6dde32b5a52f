/*
 * Runs one level of the placement test. newInstance stores the level in the arguments. onCreate
 * reads it back, loads that level's string array through LEVEL_ITEMS and allocates one answer per
 * item. Bound checkboxes write into answers through didAnswer, and Done counts them to pick the
 * delegate call. The answers live only in this instance and are not saved in instance state, so a
 * fragment recreated through onCreate starts with every item unticked.
 */
package com.learn.english.daily.phrase.ui.fragment.leveltest

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.ui.LevelStarterProtocol
import com.learn.english.daily.phrase.ui.TestLevel
import com.learn.english.daily.phrase.ui.TestingActivityLevelProtocol
import com.learn.english.daily.phrase.ui.cell.LevelTestCell

/**
 * Lists one level's words and phrases; the user ticks those they know. With at least half known the
 * host moves on to the next level, otherwise the test ends at this one.
 */
class LevelTestFragment : Fragment(), SelectLevelProtocol {

    /**
     * Set in onAttach only when the host implements the protocol, and cleared in onDetach, so taps
     * after detach reach nobody.
     */
    private var delegate: TestingActivityLevelProtocol? = null

    private lateinit var level: TestLevel
    private lateinit var items: Array<String>
    private lateinit var answers: BooleanArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments come only from newInstance.
        level = arguments?.getSerializable(PARAM_LEVEL) as? TestLevel ?: error("It mustn't be so")
        // LEVEL_ITEMS needs one entry per TestLevel in ordinal order; a level without an entry
        // throws IndexOutOfBoundsException here.
        items = resources.getStringArray(LEVEL_ITEMS[level.ordinal])
        // Every item starts as not known.
        answers = BooleanArray(items.size)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_level_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = object : RecyclerView.Adapter<LevelTestCell>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelTestCell {
                return LevelTestCell(LayoutInflater.from(context).inflate(R.layout.cell_level_test, parent, false))
            }

            override fun getItemCount() = items.size

            override fun onBindViewHolder(cell: LevelTestCell, position: Int) {
                cell.itemLabel.text = items[position]
                // The listener is dropped first, so restoring a recycled row's state reports
                // nothing.
                cell.knownCheckBox.setOnCheckedChangeListener(null)
                cell.knownCheckBox.isChecked = answers[position]
                cell.knownCheckBox.setOnCheckedChangeListener { _, isChecked ->
                    didAnswer(position, isChecked)
                }
            }
        }

        requireView().findViewById<MaterialButton>(R.id.buttonDone).setOnClickListener {
            // Does nothing when the host doesn't implement the protocol.
            if (answers.count { it } * 2 >= answers.size) {
                // Half or more known passes. For example, 3 of 6 gives 6 >= 6 and moves on, while
                // 2 of 5 gives 4 < 5 and fails; an empty list passes because 0 >= 0. A pass on
                // ADVANCED sends ordinal 5, one past the last TestLevel, and the host gets that
                // number unchanged.
                delegate?.sendNewLevel(level.ordinal + 1, LevelStarterProtocol.SUCCESSFUL)
            } else {
                delegate?.sendNewLevel(level.ordinal, LevelStarterProtocol.FAILED)
            }
        }
    }

    /**
     * Only the in-memory array changes; onBindViewHolder restores each checkbox from it when a row
     * is rebound.
     */
    override fun didAnswer(position: Int, result: Boolean) {
        answers[position] = result
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TestingActivityLevelProtocol) {
            delegate = context
        }
    }

    override fun onDetach() {
        delegate = null
        super.onDetach()
    }

    companion object {
        private const val PARAM_LEVEL = ":param:level"

        /**
         * Item arrays indexed by TestLevel ordinal.
         */
        private val LEVEL_ITEMS = listOf(
            R.array.level_test_beginner,
            R.array.level_test_elementary,
            R.array.level_test_intermediate,
            R.array.level_test_upper_intermediate,
            R.array.level_test_advanced
        )

        /**
         * The only place PARAM_LEVEL is set, so onCreate's lookup depends on fragments being built
         * through here.
         */
        fun newInstance(level: TestLevel): Fragment {
            val fragment = LevelTestFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(PARAM_LEVEL, level)
            }
            return fragment
        }
    }
}
