/*
 * Builds the payroll client by fetching a Context, an AdvertisingRepository and a GAIDRepository
 * from their providers and passing all three to the module. A null result from the module is
 * turned into a NullPointerException with the message shown. Each get repeats the whole call; the
 * component's DoubleCheck wrapper is what makes the client a single shared instance.
 */
package com.learn.english.daily.phrase.dependencies;

import android.content.Context;

import com.learn.english.daily.phrase.repository.AdvertisingRepository;
import com.learn.english.daily.phrase.repository.GAIDRepository;
import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LearnModule_ProvidesPayrollClientFactory implements Factory<PayrollClient> {
  private final LearnModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AdvertisingRepository> advertisingRepositoryProvider;

  private final Provider<GAIDRepository> gaidRepositoryProvider;

  public LearnModule_ProvidesPayrollClientFactory(
      LearnModule module,
      Provider<Context> contextProvider,
      Provider<AdvertisingRepository> advertisingRepositoryProvider,
      Provider<GAIDRepository> gaidRepositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.advertisingRepositoryProvider = advertisingRepositoryProvider;
    this.gaidRepositoryProvider = gaidRepositoryProvider;
  }

  @Override
  public PayrollClient get() {
    // Java evaluates the arguments left to right, so the context is produced first, then the two
    // repositories. With the component's cached providers, both repositories were built with, or
    // now receive, that same cached context.
    return providesPayrollClient(
        module, contextProvider.get(), advertisingRepositoryProvider.get(), gaidRepositoryProvider.get());
  }

  public static LearnModule_ProvidesPayrollClientFactory create(
      LearnModule module,
      Provider<Context> contextProvider,
      Provider<AdvertisingRepository> advertisingRepositoryProvider,
      Provider<GAIDRepository> gaidRepositoryProvider) {
    return new LearnModule_ProvidesPayrollClientFactory(
        module, contextProvider, advertisingRepositoryProvider, gaidRepositoryProvider);
  }

  /**
   * Takes plain values rather than providers, so a caller that already holds the three objects can
   * call it directly. The null check on the module's result still applies.
   */
  public static PayrollClient providesPayrollClient(
      LearnModule instance,
      Context context,
      AdvertisingRepository advertisingRepository, GAIDRepository gaidRepository) {
    return Preconditions.checkNotNull(
        instance.providesPayrollClient(context, advertisingRepository, gaidRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
