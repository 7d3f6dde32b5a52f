/*
 * Wraps the Play Billing client to track whether the user holds a subscription listed in
 * ARRAY_SUBSCRIPTIONS, load those products' details, start purchase flows and acknowledge
 * completed purchases. Construction starts the billing connection. On successful setup, the
 * purchase cache is read into mementoSubscriptionStatus and statusSubject emits true, which
 * releases status, subscriptionsDetails and canShowAdvertisement, all of which wait for that
 * value. If setup fails or the service disconnects, statusSubject completes, so any later
 * subscription to those Singles ends in an error, even after an earlier true. Purchase results
 * arrive in onPurchasesUpdated and are reported as NotificationCenter events.
 */
package com.learn.english.daily.phrase.repository.payroll

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.amplitude.api.Amplitude
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.core.ApplicationHelper.ARRAY_SUBSCRIPTIONS
import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.StatisticsManager
import com.learn.english.daily.phrase.repository.AdvertisingRepository
import com.learn.english.daily.phrase.repository.GAIDRepository

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject

class PayrollClient(
    private val context: Context,
    private val advertisingRepository: AdvertisingRepository,
    private val gaidRepository: GAIDRepository
) : PurchasesUpdatedListener, PayrollInterface {

    /**
     * Passing this as the listener routes every purchase result to onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this).build()

    /**
     * Starts false and receives true at most once, after a successful setup; the getters filter on
     * true so they wait for a connected client.
     */
    private val statusSubject = BehaviorSubject.createDefault(false)
    override val isSubscribed: Boolean
        get() {
            return mementoSubscriptionStatus
        }
    /**
     * Reads mementoSubscriptionStatus at the moment the connection is ready, not at subscription
     * time; fails with NoSuchElementException if the subject completes without a true.
     */
    override val status: Single<Boolean>
        get() {
            return statusSubject.filter { it }
                .take(1)
                .map { mementoSubscriptionStatus }
                .singleOrError()
        }
    /**
     * Returns the cached details when complete; otherwise it queries the billing service on the
     * main thread once the client is connected.
     */
    val subscriptionsDetails: Single<List<SkuDetails>>
        get() {
            return statusSubject
                .filter { it }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapSingle {
                    return@flatMapSingle Single.create { emitter: SingleEmitter<List<SkuDetails>> ->

                        if (skuDetailsArray.size == ARRAY_SUBSCRIPTIONS.size) {
                            emitter.onSuccess(skuDetailsArray)
                            return@create
                        }

                        val params = SkuDetailsParams
                            .newBuilder()
                            .setSkusList(ARRAY_SUBSCRIPTIONS)
                            .setType(BillingClient.SkuType.SUBS)
                            .build()
                        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                            if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                                // Only SKUs not yet cached are added, so repeated queries do not
                                // duplicate entries; the emitter receives the freshly returned
                                // list, not the cache.
                                skuDetailsList.forEach { details ->
                                    val isStored = skuDetailsArray.firstOrNull { it.sku == details.sku }
                                    if (isStored == null) {
                                        skuDetailsArray.add(details)
                                    }
                                }

                                emitter.onSuccess(skuDetailsList)
                            } else {
                                // Skipping onError after disposal keeps RxJava from sending an
                                // undeliverable error to its global handler.
                                if (!emitter.isDisposed) {
                                    emitter.onError(IllegalStateException("Error - ${billingResult.responseCode}"))
                                }
                            }
                        }
                    }
                }.singleOrError()
        }

    private var mementoSubscriptionStatus: Boolean = false
    private val skuDetailsArray = mutableListOf<SkuDetails>()
    private val disposable = CompositeDisposable()

    init {
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
                // Completing the subject makes pending and future waits on it fail instead of
                // hanging.
                statusSubject.onComplete()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Runs before onNext(true) so subscribers woken by the emission read the
                    // refreshed status.
                    renewStatus()
                    statusSubject.onNext(true)
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didPayrollClientConfigure)
                } else {
                    statusSubject.onComplete()
                }
            }
        })
    }

    private fun renewStatus() {
        // Reads the locally cached subscription purchases synchronously; pending purchases are
        // filtered out next.
        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

        val completedPurchases = purchasesResult.purchasesList?.filter { isPurchased(it) }

        val activeSubscriptions =
            completedPurchases?.map { it.sku } ?: mutableListOf<String>()

        // Acknowledgement is asynchronous and does not delay the status computation below.
        completedPurchases?.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                acknowledge(purchase)
            }
        }

        // Result is true if any purchased SKU is configured; for example, purchased [a, b] with
        // only b in ARRAY_SUBSCRIPTIONS gives true.
        var isSubscribed = false
        if (activeSubscriptions.isNotEmpty()) {
            activeSubscriptions.forEach {
                if (ARRAY_SUBSCRIPTIONS.contains(it)) {
                    isSubscribed = true
                    return@forEach
                }
            }
        }
        mementoSubscriptionStatus = isSubscribed
    }

    /**
     * Emits false for subscribers; otherwise it waits until advertisingRepository.statusSubject
     * emits true and passes that true on.
     */
    fun canShowAdvertisement(): Single<Boolean> {
        return statusSubject
            .filter { it }
            .take(1)
            .flatMap {
                if (mementoSubscriptionStatus)
                    return@flatMap Observable.just(false)
                else {
                    return@flatMap advertisingRepository.statusSubject.filter { it }.take(1)
                }
            }
            .singleOrError()
    }

    /**
     * A non-OK launch result is reported as a cancellation; the outcome of a launched flow arrives
     * later in onPurchasesUpdated.
     */
    fun launchSubscriptionFlow(activity: AppCompatActivity, sku: SkuDetails) {
        val billingParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build()

        val billingResult = billingClient.launchBillingFlow(activity, billingParams)

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
        }
    }

    /**
     * Sets the flag locally without querying billing; renewStatus or onPurchasesUpdated can
     * overwrite it later.
     */
    fun makeContract() {
        mementoSubscriptionStatus = true

        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didSuccessSubscription)
    }

    private fun isPurchased(purchase: Purchase): Boolean {
        return purchase.purchaseState == Purchase.PurchaseState.PURCHASED
    }

    private fun acknowledge(purchase: Purchase) {
        // If the GAID lookup fails, the purchase is still acknowledged, with a null advertising
        // id.
        disposable += gaidRepository.getGAID()
            .subscribe({
                acknowledgeInternal(purchase, it.id)
            }, {
                acknowledgeInternal(purchase, null)
            })
    }

    private fun acknowledgeInternal(purchase: Purchase, gaid: String?) {
        // The developer payload is a JSON object of analytics and advertising identifiers built at
        // acknowledgement time.
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams
                .newBuilder().setDeveloperPayload(
                    Gson().toJson(
                        PurchasePayloadDto(
                            deviceId = Amplitude.getInstance().deviceId,
                            userId = Amplitude.getInstance().userId,
                            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context),
                            advertisingId = gaid
                        )
                    )
                )
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        ) { /* acknowledgement result is ignored */ }
    }

    /**
     * A missing result is treated as a cancellation.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        val responseCode = (billingResult?.responseCode)

        if (responseCode == null) {
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
            return
        }

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
                    return
                }

                // The status is recomputed from this update alone, so an update without a
                // purchased configured SKU sets it to false.
                val skuPurchases = purchases?.filter { isPurchased(it) }?.map { it.sku }
                mementoSubscriptionStatus = skuPurchases?.any {
                    ARRAY_SUBSCRIPTIONS.contains(it)
                } ?: false

                purchases?.forEach { purchase ->
                    if (isPurchased(purchase) && !purchase.isAcknowledged) {
                        acknowledge(purchase)
                    }
                    // Tracked for every purchase in the list, including ones that are not yet
                    // purchased.
                    AppsFlyerLib.getInstance().trackEvent(
                        LearnApplication.applicationContext,
                        "App: Free trial Started",
                        mapOf(
                            "sku" to purchase.sku
                        )
                    )
                }

                val skuPurchase = skuPurchases?.firstOrNull {
                    ARRAY_SUBSCRIPTIONS.contains(it)
                }

                // Amplitude and statistics are recorded once per update, for the first purchased
                // configured SKU only.
                if (skuPurchase != null) {
                    Amplitude.getInstance()
                        .logEvent("App: Free trial Started")

                    StatisticsManager.submitSubscription(skuPurchase)
                }

                // Posted for any OK result with a non-null list, even when no configured SKU was
                // purchased.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didSuccessSubscription)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Owned items get their own event rather than being reported as a cancellation.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didAlreadyOwned)
            }
            else -> {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserCancelSubscription)
            }
        }
    }
}
