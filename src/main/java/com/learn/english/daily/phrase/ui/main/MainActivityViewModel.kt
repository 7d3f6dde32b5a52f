/*
 * View model for the main screen, adding nothing to SubscriptionViewModel's subscription logic.
 */
package com.learn.english.daily.phrase.ui.main

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

class MainActivityViewModel(payrollClient: PayrollClient) : SubscriptionViewModel(payrollClient)
