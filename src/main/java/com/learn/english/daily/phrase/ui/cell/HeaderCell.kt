/*
 * Holds a header row and caches its headline text view, looked up once when the holder is created.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R

class HeaderCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val headlineLabel: TextView = itemView.findViewById(R.id.headlineLabel)
}
