/*
 * Builds RedirectWelcomeViewModel instances for ViewModelProvider. Each create call first fills
 * payrollClient through the application's dependency component, then passes it to the new model's
 * constructor.
 */
package com.learn.english.daily.phrase.ui.redirectwelcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import javax.inject.Inject

class RedirectWelcomeViewModelFactory : ViewModelProvider.Factory {

    @Inject
    lateinit var payrollClient: PayrollClient

    /**
     * Injection happens inside create and not at construction, so payrollClient is set before the
     * check below reads it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        (LearnApplication.applicationContext as LearnApplication).appComponent.inject(this)

        if (modelClass.isAssignableFrom(RedirectWelcomeViewModel::class.java)) {
            return RedirectWelcomeViewModel(payrollClient) as T
        }

        TODO("Not yet implemented")
    }
}
