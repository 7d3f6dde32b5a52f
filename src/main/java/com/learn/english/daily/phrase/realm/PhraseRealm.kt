/*
 * Realm-stored phrase task keyed by uuid, holding a question, the phrase, its translation,
 * transcription and fake strings.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class PhraseRealm : RealmObject() {
    @PrimaryKey
    var uuid: String = ""
    var question: String = ""
    /**
     * Elements of this list must be non-null strings.
     */
    @Required
    var fake: RealmList<String> = RealmList()

    var phrase: String = ""
    var hint: String? = null
    var translation: String = ""
    var transcription: String = ""
}
