/*
 * Dagger members injector for OnboardingViewModelFactory that fills its payrollClient field after
 * the object exists. The constructor only stores the provider; injectMembers pulls a client from
 * it and delegates to the static setter, which callers may also use with a client they already
 * hold.
 */
package com.learn.english.daily.phrase.ui.fragment.landing;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnboardingViewModelFactory_MembersInjector
    implements MembersInjector<OnboardingViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public OnboardingViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<OnboardingViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    return new OnboardingViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(OnboardingViewModelFactory instance) {
    // The provider is queried here, not at construction.
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(OnboardingViewModelFactory instance,
      PayrollClient payrollClient) {
    // The field must be non-private for this write to compile.
    instance.payrollClient = payrollClient;
  }
}
