/*
 * Realm-stored rule keyed by uuid, with its text, level and paid flag, owning a list of rule
 * tasks.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RuleRealm : RealmObject() {
    @PrimaryKey
    var uuid = ""
    var name = ""
    var rule = ""
    var level = ""
    var isPaid = false
    var tasks: RealmList<RuleTaskRealm> = RealmList()
}
