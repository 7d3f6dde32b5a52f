/*
 * Replaces the synthetic view accessors for activity_phrase_prepare that the Gradle-only
 * kotlin-android-extensions plugin generated.
 * Each property looks its view up by id in the activity's content on every access.
 */

package kotlinx.android.synthetic.main.activity_phrase_prepare

import android.app.Activity
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.learn.english.daily.phrase.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)

val Activity.buttonContinue: View get() = findViewById(R.id.buttonContinue)
