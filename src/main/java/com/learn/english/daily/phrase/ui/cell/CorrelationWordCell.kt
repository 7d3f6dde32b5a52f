/*
 * Caches a row's headline and card views once, so recycled rows rebind without new lookups.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.learn.english.daily.phrase.R

class CorrelationWordCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Construction fails if the inflated layout lacks this id, because the property type is
     * non-null.
     */
    val headlineLabel: TextView = itemView.findViewById(R.id.headlineLabel)
    val cardView: MaterialCardView = itemView.findViewById(R.id.cardView)
}
