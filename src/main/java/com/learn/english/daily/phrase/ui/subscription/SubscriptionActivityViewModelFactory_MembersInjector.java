/*
 * Dagger members injector for SubscriptionActivityViewModelFactory that assigns its payrollClient
 * field after construction. The constructor only keeps the provider; each injectMembers call pulls
 * a PayrollClient from it and hands it to the static setter, which callers can also use with a
 * client they already hold.
 */
package com.learn.english.daily.phrase.ui.subscription;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionActivityViewModelFactory_MembersInjector
    implements MembersInjector<SubscriptionActivityViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public SubscriptionActivityViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<SubscriptionActivityViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    return new SubscriptionActivityViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(SubscriptionActivityViewModelFactory instance) {
    // Each call asks the provider again, so sharing one client depends on the binding's scope.
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(SubscriptionActivityViewModelFactory instance,
      PayrollClient payrollClient) {
    // Direct assignment, so the field cannot be private.
    instance.payrollClient = payrollClient;
  }
}
