/*
 * A SubscriptionViewModel that adds no members of its own and is built around the given
 * PayrollClient.
 */
package com.learn.english.daily.phrase.ui.redirectwelcome

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

class RedirectWelcomeViewModel(
        payrollClient: PayrollClient
) : SubscriptionViewModel(payrollClient)
