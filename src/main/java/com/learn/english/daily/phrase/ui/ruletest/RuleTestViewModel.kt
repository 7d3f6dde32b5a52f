package com.learn.english.daily.phrase.ui.ruletest

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

/**
 * RuleTestViewModel
 */

class RuleTestViewModel(
    payrollClient: PayrollClient
) : SubscriptionViewModel(payrollClient)
