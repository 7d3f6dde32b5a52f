/*
 * Builds one object graph from a LearnModule and fills the injected fields of the application, the
 * broadcast receiver and each view-model factory. initialize wraps every module factory in
 * DoubleCheck, so each of the four objects is created at most once per component and then shared.
 * The payroll client is built from the shared context, advertising repository and GAID repository.
 * Every inject method hands over the payroll client except the one for LearnApplication, which
 * hands over the advertising repository. The module must be set on the Builder before build, and
 * providers are only invoked when an inject call first needs them.
 */
package com.learn.english.daily.phrase.dependencies;

import android.content.Context;

import com.learn.english.daily.phrase.LearnApplication;
import com.learn.english.daily.phrase.LearnApplication_MembersInjector;
import com.learn.english.daily.phrase.reminder.RegistrableBroadcast;
import com.learn.english.daily.phrase.reminder.RegistrableBroadcast_MembersInjector;
import com.learn.english.daily.phrase.repository.AdvertisingRepository;
import com.learn.english.daily.phrase.repository.GAIDRepository;
import com.learn.english.daily.phrase.repository.payroll.PayrollClient;
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingViewModelFactory;
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory;
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseViewModelFactory;
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnViewModelFactory;
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareViewModelFactory;
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.redirectwelcome.RedirectWelcomeViewModelFactory;
import com.learn.english.daily.phrase.ui.redirectwelcome.RedirectWelcomeViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.rule.RuleViewModelFactory;
import com.learn.english.daily.phrase.ui.rule.RuleViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.ruletest.RuleTestViewModelFactory;
import com.learn.english.daily.phrase.ui.ruletest.RuleTestViewModelFactory_MembersInjector;
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivityViewModelFactory;
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivityViewModelFactory_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLearnComponent implements LearnComponent {
  /**
   * These fields hold memoizing wrappers. Because the factories below share them, the payroll
   * client receives the same Context instance the two repositories were built with.
   */
  private Provider<Context> providesContextProvider;

  private Provider<AdvertisingRepository> providesAdvertisingRepositoryProvider;

  private Provider<GAIDRepository> providesGAIDRepositoryProvider;

  private Provider<PayrollClient> providesPayrollClientProvider;

  private DaggerLearnComponent(LearnModule learnModuleParam) {
    initialize(learnModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call captures the provider reference it is given, so the
   * context provider must be assigned before the two repository providers, and those before the
   * payroll client provider. Assigning them in another order would capture a still-null field.
   */
  private void initialize(final LearnModule learnModuleParam) {
    this.providesContextProvider =
        DoubleCheck.provider(LearnModule_ProvidesContextFactory.create(learnModuleParam));
    this.providesAdvertisingRepositoryProvider =
        DoubleCheck.provider(
            LearnModule_ProvidesAdvertisingRepositoryFactory.create(
                learnModuleParam, providesContextProvider));
    this.providesGAIDRepositoryProvider =
        DoubleCheck.provider(
            LearnModule_ProvidesGAIDRepositoryFactory.create(
                learnModuleParam, providesContextProvider));
    // The payroll factory gets the cached providers rather than new factories. Its first get
    // reuses the single context, advertising repository and GAID repository, creating any of them
    // that do not exist yet.
    this.providesPayrollClientProvider =
        DoubleCheck.provider(
            LearnModule_ProvidesPayrollClientFactory.create(
                learnModuleParam,
                providesContextProvider,
                providesAdvertisingRepositoryProvider,
                providesGAIDRepositoryProvider));
  }

  /**
   * Each inject overload dispatches on the argument's static type to a private helper. The helper
   * returns the instance, but these public methods discard it.
   */
  @Override
  public void inject(MainActivityViewModelFactory mainActivityViewModelFactory) {
    injectMainActivityViewModelFactory(mainActivityViewModelFactory);
  }

  @Override
  public void inject(LearnApplication learnApplication) {
    injectLearnApplication(learnApplication);
  }

  @Override
  public void inject(OnboardingViewModelFactory onboardingViewModelFactory) {
    injectOnboardingViewModelFactory(onboardingViewModelFactory);
  }

  @Override
  public void inject(PhraseLearnViewModelFactory phraseLearnViewModelFactory) {
    injectPhraseLearnViewModelFactory(phraseLearnViewModelFactory);
  }

  @Override
  public void inject(RegistrableBroadcast registrableBroadcast) {
    injectRegistrableBroadcast(registrableBroadcast);
  }

  @Override
  public void inject(PhrasePrepareViewModelFactory phrasePrepareViewModelFactory) {
    injectPhrasePrepareViewModelFactory(phrasePrepareViewModelFactory);
  }

  @Override
  public void inject(RedirectWelcomeViewModelFactory redirectWelcomeViewModelFactory) {
    injectRedirectWelcomeViewModelFactory(redirectWelcomeViewModelFactory);
  }

  @Override
  public void inject(RuleTestViewModelFactory ruleTestViewModelFactory) {
    injectRuleTestViewModelFactory(ruleTestViewModelFactory);
  }

  @Override
  public void inject(PhraseCourseViewModelFactory phraseCourseViewModelFactory) {
    injectPhraseCourseViewModelFactory(phraseCourseViewModelFactory);
  }

  @Override
  public void inject(SubscriptionActivityViewModelFactory subscriptionActivityViewModelFactory) {
    injectSubscriptionActivityViewModelFactory(subscriptionActivityViewModelFactory);
  }

  @Override
  public void inject(RuleViewModelFactory ruleViewModelFactory) {
    injectRuleViewModelFactory(ruleViewModelFactory);
  }

  private MainActivityViewModelFactory injectMainActivityViewModelFactory(
      MainActivityViewModelFactory instance) {
    // The first injection of any payroll-client type builds the client. Every later injection,
    // whatever its target type, receives that same object.
    MainActivityViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private LearnApplication injectLearnApplication(LearnApplication instance) {
    // LearnApplication gets only the advertising repository. Fetching it creates the context if
    // needed but does not build the GAID repository or the payroll client.
    LearnApplication_MembersInjector.injectAdvertisingRepository(
        instance, providesAdvertisingRepositoryProvider.get());
    return instance;
  }

  private OnboardingViewModelFactory injectOnboardingViewModelFactory(
      OnboardingViewModelFactory instance) {
    OnboardingViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private PhraseLearnViewModelFactory injectPhraseLearnViewModelFactory(
      PhraseLearnViewModelFactory instance) {
    PhraseLearnViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private RegistrableBroadcast injectRegistrableBroadcast(RegistrableBroadcast instance) {
    // The broadcast receiver is given the same payroll client instance as the view-model
    // factories.
    RegistrableBroadcast_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private PhrasePrepareViewModelFactory injectPhrasePrepareViewModelFactory(
      PhrasePrepareViewModelFactory instance) {
    PhrasePrepareViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private RedirectWelcomeViewModelFactory injectRedirectWelcomeViewModelFactory(
      RedirectWelcomeViewModelFactory instance) {
    RedirectWelcomeViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private RuleTestViewModelFactory injectRuleTestViewModelFactory(
      RuleTestViewModelFactory instance) {
    RuleTestViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private PhraseCourseViewModelFactory injectPhraseCourseViewModelFactory(
      PhraseCourseViewModelFactory instance) {
    PhraseCourseViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private SubscriptionActivityViewModelFactory injectSubscriptionActivityViewModelFactory(
      SubscriptionActivityViewModelFactory instance) {
    SubscriptionActivityViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  private RuleViewModelFactory injectRuleViewModelFactory(RuleViewModelFactory instance) {
    RuleViewModelFactory_MembersInjector.injectPayrollClient(
        instance, providesPayrollClientProvider.get());
    return instance;
  }

  /**
   * Collects the one required module. build fails through checkBuilderRequirement if learnModule
   * was never set.
   */
  public static final class Builder {
    private LearnModule learnModule;

    private Builder() {}

    public Builder learnModule(LearnModule learnModule) {
      // Rejects null at the moment it is set, so a null module fails here rather than later in
      // build.
      this.learnModule = Preconditions.checkNotNull(learnModule);
      return this;
    }

    public LearnComponent build() {
      Preconditions.checkBuilderRequirement(learnModule, LearnModule.class);
      return new DaggerLearnComponent(learnModule);
    }
  }
}
