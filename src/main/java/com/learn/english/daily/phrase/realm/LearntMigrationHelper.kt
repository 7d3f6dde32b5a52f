/*
 * Migrates learnt.realm from schema version 0 to 1. It adds seven boolean progress fields to
 * LearntPhraseRealm and removes the PendingPhraseRealm class, matching the schemaVersion(1L) in
 * InstanceHelper.
 */
package com.learn.english.daily.phrase.realm

import io.realm.DynamicRealm
import io.realm.RealmMigration

class LearntMigrationHelper : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // Only the exact 0-to-1 step is handled; any other version pair leaves the schema
        // unchanged.
        if (oldVersion == 0L && newVersion == 1L) {
            // Field names come from the LearntPhraseRealm constants, so the columns match the
            // model's property names.
            realm.schema.get("LearntPhraseRealm")?.let { schema ->
                schema.addField(LearntPhraseRealm.FIELD_AUDITION, Boolean::class.java)
                    ?.addField(LearntPhraseRealm.FIELD_BUILD_WORD, Boolean::class.java)
                    ?.addField(LearntPhraseRealm.FIELD_CORRELATION, Boolean::class.java)
                    ?.addField(LearntPhraseRealm.FIELD_WORD_CARDS, Boolean::class.java)
                    ?.addField(LearntPhraseRealm.FIELD_WORD_TRANSLATION, Boolean::class.java)
                    ?.addField(LearntPhraseRealm.FIELD_TRANSLATION_WORD, Boolean::class.java)
                    ?.addField(LearntPhraseRealm.FIELD_LEARNT, Boolean::class.java)
            }

            realm.schema?.remove("PendingPhraseRealm")
        }
    }
}
