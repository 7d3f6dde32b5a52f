/*
 * Dagger members injector that fills the payrollClient field of a RuleViewModelFactory. The stored
 * provider is asked for a PayrollClient on each injectMembers call, and the static setter performs
 * the assignment.
 */
package com.learn.english.daily.phrase.ui.rule;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RuleViewModelFactory_MembersInjector
    implements MembersInjector<RuleViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public RuleViewModelFactory_MembersInjector(Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<RuleViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    return new RuleViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(RuleViewModelFactory instance) {
    // A new get per call; reuse of one client depends on the binding's scope.
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(RuleViewModelFactory instance,
      PayrollClient payrollClient) {
    // Requires a non-private field since it is written directly.
    instance.payrollClient = payrollClient;
  }
}
