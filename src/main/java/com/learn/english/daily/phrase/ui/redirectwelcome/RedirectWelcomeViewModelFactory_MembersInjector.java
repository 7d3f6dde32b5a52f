/*
 * Dagger members injector for RedirectWelcomeViewModelFactory that assigns its payrollClient
 * field. The constructor stores the provider only; injectMembers asks it for a client on every
 * call and forwards it to the static setter, which can also be used directly when a client is
 * already at hand.
 */
package com.learn.english.daily.phrase.ui.redirectwelcome;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RedirectWelcomeViewModelFactory_MembersInjector
    implements MembersInjector<RedirectWelcomeViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public RedirectWelcomeViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<RedirectWelcomeViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    // Same as the constructor; the provider stays unqueried until injection.
    return new RedirectWelcomeViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(RedirectWelcomeViewModelFactory instance) {
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(RedirectWelcomeViewModelFactory instance,
      PayrollClient payrollClient) {
    // A direct write, so the field cannot be private.
    instance.payrollClient = payrollClient;
  }
}
