/*
 * Adds nothing of its own and relies on SubscriptionViewModel, built with the given PayrollClient.
 */
package com.learn.english.daily.phrase.ui.phraselearn

import com.learn.english.daily.phrase.repository.payroll.PayrollClient
import com.learn.english.daily.phrase.util.SubscriptionViewModel

class PhraseLearnViewModel (payrollClient: PayrollClient) : SubscriptionViewModel(payrollClient) {
}
