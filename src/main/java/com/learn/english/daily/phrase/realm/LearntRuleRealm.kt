/*
 * Marks a rule as learnt, keyed by rule uuid, with the time setLearntRule last touched it.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class LearntRuleRealm : RealmObject() {
    @PrimaryKey
    var uuid = ""
    var date = Date()
}
