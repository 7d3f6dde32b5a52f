/*
 * Replaces the synthetic view accessors for activity_onboarding that the Gradle-only
 * kotlin-android-extensions plugin generated.
 * Each property looks its view up by id in the activity's content on every access.
 */

package kotlinx.android.synthetic.main.activity_onboarding

import android.app.Activity
import android.view.View

import androidx.viewpager2.widget.ViewPager2
import com.learn.english.daily.phrase.R

val Activity.viewPager: ViewPager2 get() = findViewById(R.id.viewPager)

val Activity.buttonNext: View get() = findViewById(R.id.buttonNext)
