/*
 * Dagger members injector that fills the payrollClient field of an existing
 * PhraseLearnViewModelFactory. Only the provider is stored; each injectMembers call obtains a
 * PayrollClient from it and passes it to the static setter, which can also take a client supplied
 * by the caller.
 */
package com.learn.english.daily.phrase.ui.phraselearn;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhraseLearnViewModelFactory_MembersInjector
    implements MembersInjector<PhraseLearnViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public PhraseLearnViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<PhraseLearnViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    // Equivalent to the constructor; nothing is fetched from the provider at this point.
    return new PhraseLearnViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(PhraseLearnViewModelFactory instance) {
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(PhraseLearnViewModelFactory instance,
      PayrollClient payrollClient) {
    // Direct assignment, so the field needs package or wider visibility.
    instance.payrollClient = payrollClient;
  }
}
