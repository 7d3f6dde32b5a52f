// Stand-in for Realm's io.realm.DynamicRealm: the untyped view of a file's rows (class name -> list of field maps)
// that a migration changes before the rows become model objects.
package io.realm;

import java.util.Map;
import java.util.Set;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Map<String, Object> data, Set<String> classNames) {
        schema = new RealmSchema(data, classNames);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
