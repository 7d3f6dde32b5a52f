/*
 * Dagger members injector that assigns a PayrollClient to the payrollClient field of a
 * MainActivityViewModelFactory. It holds one provider, and injectMembers fetches a client from it
 * on each call before handing it to the static setter that performs the assignment.
 */
package com.learn.english.daily.phrase.ui.main;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityViewModelFactory_MembersInjector
    implements MembersInjector<MainActivityViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public MainActivityViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<MainActivityViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    // Same as calling the constructor; the provider is not touched until injectMembers runs.
    return new MainActivityViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(MainActivityViewModelFactory instance) {
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(MainActivityViewModelFactory instance,
      PayrollClient payrollClient) {
    // Plain field assignment, so the field cannot be private.
    instance.payrollClient = payrollClient;
  }
}
