/*
 * Row holder for the level test list. It finds the item label and the known checkbox once, when
 * the row is inflated.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R

class LevelTestCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val itemLabel: TextView = itemView.findViewById(R.id.itemLabel)
    val knownCheckBox: CheckBox = itemView.findViewById(R.id.knownCheckBox)
}
