/*
 * Bundles four nullable identifiers into one immutable data value.
 */
package com.learn.english.daily.phrase.repository.payroll

data class PurchasePayloadDto(
    val deviceId: String?,
    val userId: String?,
    val appsFlyerId: String?,
    val advertisingId: String?
)
