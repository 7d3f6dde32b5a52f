/*
 * Builds OnboardingViewModel with a PayrollClient taken from the application's Dagger component
 * when create runs. LearnApplication.onCreate must therefore have built appComponent before the
 * first create.
 */
package com.learn.english.daily.phrase.ui.fragment.landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import javax.inject.Inject

class OnboardingViewModelFactory : ViewModelProvider.Factory {

    @Inject
    lateinit var payrollClient: PayrollClient

    /**
     * payrollClient is injected here on every create call, so reading it before create throws
     * UninitializedPropertyAccessException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        (LearnApplication.applicationContext as LearnApplication).appComponent.inject(this)

        if (modelClass.isAssignableFrom(OnboardingViewModel::class.java)) {
            // The unchecked cast holds because the check above matched OnboardingViewModel or one
            // of its supertypes.
            return OnboardingViewModel(payrollClient) as T
        }

        TODO("Not yet implemented")
    }
}
