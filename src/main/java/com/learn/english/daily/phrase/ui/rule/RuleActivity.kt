/*
 * Shows one rule as HTML in a WebView, loading it by UUID from the asset Realm, and adds ads when
 * the view model says they may be shown. onCreate resolves the rule, renders it, asks
 * canShowAdvertisement, and on true builds the banner and interstitial controller; it also
 * registers for subscription notifications. A successful subscription removes the banner, drops
 * the interstitial controller and refreshes the menu so the unlock item disappears. Back and home
 * call present on the interstitial controller, if one exists, before leaving, and onDestroy
 * releases the subscription, banner and observer.
 */
package com.learn.english.daily.phrase.ui.rule

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.ApplicationHelper
import com.learn.english.daily.phrase.core.DynamicLinkHelper
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.advertisement.InterstitialController
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.RuleRealm
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import kotlinx.android.synthetic.main.activity_rule.*

class RuleActivity : AppCompatActivity(), NotificationCenter.NotificationCenterDelegate {

    // Created lazily through RuleViewModelFactory on first access; the viewModels delegate keeps
    // it across configuration changes.
    private val viewModel: RuleViewModel by viewModels { RuleViewModelFactory() }

    // Non-null only while ads are active: set in loadAds and cleared when a subscription succeeds.
    private var moPubView: MoPubView? = null
    // Holds a detached copy of the rule, so it stays readable after the Realm that produced it is
    // closed.
    private var mRule: RuleRealm? = null
    private var interstitialController: InterstitialController? = null
    // Holds the ad-eligibility subscription until onDestroy clears it.
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A dynamic link takes precedence; the intent extra is the fallback
        mRule = intent?.data?.let {
            // If the link yields no UUID or no matching rule, loadRule returns null and the elvis
            // falls through to the extra.
            loadRule(DynamicLinkHelper.getUuid(it))
        } ?: loadRule(intent?.getStringExtra(INTENT_PARAM_RULE_UUID))

        mRule?.let { rule ->
            title = rule.name

            // Returning true from shouldOverrideUrlLoading stops link taps from navigating away
            // from the rule. The progress bar hides once the HTML has finished loading.
            ruleView.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar?.visibility = View.GONE
                }
            })
            ruleView.loadDataWithBaseURL("", rule.rule, "text/html", "UTF-8", "")

            // Errors from the eligibility check are swallowed, which leaves the screen without
            // ads.
            disposable += viewModel.canShowAdvertisement().subscribe({
                if (it) loadAds()
            }, {
                // Nothing
            })

            // Registered only when a rule was found; onDestroy removes it in either case.
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.didSuccessSubscription)
        } ?: run {
            // With no rule to show, the screen closes at once.
            Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun loadAds() {
        // The interstitial controller is created together with the banner, so both exist only for
        // ad-eligible users.
        interstitialController = InterstitialController(this, viewModel)

        moPubView = MoPubView(this).apply {
            adUnitId = ApplicationHelper.placementBanner
            bannerAdListener = object : MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                    bannerContainer?.run {
                        // The listener can fire again for the same view. Once the container holds
                        // a child, nothing more is added, so the banner is attached and animated
                        // only once.
                        if (childCount > 0) return
                        val transition = TransitionSet().apply {
                            addTransition(Slide(Gravity.BOTTOM))
                            setDuration(250)
                            setInterpolator(LinearOutSlowInInterpolator())
                        }
                        // Applying the 250 ms bottom slide to parentContainer also animates the
                        // surrounding views as the banner takes its space.
                        TransitionManager.beginDelayedTransition(parentContainer, transition)
                        addView(banner)
                    }
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {}
                override fun onBannerClicked(banner: MoPubView?) {}
                override fun onBannerCollapsed(banner: MoPubView?) {}
                override fun onBannerExpanded(banner: MoPubView?) {}
            }

            loadAd()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val isSubscribed = viewModel.isSubscribed
        // Keeps the unlock item in step with subscription state without inflating it twice.
        // invalidateOptionsMenu in didReceivedNotification re-runs this check.
        if (!isSubscribed && menu?.findItem(R.id.menu_unlock) == null) {
            menuInflater.inflate(R.menu.menu_unlock, menu)

        } else if (isSubscribed && menu?.findItem(R.id.menu_unlock) != null) {
            menu?.removeItem(R.id.menu_unlock)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.didSuccessSubscription) {
            invalidateOptionsMenu()

            // Detaches the banner before destroying it. Dropping the interstitial controller means
            // back and home no longer present one.
            bannerContainer.removeAllViews()
            moPubView?.destroy()
            moPubView = null
            interstitialController = null

        }
    }

    override fun onDestroy() {
        disposable.clear()
        moPubView?.destroy()
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didSuccessSubscription)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Both exit paths call present first and then leave.
        interstitialController?.present()
        super.onBackPressed()
    }

    private fun finalizeActivity() {
        interstitialController?.present()
        // Finishes with the reverse of any shared-element transition instead of a plain finish.
        ActivityCompat.finishAfterTransition(this)
    }

    private fun loadRule(uuid: String?): RuleRealm? {
        return uuid?.run {
            val realm = InstanceHelper.getAssetInstance()
            // This return exits loadRule itself. copyFromRealm detaches the first match so the
            // realm can be closed, and an empty result gives null.
            return realm.copyFromRealm(realm.where(RuleRealm::class.java).equalTo("uuid", uuid).findAll()).firstOrNull().also {
                realm.close()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finalizeActivity()
            }
            R.id.menu_unlock -> {
                val intent = Intent(this, SubscriptionActivity::class.java)
                // On Lollipop and above, the status and navigation bar backgrounds that exist are
                // passed as shared elements, so they take part in the scene transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusBar = findViewById<View>(android.R.id.statusBarBackground)
                    val navigationBar = findViewById<View>(android.R.id.navigationBarBackground)
                    val pairs = ArrayList<Pair<View, String>>()
                    statusBar?.let { pairs.add(Pair.create(it, "android:status:background")) }
                    navigationBar?.let { pairs.add(Pair.create(it, "android:navigation:background")) }
                    startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            this@RuleActivity, *pairs.toTypedArray()
                        ).toBundle()
                    )
                } else {
                    startActivity(intent)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        private const val INTENT_PARAM_RULE_UUID = ":intent:rule:uuid"

        /**
         * Builds the intent other screens use to open a rule by UUID; onCreate reads the same
         * extra key.
         */
        fun getBundleIntent(activity: Context, ruleUuid: String): Intent {
            val intent = Intent(activity, RuleActivity::class.java)
            intent.putExtra(INTENT_PARAM_RULE_UUID, ruleUuid)
            return intent
        }

    }
}
