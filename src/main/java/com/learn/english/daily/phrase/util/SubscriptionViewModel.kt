/*
 * Gives UI code access to a PayrollClient by passing through its subscription state, product
 * details, purchase flow and advertisement check. Each Single it returns is both subscribed on and
 * observed on the main thread, so callers can update views from the results.
 */
package com.learn.english.daily.phrase.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

import com.android.billingclient.api.SkuDetails
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.repository.payroll.PayrollInterface

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

open class SubscriptionViewModel(internal val payrollClient: PayrollClient) :
        ViewModel(), PayrollInterface {
    /**
     * Answers synchronously from the client, whereas status delivers its result later through a
     * Single.
     */
    override val isSubscribed: Boolean
        get() = payrollClient.isSubscribed

    /**
     * Each read of this property builds a new chain from the client's status.
     */
    override val status: Single<Boolean>
        get() = payrollClient.status
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())

    fun getSubscriptionsDetails(): Single<List<SkuDetails>> {
        return payrollClient.subscriptionsDetails
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A null skuDetails is ignored, so no purchase flow starts and the caller gets no error.
     */
    fun launchSubscriptionFlow(activityRef: AppCompatActivity, skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            payrollClient.launchSubscriptionFlow(activityRef, skuDetails)
        }
    }

    /**
     * Emits whether advertisements may be shown, as decided by the client, and delivers the result
     * on the main thread.
     */
    fun canShowAdvertisement(): Single<Boolean> {
        return payrollClient.canShowAdvertisement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
    }
}
