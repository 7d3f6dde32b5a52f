/*
 * Adapts the module's advertising-repository method to a Provider. get first asks the context
 * provider for a Context, then calls the module with it. A null result is rejected with a
 * NullPointerException carrying the message shown.
 */
package com.learn.english.daily.phrase.dependencies;

import android.content.Context;

import com.learn.english.daily.phrase.repository.AdvertisingRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LearnModule_ProvidesAdvertisingRepositoryFactory
    implements Factory<AdvertisingRepository> {
  private final LearnModule module;

  private final Provider<Context> contextProvider;

  public LearnModule_ProvidesAdvertisingRepositoryFactory(
      LearnModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdvertisingRepository get() {
    // Nothing is cached here: each get calls the module again. Sharing comes only from the
    // DoubleCheck wrapper the component puts around this factory.
    return providesAdvertisingRepository(module, contextProvider.get());
  }

  public static LearnModule_ProvidesAdvertisingRepositoryFactory create(
      LearnModule module, Provider<Context> contextProvider) {
    return new LearnModule_ProvidesAdvertisingRepositoryFactory(module, contextProvider);
  }

  public static AdvertisingRepository providesAdvertisingRepository(
      LearnModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesAdvertisingRepository(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
