/*
 * Creates MainActivityViewModel for viewModels, first filling its PayrollClient field from the
 * application's component on each create call.
 */
package com.learn.english.daily.phrase.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import javax.inject.Inject

class MainActivityViewModelFactory : ViewModelProvider.Factory {
    @Inject
    lateinit var payrollClient: PayrollClient

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        (LearnApplication.applicationContext as LearnApplication).appComponent.inject(this)

        // Injection has already run on this call, so payrollClient is set before it is passed to
        // the view model.
        return if (modelClass.isAssignableFrom(MainActivityViewModel::class.java)) {
            MainActivityViewModel(payrollClient) as T
        } else {
            TODO("Not yet implemented")
        }
    }
}
