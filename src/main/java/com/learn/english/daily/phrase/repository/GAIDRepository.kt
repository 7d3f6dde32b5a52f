/*
 * Looks up the device's Google advertising ID and wraps it in a Single that only ever succeeds.
 * Any failure is recorded to Crashlytics and yields a GAIDResponse whose id is null.
 */
package com.learn.english.daily.phrase.repository

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GAIDRepository(private val context: Context) {

  data class GAIDResponse(val id: String?)

  fun getGAID(): Single<GAIDResponse>
  = Single.create<GAIDResponse>
  { singleEmitter ->
    var idInfo: AdvertisingIdClient.Info? = null
    var gaid: String? = null

    try { //getting ID
      // This lookup blocks. If it throws, idInfo stays null, so the next step produces a null id.
      idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
    } catch (e: GooglePlayServicesNotAvailableException) {
      FirebaseCrashlytics.getInstance().recordException(e)
    } catch (e: GooglePlayServicesRepairableException) {
      FirebaseCrashlytics.getInstance().recordException(e)
    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().recordException(e)
    }

    try { //getting gaid advertisingId
      gaid = idInfo?.id
    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().recordException(e)
    }

    /**
     * Errors never reach the emitter, so subscribers only see onSuccess.
     */
    singleEmitter.onSuccess(GAIDResponse(gaid))
  }
    .observeOn(AndroidSchedulers.mainThread())
    .subscribeOn(Schedulers.computation())
}
