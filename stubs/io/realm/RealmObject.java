// Stand-in for Realm's io.realm.RealmObject: the base class of the model classes; the store reads and writes their
// fields by reflection, so it has no members.
package io.realm;

public class RealmObject {
    public RealmObject() {
    }
}
