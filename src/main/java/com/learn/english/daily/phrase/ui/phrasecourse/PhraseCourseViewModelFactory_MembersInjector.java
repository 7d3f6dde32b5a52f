/*
 * Dagger members injector for PhraseCourseViewModelFactory that sets its payrollClient field. The
 * provider saved at construction is asked for a client on each injectMembers call, and the static
 * setter does the actual write, so it can also be called directly with a ready client.
 */
package com.learn.english.daily.phrase.ui.phrasecourse;

import com.learn.english.daily.phrase.repository.payroll.PayrollClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhraseCourseViewModelFactory_MembersInjector
    implements MembersInjector<PhraseCourseViewModelFactory> {
  private final Provider<PayrollClient> payrollClientProvider;

  public PhraseCourseViewModelFactory_MembersInjector(
      Provider<PayrollClient> payrollClientProvider) {
    this.payrollClientProvider = payrollClientProvider;
  }

  public static MembersInjector<PhraseCourseViewModelFactory> create(
      Provider<PayrollClient> payrollClientProvider) {
    return new PhraseCourseViewModelFactory_MembersInjector(payrollClientProvider);
  }

  @Override
  public void injectMembers(PhraseCourseViewModelFactory instance) {
    // Each call gets a client anew; sharing one instance depends on the binding's scope.
    injectPayrollClient(instance, payrollClientProvider.get());
  }

  public static void injectPayrollClient(PhraseCourseViewModelFactory instance,
      PayrollClient payrollClient) {
    // Writes the field directly, so it must be non-private.
    instance.payrollClient = payrollClient;
  }
}
