/*
 * Builds PhraseCourseViewModel for viewModels(). On each create call it first has the application
 * component inject payrollClient, then passes it to the model.
 */
package com.learn.english.daily.phrase.ui.phrasecourse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import javax.inject.Inject

class PhraseCourseViewModelFactory : ViewModelProvider.Factory {

    /**
     * This is lateinit, so reading it before the inject call in create throws.
     */
    @Inject lateinit var payrollClient: PayrollClient

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        (LearnApplication.applicationContext as LearnApplication).appComponent.inject(
            this
        )
        if (modelClass.isAssignableFrom(PhraseCourseViewModel::class.java))
            return PhraseCourseViewModel(payrollClient) as T
        TODO("Not yet implemented")
    }
}
