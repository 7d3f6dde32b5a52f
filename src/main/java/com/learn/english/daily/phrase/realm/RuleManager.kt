/*
 * Picks one rule not yet learnt: every stored learnt rule is read from the learnt store, then the
 * asset store returns the first remaining rule as a detached copy, or null if none remain.
 */
package com.learn.english.daily.phrase.realm

object RuleManager {
    fun getRuleToLearn(): RuleRealm? {
        val learntRules = InstanceHelper.getLearntInstance().use {
            val learnt = it.where(LearntRuleRealm::class.java).findAll()
            it.copyFromRealm(learnt)
        }

        InstanceHelper.getAssetInstance().use {
            val query = it.where(RuleRealm::class.java)
            // Conditions are combined with AND, so every learnt rule is excluded
            for (i in learntRules.indices) {
                query.notEqualTo("uuid", learntRules[i].uuid)
            }
            return query.findFirst()?.run { it.copyFromRealm(this) }
        }
    }
}
