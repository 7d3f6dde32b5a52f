/*
 * Dagger members injector that sets the payrollClient field on an already built
 * RuleTestViewModelFactory. It holds one provider; injectMembers fetches a client from it each
 * time and passes it to the static setter that writes the field.
 */
package com.learn.english.daily.phrase.ui.ruletest;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RuleTestViewModelFactory_MembersInjector
    implements MembersInjector<RuleTestViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public RuleTestViewModelFactory_MembersInjector(Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<RuleTestViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    // Equivalent to the constructor; the provider is not queried here.
    return new RuleTestViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(RuleTestViewModelFactory instance) {
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(RuleTestViewModelFactory instance,
      PayrollClient payrollClient) {
    // The field must be non-private for this direct write.
    instance.payrollClient = payrollClient;
  }
}
