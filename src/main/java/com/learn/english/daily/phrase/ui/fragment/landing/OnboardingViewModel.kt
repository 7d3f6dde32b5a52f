package com.learn.english.daily.phrase.ui.fragment.landing

import androidx.lifecycle.MutableLiveData

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

class OnboardingViewModel(payrollClient: PayrollClient) : SubscriptionViewModel(payrollClient) {

    /**
     * True while the subscription page is the current page.
     */
    val showingState: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The plan tapped on the subscription page; null until one is tapped.
     */
    val subscriptionValue: MutableLiveData<OnboardingSubscriptions?> = MutableLiveData(null)

    /**
     * The plans offered on the subscription page, with their skus.
     */
    enum class OnboardingSubscriptions(val sub: String) {
        TRIAL("weekonboarding"), ANNUAL("yearprosubscription")
    }
}
