/*
 * Replaces the synthetic view accessors for fragment_correlation_word that the Gradle-only
 * kotlin-android-extensions plugin generated (the .view variant on View).
 * Each property looks its view up by id in the receiver view on every access.
 */

package kotlinx.android.synthetic.main.fragment_correlation_word.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R

val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
