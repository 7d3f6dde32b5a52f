/*
 * Hands an AdvertisingRepository to the running LearnApplication. create wraps a Provider.
 * injectMembers asks that provider for a value on each call and passes it to the static
 * injectAdvertisingRepository. Code that already holds a repository can call
 * injectAdvertisingRepository directly and skip the provider.
 */
package com.learn.english.daily.phrase;

import com.learn.english.daily.phrase.repository.AdvertisingRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the advertisingRepository field of the running LearnApplication. The assignment is direct,
 * so the field must stay non-private and non-final.
 */
public final class LearnApplication_MembersInjector
    implements MembersInjector<LearnApplication> {
  private final Provider<AdvertisingRepository> advertisingRepositoryProvider;

  public LearnApplication_MembersInjector(
      Provider<AdvertisingRepository> advertisingRepositoryProvider) {
    this.advertisingRepositoryProvider = advertisingRepositoryProvider;
  }

  public static MembersInjector<LearnApplication> create(
      Provider<AdvertisingRepository> advertisingRepositoryProvider) {
    return new LearnApplication_MembersInjector(advertisingRepositoryProvider);
  }

  @Override
  public void injectMembers(LearnApplication instance) {
    // The provider is asked again on every call; whether it returns the same object each time
    // depends on how its binding is scoped.
    injectAdvertisingRepository(instance, advertisingRepositoryProvider.get());
  }

  public static void injectAdvertisingRepository(LearnApplication instance,
      AdvertisingRepository advertisingRepository) {
    instance.advertisingRepository = advertisingRepository;
  }
}
