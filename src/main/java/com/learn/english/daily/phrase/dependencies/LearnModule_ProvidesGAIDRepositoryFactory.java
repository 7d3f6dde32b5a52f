/*
 * Adapts the module's GAID-repository method to a Provider. It fetches a Context from the given
 * provider, passes it to the module, and throws NullPointerException with the message shown if the
 * module returns null.
 */
package com.learn.english.daily.phrase.dependencies;

import android.content.Context;

import com.learn.english.daily.phrase.repository.GAIDRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LearnModule_ProvidesGAIDRepositoryFactory implements Factory<GAIDRepository> {
  private final LearnModule module;

  private final Provider<Context> contextProvider;

  public LearnModule_ProvidesGAIDRepositoryFactory(
      LearnModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GAIDRepository get() {
    // The context is fetched before the module call at each get. A failure in the context provider
    // stops the repository from being built, and no result is kept between calls.
    return providesGAIDRepository(module, contextProvider.get());
  }

  public static LearnModule_ProvidesGAIDRepositoryFactory create(
      LearnModule module, Provider<Context> contextProvider) {
    return new LearnModule_ProvidesGAIDRepositoryFactory(module, contextProvider);
  }

  public static GAIDRepository providesGAIDRepository(LearnModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesGAIDRepository(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
