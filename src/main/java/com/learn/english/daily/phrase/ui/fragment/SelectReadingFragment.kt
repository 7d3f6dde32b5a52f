/*
 * Lists the fixed reading lessons in a vertical RecyclerView and opens ReadingActivity for the
 * tapped one. The adapter is an anonymous class that reads dataSet directly, so row order and row
 * count follow that list. Item animations are turned off.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.ui.ReadingActivity

class SelectReadingFragment : Fragment() {

    /**
     * Each entry is one row, in this order; name is the row label, and the whole object is passed
     * to ReadingActivity on tap.
     */
    val dataSet: ArrayList<ReadingLessonObject> = arrayListOf(
        ReadingLessonObject("A Walk in Amnesia. O’Henry", "1_A Walk in Amnesia. O. Henry.txt"),
        ReadingLessonObject("Tildy's Moment. O’Henry", "2_Tildy's Moment. O’Henry.txt"),
        ReadingLessonObject("The Doll. Jan Carew", "3_The Doll. Jan Carew.txt"),
        ReadingLessonObject("The Other Man. Jan Carew", "4_The Other Man. Jan Carew.txt"),
        ReadingLessonObject("The Charm. Jan Carew", "5_The Charm. Jan Carew.txt"),
        ReadingLessonObject("A Magic Ring", "6_A Magic Ring.txt"),
        ReadingLessonObject("Room for One More. Alvin Schwartz", "7_Room for One More. Alvin Schwartz.txt"),
        ReadingLessonObject(
            "Rumpelstiltskin. Jacob and Wilhelm Grimm",
            "8_Rumpelstiltskin. Jacob and Wilhelm Grimm.txt"
        ),
        ReadingLessonObject("A Day’s Wait. E. Hemingway", "9_A Day’s Wait. E. Hemingway.txt"),
        ReadingLessonObject("Penpal. Chad Garcia", "10_Penpal. Chad Garcia.txt"),
        ReadingLessonObject("The Stonecutter", "11_The Stonecutter.txt"),
        ReadingLessonObject("A serious case or The Spider", "12_A serious case or The Spider.txt"),
        ReadingLessonObject("Lost Love. Jan Carew", "13_Lost Love. Jan Carew.txt"),
        ReadingLessonObject("Two Peas in a Pod. Chris Rose", "15_Two Peas in a Pod. Chris Rose.txt")
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain the recyclerView id that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_select_text_reading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing the item animator and refusing predictive animations below stop RecyclerView
        // from animating row changes.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
        // The adapter holds no copy of the data; it reads the fragment's dataSet for each bind and
        // for the count.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    // Inflates item_reading with parent for layout params but attachToRoot false,
                    // because RecyclerView attaches rows itself.
                    return ItemReadingHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_reading, parent, false)
                    )
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // A row whose holder is not an ItemReadingHolder is left unbound.
                    if (holder is ItemReadingHolder) {
                        holder.nameLabel.text = dataSet[position].name
                        // The listener looks up dataSet with the position captured when the row
                        // was bound.
                        holder.itemView.setOnClickListener {
                            startActivity(
                                ReadingActivity.getBundleIntent(
                                    activity!!,
                                    dataSet[position]
                                )
                            )
                        }
                    }
                }

                override fun getItemCount(): Int {
                    // The count follows dataSet, which holds fourteen lessons.
                    return dataSet.size
                }
            }
    }
}
