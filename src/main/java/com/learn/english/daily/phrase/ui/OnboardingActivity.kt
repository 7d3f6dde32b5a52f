/*
 * Runs a three-page onboarding pager whose last page offers a subscription. Each page change is
 * logged to Amplitude and mirrored into the view model's showingState flag. The Next button moves
 * forward a page, and on the last page it starts the purchase flow for the chosen subscription.
 * NotificationCenter results then end onboarding. Success, user cancel and already-owned each mark
 * the landing as passed and open MainActivity. The three observers are registered in onCreate and
 * removed in onDestroy.
 */
package com.learn.english.daily.phrase.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.amplitude.api.Amplitude
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.core.StatisticsManager
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingFirstFragment
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingSecondFragment
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingSubscriptionFragment
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingViewModel
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingViewModelFactory
import com.learn.english.daily.phrase.ui.main.MainActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.json.JSONObject

class OnboardingActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    companion object {
        /**
         * Bundle key under which currentPosition survives recreation.
         */
        private const val MAIN_SAVED_POSITION = ":app:fragment:id_1"
    }

    /**
     * Read back in onCreate when state is restored and written out in onSaveInstanceState;
     * defaults to 0.
     */
    private var currentPosition = 0

    private val viewModel: OnboardingViewModel by viewModels { OnboardingViewModelFactory() }
    /**
     * Holds the subscription-details request started from the Next button, so onDestroy can clear
     * it and no callback reaches a finished activity.
     */
    private val disposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 21 and above the status bar is made translucent, so the layout can draw beneath
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // The onboarding statistic is sent only on first creation, so a rotation does not report
        // it twice.
        if (savedInstanceState == null) {
            StatisticsManager.submitOnboarding()
        } else {
            currentPosition = savedInstanceState.getInt(MAIN_SAVED_POSITION, 0)
        }

        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // The count caps positions at 0 to 2, so the else branch below cannot be reached
            // through this adapter.
            override fun getItemCount(): Int = 3

            override fun createFragment(position: Int): Fragment =
                when (position) {
                    0 -> OnboardingFirstFragment()
                    1 -> OnboardingSecondFragment()
                    2 -> OnboardingSubscriptionFragment()
                    else -> throw NotImplementedError()
                }
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Position 0 logs "first", 1 logs "second" and 2 logs "subscription"; any other
                // position would log an empty Result.
                Amplitude.getInstance().logEvent(
                    "Intro: screen",
                    JSONObject().put("Result", when (position) {
                        0 -> "first"
                        1 -> "second"
                        2 -> "subscription"
                        else -> ""
                    })
                )

                // showingState is true only on page 2. Writing only when the value differs avoids
                // re-notifying observers, since LiveData dispatches on every set even with an
                // equal value.
                if (position == 2) {
                    if (viewModel.showingState.value != true) {
                        viewModel.showingState.value = true
                    }
                } else {
                    if (viewModel.showingState.value != false) {
                        viewModel.showingState.value = false
                    }
                }
            }
        })

        viewModel.showingState.observe(this, Observer {
            it == true
        })

        // With three pages, a limit of 2 keeps every page alive whichever one is shown; from page
        // 0, pages 1 and 2 are both within reach.
        viewPager.offscreenPageLimit = 2

        buttonNext.setOnClickListener {
            // On the last page Next does not advance. It waits for the first subscriptionValue
            // delivery, which is immediate if a value is already set, then removes the observer so
            // each click reacts once.
            if (viewPager.currentItem == 2) {
                viewModel.subscriptionValue.observe(this, object : Observer<OnboardingViewModel.OnboardingSubscriptions?> {
                    override fun onChanged(t: OnboardingViewModel.OnboardingSubscriptions?) {
                        viewModel.subscriptionValue.removeObserver(this)

                        // A null value means no subscription is chosen, so the click does nothing.
                        t ?: return

                        // Picks the SKU whose id equals the chosen sub; if none matches, the
                        // Single errors and the empty error handler drops it, so no flow launches.
                        disposable += viewModel.getSubscriptionsDetails()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .flatMap { skuDetails ->
                                skuDetails.firstOrNull { it.sku == t.sub }?.let { Single.just(it) }
                                    ?: Single.error(IllegalStateException("A"))
                            }
                            .subscribe({
                                viewModel.launchSubscriptionFlow(this@OnboardingActivity, it)
                            }, {
                            })
                    }
                })
            } else {
                // Smoothly scrolls forward one page, e.g. from 0 to 1.
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
        }

        // These three IDs must match the removals in onDestroy, or the singleton keeps a reference
        // to a destroyed activity.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUserCancelSubscription)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didAlreadyOwned)

        Amplitude.getInstance().logEvent("Intro: Start Intro")
    }

    override fun didReceivedNotification(id: Int, vararg args: Any) {
        // Success and the two other outcomes below all run the same three steps: mark
        // landingPassed, start MainActivity, finish.
        if (id == NotificationCenter.didSuccessSubscription) {
            Profile.current.landingPassed = true
            startActivity(Intent(this, MainActivity::class.java))
            ActivityCompat.finishAfterTransition(this)
        } else if (id == NotificationCenter.didUserCancelSubscription
            || id == NotificationCenter.didAlreadyOwned) {
            defaultFinish()
        }
    }

    fun defaultFinish() {
        Profile.current.landingPassed = true
        startActivity(Intent(this, MainActivity::class.java))
        ActivityCompat.finishAfterTransition(this)
    }

    override fun onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUserCancelSubscription)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didAlreadyOwned)
        // clear disposes the pending request but leaves the container reusable.
        disposable.clear()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(MAIN_SAVED_POSITION, currentPosition)
        super.onSaveInstanceState(outState)
    }
}
