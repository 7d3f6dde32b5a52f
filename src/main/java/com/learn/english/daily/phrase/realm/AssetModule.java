/*
 * Declares a Realm schema module made of the five listed model classes.
 */
package com.learn.english.daily.phrase.realm;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {PhraseCourseRealm.class, PhraseRealm.class, PhraseTopicRealm.class, RuleRealm.class, RuleTaskRealm.class})
public class AssetModule {
}
