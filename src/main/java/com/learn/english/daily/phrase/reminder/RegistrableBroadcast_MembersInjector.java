/*
 * Dagger members injector that sets the payrollClient field on a RegistrableBroadcast built
 * elsewhere. The provider is kept from construction, and each injectMembers call asks it for a
 * PayrollClient and passes that to the static setter.
 */
package com.learn.english.daily.phrase.reminder;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrableBroadcast_MembersInjector
    implements MembersInjector<RegistrableBroadcast> {
  private final Provider<PayrollClient> payrollClientProvider;

  public RegistrableBroadcast_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<RegistrableBroadcast> create(
      Provider<PayrollClient> payrollClientProvider) {
    return new RegistrableBroadcast_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(RegistrableBroadcast instance) {
    // get runs on every call, so whether one client is reused depends on the binding's scope.
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(RegistrableBroadcast instance,
      PayrollClient payrollClient) {
    // The direct write requires the field to be non-private.
    instance.payrollClient = payrollClient;
  }
}
