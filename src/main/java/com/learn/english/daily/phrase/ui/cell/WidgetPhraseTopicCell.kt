/*
 * Caches a topic row's title, image and subscription image views once per holder, so recycled rows
 * rebind without fresh lookups.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R

class WidgetPhraseTopicCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val subscriptionImageView: ImageView = itemView.findViewById(R.id.subscriptionImageView)
}
