/*
 * Wraps one recycled row view and caches its word button, found once when the holder is built.
 */
package com.learn.english.daily.phrase.ui.cell

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R

class BuildWordCell(itemView: View): RecyclerView.ViewHolder(itemView) {

    val buttonWord: MaterialButton = itemView.findViewById(R.id.buttonWord)

}
