/*
 * Builds SubscriptionActivityViewModel for SubscriptionActivity, filling payrollClient by field
 * injection from the application's appComponent each time create runs.
 */
package com.learn.english.daily.phrase.ui.subscription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import javax.inject.Inject

class SubscriptionActivityViewModelFactory : ViewModelProvider.Factory {

    @Inject
    lateinit var payrollClient: PayrollClient

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        (LearnApplication.applicationContext as LearnApplication).appComponent.inject(this)
        return when {
            modelClass.isAssignableFrom(SubscriptionActivityViewModel::class.java) -> SubscriptionActivityViewModel(payrollClient) as T
            else -> TODO()
        }
    }
}
