/*
 * The rule screen's view model: all of its behaviour comes from SubscriptionViewModel, built with
 * the PayrollClient.
 */
package com.learn.english.daily.phrase.ui.rule

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

class RuleViewModel(payrollClient: PayrollClient) : SubscriptionViewModel(payrollClient) {

}
