/*
 * Replaces the synthetic view accessors for activity_phrase_learn that the Gradle-only
 * kotlin-android-extensions plugin generated.
 * Each property looks its view up by id in the activity's content on every access.
 */

package kotlinx.android.synthetic.main.activity_phrase_learn

import android.app.Activity
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import com.learn.english.daily.phrase.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
