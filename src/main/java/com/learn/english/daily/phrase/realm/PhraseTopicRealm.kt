/*
 * Realm-stored topic keyed by uuid, with a level and paid flag, grouping phrase courses.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PhraseTopicRealm: RealmObject() {
    @PrimaryKey
    var uuid = ""
    var topic = ""
    var level = ""
    var isPaid = false
    var courses = RealmList<PhraseCourseRealm>()
}
