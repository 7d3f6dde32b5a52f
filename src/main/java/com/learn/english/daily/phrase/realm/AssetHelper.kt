/*
 * Looks up a rule by uuid in the bundled asset realm and returns a copy, or null.
 */
package com.learn.english.daily.phrase.realm

object AssetHelper {
    fun getRule(uuid: String?): RuleRealm? {
        uuid ?: return null
        val assetInstance = InstanceHelper.getAssetInstance()
        val ruleRealm = assetInstance
            .where(RuleRealm::class.java)
            .equalTo("uuid", uuid)
            .findFirst()
            ?: run {
                assetInstance.close()
                return null
            }
        // The copy is detached, so the caller can still read it after the realm below is closed.
        val rule = assetInstance.copyFromRealm(ruleRealm)
        assetInstance.close()
        return rule
    }
}
