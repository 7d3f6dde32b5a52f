/*
 * Declares the Dagger object graph for the app, built from LearnModule and scoped with @Singleton.
 * Dagger generates the implementation. Each inject method fills the @Inject members of the object
 * passed in, such as the application, a broadcast receiver or one of the screen view model
 * factories. Every target injected through the same component instance receives the same singleton
 * providers.
 */
package com.learn.english.daily.phrase.dependencies

import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.reminder.RegistrableBroadcast
import com.learn.english.daily.phrase.ui.fragment.landing.OnboardingViewModelFactory
import com.learn.english.daily.phrase.ui.main.MainActivityViewModelFactory
import com.learn.english.daily.phrase.ui.phrasecourse.PhraseCourseViewModelFactory
import com.learn.english.daily.phrase.ui.phraselearn.PhraseLearnViewModelFactory
import com.learn.english.daily.phrase.ui.phraseprepare.PhrasePrepareViewModelFactory
import com.learn.english.daily.phrase.ui.redirectwelcome.RedirectWelcomeViewModelFactory
import com.learn.english.daily.phrase.ui.rule.RuleViewModelFactory
import com.learn.english.daily.phrase.ui.ruletest.RuleTestViewModelFactory
import com.learn.english.daily.phrase.ui.subscription.SubscriptionActivityViewModelFactory

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [LearnModule::class])
interface LearnComponent {
    /**
     * Member injection is resolved by the declared parameter type, so each new injection target
     * needs its own overload here.
     */
    fun inject(learnApplication: LearnApplication)
    fun inject(registrableBroadcast: RegistrableBroadcast)
    fun inject(onboardingViewModelFactory: OnboardingViewModelFactory)
    fun inject(mainActivityViewModelFactory: MainActivityViewModelFactory)
    fun inject(phraseCourseViewModelFactory: PhraseCourseViewModelFactory)
    fun inject(phraseLearnViewModelFactory: PhraseLearnViewModelFactory)
    fun inject(phrasePrepareViewModelFactory: PhrasePrepareViewModelFactory)
    fun inject(redirectWelcomeViewModelFactory: RedirectWelcomeViewModelFactory)
    fun inject(ruleViewModelFactory: RuleViewModelFactory)
    fun inject(ruleTestViewModelFactory: RuleTestViewModelFactory)
    fun inject(subscriptionActivityViewModelFactory: SubscriptionActivityViewModelFactory)
}
