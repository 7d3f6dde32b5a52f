/*
 * Caches a rule row's title, its start and test buttons and a subscription image once per holder.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R

class WidgetRuleCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val titleLabel: TextView = itemView.findViewById(R.id.titleLabel)
    val buttonStart: MaterialButton = itemView.findViewById(R.id.buttonStart)
    /**
     * Each lookup runs once here, and a layout missing any of these ids makes construction fail.
     */
    val buttonTest: MaterialButton = itemView.findViewById(R.id.buttonTest)
    val subscriptionImageView: ImageView = itemView.findViewById(R.id.subscriptionImageView)
}
