package com.learn.english.daily.phrase

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amplitude.api.Amplitude
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingStore
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.advertisement.InterstitialController
import com.learn.english.daily.phrase.repository.AdvertisingRepository
import com.learn.english.daily.phrase.repository.GAIDRepository
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.repository.payroll.PayrollInterface
import com.learn.english.daily.phrase.ui.main.MainActivity
import com.learn.english.daily.phrase.ui.rule.RuleActivity
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivity
import com.mopub.mobileads.MoPubView
import io.reactivex.Single
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The subscription screen, the purchase results PayrollClient reports, and the ads that depend on
 * the subscription status.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    /**
     * Only these three ids are observed, so heard holds purchase results alone, in the order they
     * were posted.
     */
    private val purchaseResults = listOf(
        NotificationCenter.didUserCancelSubscription,
        NotificationCenter.didSuccessSubscription,
        NotificationCenter.didAlreadyOwned,
    )
    /**
     * JUnit builds a fresh instance for each test, so heard starts empty every time.
     */
    private val heard = mutableListOf<Int>()
    /**
     * The notification's arguments are ignored; only its id is kept.
     */
    private val listener = NotificationCenter.NotificationCenterDelegate { id, _ -> heard += id }

    @Before
    fun setUp() {
        // The store is reset before observing, so purchases from an earlier test cannot answer
        // this one.
        startState()
        purchaseResults.forEach { NotificationCenter.getInstance().addObserver(listener, it) }
    }

    /**
     * NotificationCenter is shared across the run, so without removal the listeners of earlier
     * tests would keep being called.
     */
    @After
    fun tearDown() = purchaseResults.forEach { NotificationCenter.getInstance().removeObserver(listener, it) }

    @Test
    fun subscriptionScreenShowsPricesSelectsTappedPlanAndContinueStartsPurchaseFlow() {
        val screen = launch<SubscriptionActivity>()
        val annual = screen.findViewById<TextView>(R.id.labelAnnualPricing)
        val week = screen.findViewById<TextView>(R.id.labelMonthPricing)
        assertEquals("\$29.99/year", annual.text.toString())
        assertEquals("\$9.99/month", screen.findViewById<TextView>(R.id.labelQuarterPricing).text.toString())
        assertEquals("then \$1.99 per week", week.text.toString())
        val annualCheck = screen.findViewById<View>(R.id.fillCheckIndicator)
        val weekCheck = screen.findViewById<View>(R.id.fillCheckMonthIndicator)
        // The weekly plan is selected when the screen opens.
        assertEquals(View.VISIBLE, weekCheck.visibility)
        assertEquals(View.INVISIBLE, annualCheck.visibility)

        screen.findViewById<View>(R.id.buttonAnnualSubscription).performClick()
        assertEquals(View.VISIBLE, annualCheck.visibility)
        assertEquals(View.INVISIBLE, weekCheck.visibility)
        assertEquals(screen.getColor(R.color.colorAccent), annual.currentTextColor)
        assertEquals(screen.getColor(R.color.colorSubscriptionGrey), week.currentTextColor)

        screen.findViewById<View>(R.id.buttonContinue).performClick()
        idle()
        assertEquals(listOf(NotificationCenter.didUserCancelSubscription), heard)
        assertTrue(BillingStore.getPurchases().isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun interstitialAndBannerReachNonSubscriber() {
        val main = launch<MainActivity>()
        // A back press on the main screen is what asks for the interstitial.
        main.onBackPressed()
        idle()
        assertTrue(interstitialShownIn("MainActivity"))
        val rule = launch<RuleActivity>(RuleActivity.getBundleIntent(main, "rule-present-simple"))
        assertTrue(rule.findViewById<ViewGroup>(R.id.bannerContainer).getChildAt(0) is MoPubView)
    }

    @Test
    fun interstitialAskedForWhileStillLoadingIsShownOnceLoaded() {
        val main = launch<MainActivity>()
        // Fixed as not subscribed, so the controller's decision does not depend on the billing
        // store.
        val unpaid = object : PayrollInterface {
            override val isSubscribed = false
            override val status: Single<Boolean> = Single.just(false)
        }
        // Asked for at once: the ad reports loaded on the main looper, after this call.
        InterstitialController(main, unpaid).present()
        assertFalse(interstitialShownIn("MainActivity"))
        idle()
        assertTrue(interstitialShownIn("MainActivity"))
    }

    @Test
    fun noAdsWhenPurchaseIsHeldAtStart() {
        // Added before launch, so the purchase query at start already sees it, although it is not
        // acknowledged.
        BillingStore.addPurchase("yearprosubscription")
        val main = launch<MainActivity>()
        main.onBackPressed()
        idle()
        val rule = launch<RuleActivity>(RuleActivity.getBundleIntent(main, "rule-present-simple"))
        assertEquals(0, rule.findViewById<ViewGroup>(R.id.bannerContainer).childCount)
        rule.onBackPressed()
        idle()
        assertFalse(interstitialShownIn("MainActivity") || interstitialShownIn("RuleActivity"))
    }

    @Test
    fun paidPurchaseIsAcknowledgedAndEndsAdsThenOwnedPlanAnswersAlreadyOwned() {
        val context = LearnApplication.applicationContext
        val rule = launch<RuleActivity>(RuleActivity.getBundleIntent(context, "rule-present-simple"))
        val banner = rule.findViewById<ViewGroup>(R.id.bannerContainer)
        // The banner is shown before the purchase, so its removal below is caused by the purchase.
        assertEquals(1, banner.childCount)

        val screen = launch<SubscriptionActivity>()
        screen.findViewById<View>(R.id.buttonAnnualSubscription).performClick()
        BillingStore.queuePurchase()
        screen.findViewById<View>(R.id.buttonContinue).performClick()
        idle()
        val purchase = BillingStore.getPurchases().single()
        assertEquals("yearprosubscription", purchase.sku)
        assertEquals(listOf(NotificationCenter.didSuccessSubscription), heard)
        assertTrue(screen.isFinishing)
        // The banner of the rule screen that is already open is removed, not just hidden in later
        // screens.
        assertEquals(0, banner.childCount)
        rule.onBackPressed()
        idle()
        assertFalse(interstitialShownIn("RuleActivity"))

        // The acknowledgement waits for the advertising id, looked up off the main thread.
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling each round so the acknowledgement answer posted to the main
        // looper can run.
        while (BillingStore.getAcknowledgements().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        val acknowledgement = BillingStore.getAcknowledgements().single()
        assertEquals(purchase.purchaseToken, acknowledgement.purchaseToken)
        // The developer payload is JSON carrying the analytics device id.
        assertEquals(Amplitude.getInstance().deviceId, JSONObject(acknowledgement.developerPayload).getString("deviceId"))
        // getPurchases copies the list but not the Purchase objects, so the acknowledged flag
        // shows on the same instance read earlier.
        assertTrue(purchase.isAcknowledged)
        val later = launch<RuleActivity>(RuleActivity.getBundleIntent(context, "rule-present-simple"))
        assertEquals(0, later.findViewById<ViewGroup>(R.id.bannerContainer).childCount)

        // Cleared so that only the second flow's result is compared.
        heard.clear()
        val again = launch<SubscriptionActivity>()
        again.findViewById<View>(R.id.buttonAnnualSubscription).performClick()
        again.findViewById<View>(R.id.buttonContinue).performClick()
        idle()
        assertEquals(listOf(NotificationCenter.didAlreadyOwned), heard)
        assertEquals(1, BillingStore.getPurchases().size)
    }

    @Test
    fun purchaseUpdatesWithoutPurchaseReportCancel() {
        val context = LearnApplication.applicationContext
        // Built directly, so its listener method can be called without any screen.
        val client = PayrollClient(context, AdvertisingRepository(context), GAIDRepository(context))
        client.onPurchasesUpdated(null, null)
        listOf(BillingResponseCode.OK, BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.DEVELOPER_ERROR, 6)
            .forEach { client.onPurchasesUpdated(result(it), null) }
        // Five calls, one with a null result and four with the codes above, each report one
        // cancel, even the OK with no purchases.
        assertEquals(List(5) { NotificationCenter.didUserCancelSubscription }, heard)
        assertFalse(client.isSubscribed)
    }

    /**
     * An interstitial counts as shown when a MoPub-tagged log line starts with "interstitial" and
     * ends with the activity's name.
     */
    private fun interstitialShownIn(activity: String) =
        ShadowLog.getLogsForTag("MoPub").any { it.msg.startsWith("interstitial") && it.msg.endsWith("shown in $activity") }

    /** The stand-in's BillingResult has no public constructor; the library builds it for the app. */
    private fun result(code: Int): BillingResult =
        BillingResult::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType).apply { isAccessible = true }.newInstance(code)
}
