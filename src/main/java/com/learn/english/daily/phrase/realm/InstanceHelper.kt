/*
 * Opens the two Realm databases: a read-only bundled asset database and a default database for the
 * user's learning progress.
 */
package com.learn.english.daily.phrase.realm

import io.realm.Realm
import io.realm.RealmConfiguration

object InstanceHelper {
    fun getAssetInstance(): Realm {
        return Realm.getInstance(this.getAssetConfiguration())
    }

    fun getLearntInstance(): Realm {
        return Realm.getDefaultInstance()
    }

    fun getAssetConfiguration(): RealmConfiguration {
        return RealmConfiguration.Builder()
            .assetFile("linguo.realm")
            .schemaVersion(2L)
            .modules(AssetModule())
            .build()
    }

    /**
     * getLearntInstance relies on this having run first, so that the default instance is
     * learnt.realm with its migration.
     */
    fun setDefaultInstance() {
        val realmConfiguration = RealmConfiguration.Builder()
            .name("learnt.realm")
            .schemaVersion(1L)
            .migration(LearntMigrationHelper())
            .modules(LearntModule())
            .build()
        Realm.setDefaultConfiguration(realmConfiguration)
    }
}
