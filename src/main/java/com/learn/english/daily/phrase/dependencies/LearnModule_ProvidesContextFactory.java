/*
 * Supplies the module's Context on each get through a static helper that throws
 * NullPointerException if the module returns null.
 */
package com.learn.english.daily.phrase.dependencies;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LearnModule_ProvidesContextFactory implements Factory<Context> {
  private final LearnModule module;

  public LearnModule_ProvidesContextFactory(LearnModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static LearnModule_ProvidesContextFactory create(LearnModule module) {
    return new LearnModule_ProvidesContextFactory(module);
  }

  /**
   * Each call reaches the module anew; only the component's DoubleCheck wrapper keeps one result.
   */
  public static Context providesContext(LearnModule instance) {
    return Preconditions.checkNotNull(
        instance.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
