/*
 * Realm-stored rule exercise: a question, its answer, fake strings, an optional hint and a
 * translation.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class RuleTaskRealm : RealmObject() {
    @PrimaryKey
    var uuid: String = ""
    var question: String = ""
    /**
     * Elements of this list must be non-null strings.
     */
    @Required
    var fake: RealmList<String> = RealmList()
    var answer: String = ""
    var hint: String? = null
    var translation: String = ""
}
