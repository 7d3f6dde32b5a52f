/*
 * Holds a RecyclerView row view and looks up its nameLabel text view once, when the holder is
 * created.
 */
package com.learn.english.daily.phrase.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R

class ItemReadingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nameLabel: TextView = itemView.findViewById(R.id.nameLabel)
}
