/*
 * Caches a topic header's headline, image and learn button once per holder for reuse across
 * rebinds.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R

class PhraseTopicHeaderCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val headlineLabel: TextView = itemView.findViewById(R.id.headlineLabel)
    /**
     * This property has no declared type, so a missing id is not checked here and only surfaces
     * when the view is used.
     */
    val imageView = itemView.findViewById<ImageView>(R.id.imageView)
    val learnButton = itemView.findViewById<MaterialButton>(R.id.buttonLearn)
}
