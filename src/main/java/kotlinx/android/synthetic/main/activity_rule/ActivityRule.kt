/*
 * Replaces the synthetic view accessors for activity_rule that the Gradle-only
 * kotlin-android-extensions plugin generated.
 * Each property looks its view up by id in the activity's content on every access.
 */

package kotlinx.android.synthetic.main.activity_rule

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar
import com.learn.english.daily.phrase.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.ruleView: WebView get() = findViewById(R.id.ruleView)

val Activity.progressBar: View? get() = findViewById(R.id.progressBar)

val Activity.bannerContainer: ViewGroup get() = findViewById(R.id.bannerContainer)

val Activity.parentContainer: ViewGroup get() = findViewById(R.id.parentContainer)
