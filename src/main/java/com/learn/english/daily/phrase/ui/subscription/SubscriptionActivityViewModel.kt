/*
 * Gives the subscription screen its own view model type, with SubscriptionViewModel's behaviour
 * and the given PayrollClient.
 */
package com.learn.english.daily.phrase.ui.subscription

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

class SubscriptionActivityViewModel(payrollClient: PayrollClient) : SubscriptionViewModel(payrollClient)
