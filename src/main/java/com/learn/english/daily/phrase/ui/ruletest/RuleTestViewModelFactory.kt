/*
 * Builds RuleTestViewModel instances for a ViewModelProvider, handing each one the PayrollClient
 * that the application's appComponent injects into this factory.
 */
package com.learn.english.daily.phrase.ui.ruletest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import javax.inject.Inject

class RuleTestViewModelFactory : ViewModelProvider.Factory {
    @Inject lateinit var payrollClient: PayrollClient

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Injection runs on every create call, before payrollClient is read, because reading the
        // lateinit field before injection would throw.
        LearnApplication.applicationContext.let {
            it as LearnApplication
            it.appComponent.inject(this)
        }

        if (modelClass.isAssignableFrom(RuleTestViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RuleTestViewModel(
                payrollClient
            ) as T
        }
        TODO("Not yet implemented")
    }
}
