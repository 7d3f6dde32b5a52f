// Stand-in for Realm's io.realm.RealmMigration: run by Realm.getInstance when a named file's stored schema version is
// lower than its configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
