// Stand-in for Realm's io.realm.Realm: keeps the rows of each configuration as model objects in memory, shared by
// all instances of that configuration. An assetFile configuration reads them from the app's assets; a named one
// reads them from the file of that name in the files folder (running the migration when its stored schema version
// is lower) and writes them back on every commit.
//
// File format: a UTF-8 JSON object {"<SimpleClassName>": [row, ...], "__schemaVersion": n}. A row maps field names to
// strings, booleans or numbers; a Date is epoch milliseconds; a RealmList is an array of its values; a link, or a
// RealmList element that is a model object, is the linked row's primary key. Classes outside the schema are kept
// as read.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class Realm implements Closeable {
    private static final String VERSION = "__schemaVersion";
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        Realm.context = context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Without init this stub fails with a NullPointerException, while Realm throws
        // IllegalStateException asking for Realm.init first.
        return getInstance(defaultConfiguration);
    }

    /** Stores are keyed by asset name or by the file's full path, so a new files folder starts empty. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String key = configuration.assetFile != null ? "asset:" + configuration.assetFile
            : new File(context.getFilesDir(), configuration.name).getAbsolutePath();
        Store store = STORES.get(key);
        if (store == null) {
            store = open(configuration);
            STORES.put(key, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // Results are the stored objects themselves, so setters on them change the store at once,
        // in a transaction or not, and reach the file at the next commit; Realm rejects changes to
        // its objects outside a transaction.
        return new RealmQuery<>(store.objects(clazz));
    }

    public void beginTransaction() {
        // Only sets this instance's flag: unlike Realm, a second begin does not throw and no write
        // lock is taken, so other instances of the same configuration are not held back.
        inTransaction = true;
    }

    /** A named configuration writes its file here. */
    public void commitTransaction() {
        // Unlike Realm, a commit without a begin does not throw; an asset configuration stays in
        // memory only, whereas Realm copies the asset into the files folder and writes there.
        inTransaction = false;
        if (store.file != null) store.persist();
    }

    /** Adds a row with this primary key; only inside a transaction, and never twice for one key. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        List<E> objects = store.objects(clazz);
        Field key = primaryKey(clazz);
        for (E object : objects) {
            if (Objects.equals(get(object, key), primaryKeyValue)) {
                // Realm reports a duplicate primary key with RealmPrimaryKeyConstraintException;
                // this stub throws IllegalArgumentException instead.
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
        }
        E object = newObject(clazz);
        set(object, key, primaryKeyValue);
        objects.add(object);
        return object;
    }

    /** A detached deep copy: new objects, new lists, linked objects copied too. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        // Unlike Realm, which throws IllegalArgumentException for an object it does not manage,
        // this stub copies any model object it is given.
        return copy(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> list = new ArrayList<>();
        for (E object : realmObjects) list.add(copy(object, copies));
        return list;
    }

    /** Nothing to release: the store stays for the next instance. */
    @Override
    public void close() {
    }

    /** The rows of one configuration. */
    private static final class Store {
        /** Simple class name -> the stored objects, in file order. */
        final Map<String, List<Object>> objects = new LinkedHashMap<>();
        /** Rows of classes outside the schema, written back as read. */
        Map<String, Object> raw;
        long version;
        /** Null for an asset. */
        File file;

        @SuppressWarnings("unchecked")
        <E> List<E> objects(Class<E> clazz) {
            List<Object> list = objects.get(clazz.getSimpleName());
            if (list == null) throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema");
            return (List<E>) list;
        }

        void persist() {
            Map<String, Object> data = new LinkedHashMap<>(raw);
            for (Map.Entry<String, List<Object>> entry : objects.entrySet()) {
                List<Object> rows = new ArrayList<>();
                for (Object object : entry.getValue()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (Field field : fields(object.getClass()).values()) row.put(field.getName(), toJson(get(object, field)));
                    rows.add(row);
                }
                data.put(entry.getKey(), rows);
            }
            data.put(VERSION, version);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                writer.write(new JSONObject(data).toString());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Store open(RealmConfiguration configuration) {
        Store store = new Store();
        Map<String, Object> data = new LinkedHashMap<>();
        try {
            if (configuration.assetFile != null) {
                data = parse(context.getAssets().open(configuration.assetFile));
            } else {
                store.file = new File(context.getFilesDir(), configuration.name);
                if (store.file.exists()) data = parse(new FileInputStream(store.file));
                else data.put(VERSION, configuration.schemaVersion);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        Object stored = data.remove(VERSION);
        long oldVersion = stored == null ? 0 : ((Number) stored).longValue();
        if (configuration.migration != null && configuration.schemaVersion > oldVersion) {
            configuration.migration.migrate(new DynamicRealm(data, configuration.schema.keySet()), oldVersion, configuration.schemaVersion);
        }
        // The configured version is stored even when the file's is higher; Realm instead refuses
        // to open a file whose stored schema version exceeds the configured one.
        store.version = configuration.schemaVersion;

        // First every row becomes an object indexed by its primary key, then fields are set, so links resolve to
        // the stored objects.
        Map<String, Map<String, Object>> index = new HashMap<>();
        for (Map.Entry<String, Class<?>> entry : configuration.schema.entrySet()) {
            List<Object> objects = new ArrayList<>();
            Map<String, Object> byKey = new HashMap<>();
            Field key = primaryKey(entry.getValue());
            for (Object row : rows(data, entry.getKey())) {
                Object object = newObject(entry.getValue());
                if (key != null) byKey.put(String.valueOf(((Map<String, Object>) row).get(key.getName())), object);
                objects.add(object);
            }
            store.objects.put(entry.getKey(), objects);
            index.put(entry.getKey(), byKey);
        }
        for (Map.Entry<String, Class<?>> entry : configuration.schema.entrySet()) {
            List<Object> rows = rows(data, entry.getKey());
            Map<String, Field> fields = fields(entry.getValue());
            for (int i = 0; i < rows.size(); i++) {
                Object object = store.objects.get(entry.getKey()).get(i);
                for (Map.Entry<String, Object> value : ((Map<String, Object>) rows.get(i)).entrySet()) {
                    Field field = fields.get(value.getKey());
                    if (field != null) set(object, field, fromJson(value.getValue(), field.getType(), field.getGenericType(), index));
                }
            }
            data.remove(entry.getKey());
        }
        store.raw = data;
        if (store.file != null) store.persist();
        return store;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(Map<String, Object> data, String className) {
        Object rows = data.get(className);
        return rows == null ? Collections.emptyList() : (List<Object>) rows;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(InputStream input) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = input) {
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        return (Map<String, Object>) toJava(new JSONObject(bytes.toString("UTF-8")));
    }

    /** JSONObject -> LinkedHashMap, JSONArray -> ArrayList, JSON null -> null. */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object fromJson(Object value, Class<?> type, Type genericType, Map<String, Map<String, Object>> index) {
        if (value == null) return null;
        if (type == RealmList.class) {
            Class<?> element = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            RealmList<Object> list = new RealmList<>();
            for (Object item : (List<?>) value) list.add(fromJson(item, element, element, index));
            return list;
        }
        if (RealmObject.class.isAssignableFrom(type)) return index.get(type.getSimpleName()).get(String.valueOf(value));
        if (type == Date.class) return new Date(((Number) value).longValue());
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        return value;
    }

    private static Object toJson(Object value) {
        if (value instanceof RealmObject) return get(value, primaryKey(value.getClass()));
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof RealmList) {
            List<Object> list = new ArrayList<>();
            for (Object item : (RealmList<?>) value) list.add(toJson(item));
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value, Map<Object, Object> copies) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) list.add(copy(item, copies));
            return (T) list;
        }
        if (value instanceof Date) return (T) new Date(((Date) value).getTime());
        if (!(value instanceof RealmObject)) return value;
        Object done = copies.get(value);
        if (done != null) return (T) done;
        Object copy = newObject(value.getClass());
        copies.put(value, copy);
        for (Field field : fields(value.getClass()).values()) set(copy, field, copy(get(value, field), copies));
        return (T) copy;
    }

    /** The instance fields of a model class by name. */
    private static Map<String, Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            Map<String, Field> map = new LinkedHashMap<>();
            for (Field field : t.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                map.put(field.getName(), field);
            }
            return map;
        });
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    /** Used by RealmQuery for field paths and sorting. */
    static Object get(Object object, String fieldName) {
        Field field = fields(object.getClass()).get(fieldName);
        if (field == null) throw new IllegalArgumentException("Invalid field name: " + fieldName);
        return get(object, field);
    }

    private static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, Field field, Object value) {
        if (value == null && field.getType().isPrimitive()) return;
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newObject(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
