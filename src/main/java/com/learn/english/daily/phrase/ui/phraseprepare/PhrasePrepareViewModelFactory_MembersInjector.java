/*
 * Dagger members injector that sets payrollClient on a PhrasePrepareViewModelFactory after
 * construction. It keeps one provider, and injectMembers fetches a PayrollClient from it each time
 * before delegating to the static setter that writes the field.
 */
package com.learn.english.daily.phrase.ui.phraseprepare;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhrasePrepareViewModelFactory_MembersInjector
    implements MembersInjector<PhrasePrepareViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public PhrasePrepareViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<PhrasePrepareViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    return new PhrasePrepareViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(PhrasePrepareViewModelFactory instance) {
    // Whether repeated calls share a client is decided by the provider's binding scope.
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(PhrasePrepareViewModelFactory instance,
      PayrollClient payrollClient) {
    // The field must be non-private for this assignment.
    instance.payrollClient = payrollClient;
  }
}
