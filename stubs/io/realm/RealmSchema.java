// Stand-in for Realm's io.realm.RealmSchema: the classes of a DynamicRealm; get gives one class's schema, remove
// drops a class with its rows.
package io.realm;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmSchema {
    private final Map<String, Object> data;
    private final Set<String> classNames;

    RealmSchema(Map<String, Object> data, Set<String> classNames) {
        this.data = data;
        this.classNames = classNames;
    }

    /** Null for a class that is neither in the file nor in the configuration. */
    @SuppressWarnings("unchecked")
    public RealmObjectSchema get(String className) {
        if (!data.containsKey(className) && !classNames.contains(className)) return null;
        return new RealmObjectSchema((List<Object>) data.get(className));
    }

    public void remove(String className) {
        data.remove(className);
    }
}
