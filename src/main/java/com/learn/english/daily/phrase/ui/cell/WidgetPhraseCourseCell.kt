/*
 * Caches a course row's title, image and indicator views when the holder is built, so rebinding a
 * recycled row needs no lookups.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.learn.english.daily.phrase.R

class WidgetPhraseCourseCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val indicatorImageView: ImageView = itemView.findViewById(R.id.indicatorImageView)
}
