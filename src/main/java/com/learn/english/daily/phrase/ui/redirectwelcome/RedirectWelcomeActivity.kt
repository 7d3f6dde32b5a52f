/*
 * Shows the try-study welcome screen and routes the user out of it. "Not now" opens a time picker,
 * either try button starts a lesson on the first unlearnt phrases or closes the screen, and back
 * closes it. Every exit logs an Amplitude "App: Trystudy Closed" event whose Result is not_now,
 * start or closed. On creation the screen also opens the subscription screen when the view model
 * reports no subscription.
 */
package com.learn.english.daily.phrase.ui.redirectwelcome

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.amplitude.api.Amplitude
import com.google.android.material.button.MaterialButton
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.realm.LearntManager
import com.learn.english.daily.phrase.ui.fragment.SelectTimeFragment
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import org.json.JSONObject

class RedirectWelcomeActivity : AppCompatActivity() {

    private val viewModel: RedirectWelcomeViewModel by viewModels { RedirectWelcomeViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redirect_welcome)

        // This button only logs and shows the picker; the activity stays open.
        findViewById<MaterialButton>(R.id.buttonNotNow).setOnClickListener {
            Amplitude.getInstance().logEvent("App: Trystudy Closed", JSONObject().put("Result", "not_now"))

            val timeFragment = SelectTimeFragment()
            timeFragment.show(this.supportFragmentManager, "tag")
        }

        // The text button and the round image button share one handler.
        listOf(
                findViewById<MaterialButton>(R.id.buttonTry),
                findViewById<ImageButton>(R.id.buttonTryRound)
        ).forEach {
            it.setOnClickListener {
                val unlearntCourse = LearntManager.getUnlearntCourse(viewModel)
                if (unlearntCourse != null) {
                    val firstUnlearnt = LearntManager.pickFirstUnlearnt(unlearntCourse).map { phrase -> phrase.uuid }

                    // A course whose pick is empty still logs "start", but the screen finishes
                    // without opening a lesson.
                    if (firstUnlearnt.isEmpty()) {
                        Amplitude.getInstance().logEvent("App: Trystudy Closed", JSONObject().put("Result", "start"))
                        finish()
                        return@setOnClickListener
                    }

                    // The lesson receives the course uuid and the picked phrase uuids as an array.
                    val intent = PhraseLearnActivity.getBundleIntent(this, unlearntCourse.uuid, firstUnlearnt.toTypedArray())

                    startActivity(intent)
                    Amplitude.getInstance().logEvent("App: Trystudy Closed", JSONObject().put("Result", "start"))
                    finish()
                } else {
                    Amplitude.getInstance().logEvent("App: Trystudy Closed", JSONObject().put("Result", "closed"))
                    finish()
                }
            }
        }

        // The subscription screen is stacked on top without finishing this one, so this screen is
        // still there after it.
        if (!viewModel.isSubscribed) {
            startActivity(Intent(this, SubscriptionActivity::class.java))
        }

        Amplitude.getInstance().logEvent("App: Trystudy Started")
    }

    override fun onBackPressed() {
        Amplitude.getInstance().logEvent("App: Trystudy Closed", JSONObject().put("Result", "closed"))
        super.onBackPressed()
    }
}
