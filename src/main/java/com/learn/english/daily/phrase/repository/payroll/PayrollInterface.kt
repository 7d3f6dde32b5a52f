/*
 * Exposes subscription state both as an immediate flag and as an awaitable Single.
 */
package com.learn.english.daily.phrase.repository.payroll

import io.reactivex.Single

interface PayrollInterface {
    val isSubscribed: Boolean
    val status: Single<Boolean>
}
