/*
 * Replaces the synthetic view accessors for fragment_vocabulary that the Gradle-only
 * kotlin-android-extensions plugin generated (the .view variant on View).
 * Each property looks its view up by id in the receiver view on every access.
 */

package kotlinx.android.synthetic.main.fragment_vocabulary.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R

val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

val View.noPhrasesView: View get() = findViewById(R.id.noPhrasesView)
