// Stand-in for Realm's io.realm.RealmConfiguration: which rows a Realm opens (an asset file, or a named file in the
// app's files folder), their schema (the module's classes), version and migration.
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmConfiguration {
    final String assetFile;
    final String name;
    final long schemaVersion;
    final RealmMigration migration;
    /** Simple class name -> model class. */
    final Map<String, Class<?>> schema;

    private RealmConfiguration(Builder builder) {
        assetFile = builder.assetFile;
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        schema = builder.schema;
    }

    public static class Builder {
        private String assetFile;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private final Map<String, Class<?>> schema = new LinkedHashMap<>();

        /**
         * No Realm.init(context) is needed first, unlike the library, whose Builder() throws
         * without it.
         */
        public Builder() {
        }

        public Builder assetFile(String assetFile) {
            this.assetFile = assetFile;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * A negative version is kept here, while the library rejects it.
         */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder modules(Object module) {
            for (Class<?> type : module.getClass().getAnnotation(RealmModule.class).classes()) {
                schema.put(type.getSimpleName(), type);
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
