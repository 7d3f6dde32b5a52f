/*
 * Stores one phrase's progress in the learnt realm, keyed by phrase uuid, with one flag per
 * exercise and an overall isLearnt. The creation date orders records in getUnlearntCourse. The
 * FIELD constants are shared by queries, updates and the migration.
 */
package com.learn.english.daily.phrase.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class LearntPhraseRealm : RealmObject() {
    @PrimaryKey
    var uuid = ""
    var date = Date()
    var isAuditionDone = false
    var isBuildWordDone = false
    var isCorrelationDone = false
    var isWordCardsDone = false
    var isWordTranslationDone = false
    var isTranslationWordDone = false
    var isLearnt = false

    /**
     * Sets the named flag and ignores unknown names, then recomputes isLearnt from the six
     * exercise flags. A value passed for FIELD_LEARNT is therefore overwritten. Example: with five
     * flags already true, setting FIELD_AUDITION to true makes isLearnt true.
     */
    fun updateField(field: String, value: Boolean) {
        when (field) {
            FIELD_AUDITION -> isAuditionDone = value
            FIELD_BUILD_WORD -> isBuildWordDone = value
            FIELD_CORRELATION -> isCorrelationDone = value
            FIELD_WORD_CARDS -> isWordCardsDone = value
            FIELD_WORD_TRANSLATION -> isWordTranslationDone = value
            FIELD_TRANSLATION_WORD -> isTranslationWordDone = value
            FIELD_LEARNT -> isLearnt = value
        }

        isLearnt = isAuditionDone && isBuildWordDone && isCorrelationDone && isWordCardsDone && isWordTranslationDone && isTranslationWordDone
    }

    /**
     * These strings are used as Realm column names, so each must equal its property name exactly.
     */
    companion object {
        const val FIELD_UUID = "uuid"
        const val FIELD_AUDITION = "isAuditionDone"
        const val FIELD_BUILD_WORD = "isBuildWordDone"
        const val FIELD_CORRELATION = "isCorrelationDone"
        const val FIELD_WORD_CARDS = "isWordCardsDone"
        const val FIELD_WORD_TRANSLATION = "isWordTranslationDone"
        const val FIELD_TRANSLATION_WORD = "isTranslationWordDone"
        const val FIELD_LEARNT = "isLearnt"
    }
}
