// Stand-in for Realm's io.realm.RealmObjectSchema: one class of a DynamicRealm; addField gives each existing row the
// field with its type's default.
package io.realm;

import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    private final List<Object> rows;

    RealmObjectSchema(List<Object> rows) {
        this.rows = rows;
    }

    /** Defaults: false for booleans, 0 for numbers, "" for strings, null otherwise. */
    @SuppressWarnings("unchecked")
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object value = fieldType == boolean.class || fieldType == Boolean.class ? Boolean.FALSE
            : fieldType.isPrimitive() || Number.class.isAssignableFrom(fieldType) ? (Object) 0
            : fieldType == String.class ? "" : null;
        if (rows != null) {
            for (Object row : rows) ((Map<String, Object>) row).putIfAbsent(fieldName, value);
        }
        return this;
    }
}
