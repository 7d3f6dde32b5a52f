/*
 * Caches a learning row's phrase text, translation text and status image once, so each rebind only
 * has to set their content.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R

class WidgetPhraseLearnCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val phraseLabel: TextView = itemView.findViewById(R.id.phraseLabel)
    val translateLabel: TextView = itemView.findViewById(R.id.translateLabel)
    val statusView: ImageView = itemView.findViewById(R.id.statusView)
}
