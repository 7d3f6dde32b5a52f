/*
 * Reads phrase state from two Realm instances: uuids marked learnt in the learnt store are
 * excluded from the asset store's phrases to pick pending ones, and phrases can also be fetched by
 * uuid.
 */
package com.learn.english.daily.phrase.realm

object PhraseManager {
    fun pollLearnt(): List<String> {
        InstanceHelper.getLearntInstance().use {
            // Copying detaches the results, so they stay readable after use closes the instance.
            return it.copyFromRealm(it.where(LearntPhraseRealm::class.java).equalTo("isLearnt", true).findAll()).map { p -> p.uuid }
        }
    }

    fun pollPendingToLearn(): List<String> {
        val learntUUIDs = pollLearnt()
        InstanceHelper.getAssetInstance().use {
            val query = it.where(PhraseRealm::class.java)
            // Conditions are combined with AND, so every learnt phrase is excluded
            for (i in learntUUIDs.indices) {
                query.notEqualTo("uuid", learntUUIDs[i])
            }
            val phrases = it.copyFromRealm(query.findAll())
            // All matches are copied, then only the first 10 uuids are kept; for example, 25
            // pending phrases give 10.
            return phrases.asSequence().take(10).map { p -> p.uuid }.toList()
        }
    }

    fun getPhrasesRealm(uuid: List<String>): List<PhraseRealm> {
        InstanceHelper.getAssetInstance().use {
            val query = it.where(PhraseRealm::class.java)

            for (i in uuid.indices) {
                query.equalTo("uuid", uuid[i])
                // An empty uuid list adds no condition, so every phrase is returned.
                if (i + 1 < uuid.size) query.or()
            }

            val phrases = query.findAll()
            return it.copyFromRealm(phrases)
        }
    }
}
