/*
 * Supplies the Context given at construction, plus one shared instance each of the advertising
 * repository, the GAID repository and PayrollClient. Dagger builds PayrollClient from the other
 * two providers.
 */
package com.learn.english.daily.phrase.dependencies

import android.content.Context

import com.learn.english.daily.phrase.repository.AdvertisingRepository
import com.learn.english.daily.phrase.repository.GAIDRepository
import com.learn.english.daily.phrase.repository.payroll.PayrollClient

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class LearnModule(private val context: Context) {
    @Provides
    @Singleton
    fun providesContext(): Context = context

    @Provides
    @Singleton
    fun providesPayrollClient(context: Context, advertisingRepository: AdvertisingRepository, gaidRepository: GAIDRepository) = PayrollClient(context, advertisingRepository, gaidRepository)

    @Provides
    @Singleton
    fun providesAdvertisingRepository(context: Context) = AdvertisingRepository(context)

    @Provides
    @Singleton
    fun providesGAIDRepository(context: Context) = GAIDRepository(context)
}
