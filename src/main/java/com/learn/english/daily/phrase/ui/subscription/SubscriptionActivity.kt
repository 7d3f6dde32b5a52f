/*
 * Shows the subscription screen, logs Amplitude events when it is shown and when it is left, and
 * closes itself when a successful subscription is announced through NotificationCenter. onCreate
 * sets up the close button and registers this activity for didSuccessSubscription.
 * didReceivedNotification finishes the screen on that id, and onDestroy removes the registration.
 */
package com.learn.english.daily.phrase.ui.subscription

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import org.json.JSONObject

class SubscriptionActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    private val viewModel: SubscriptionActivityViewModel by viewModels {
        SubscriptionActivityViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // The close button logs the result "Later" and then finishes, using the exit transition if
        // one is set.
        findViewById<AppCompatImageView>(R.id.closeButton).setOnClickListener {

            Amplitude.getInstance().logEvent("Subscription screen passed", JSONObject().apply { put("Result", "Later") })
            ActivityCompat.finishAfterTransition(this)
        }

        // This is paired with removeObserver in onDestroy, so the activity stops receiving
        // didSuccessSubscription once it is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)

        Amplitude.getInstance().logEvent("Subscription screen shown")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // A back press logs the same "Later" result as the close button.
        Amplitude.getInstance().logEvent("Subscription screen passed", JSONObject().apply { put("Result", "Later") })
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Other notification ids are ignored.
        if (id == NotificationCenter.didSuccessSubscription) {
            Amplitude.getInstance().logEvent("Subscription screen passed", JSONObject().apply { put("Result", "Success") })
            ActivityCompat.finishAfterTransition(this)
        }
    }

    override fun onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        super.onDestroy()
    }
}
