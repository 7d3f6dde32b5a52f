/*
 * Creates RuleViewModel instances, filling payrollClient by field injection from the application
 * component each time create runs.
 */
package com.learn.english.daily.phrase.ui.rule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient

import javax.inject.Inject

class RuleViewModelFactory : ViewModelProvider.Factory {

    @Inject
    lateinit var payrollClient: PayrollClient

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        (LearnApplication.applicationContext as LearnApplication).appComponent.inject(this)

        // Only classes assignable from RuleViewModel, such as RuleViewModel itself, are accepted.
        return modelClass.takeIf {
            it.isAssignableFrom(RuleViewModel::class.java)
        }?.let {
            @Suppress("UNCHECKED_CAST")
            RuleViewModel(payrollClient) as T
        } ?: TODO()
    }

}
