/*
 * Realm-stored course keyed by uuid, with a short description, a paid flag and its list of phrase
 * tasks.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PhraseCourseRealm : RealmObject() {
    @PrimaryKey
    var uuid: String = ""
    var course: String = ""
    var shortDescription: String = ""
    var isPaid: Boolean = false
    var tasks: RealmList<PhraseRealm> = RealmList()
}
