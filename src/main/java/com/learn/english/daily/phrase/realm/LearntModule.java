/*
 * Declares a Realm schema module made of the two listed model classes.
 */
package com.learn.english.daily.phrase.realm;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {LearntPhraseRealm.class, LearntRuleRealm.class})
public class LearntModule {
}
