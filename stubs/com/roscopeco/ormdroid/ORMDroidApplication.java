// Stand-in for the ORMDroid library, which no registry serves: opens its SQLite database; each
// Entity class gets its table on first use.
package com.roscopeco.ormdroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ORMDroidApplication {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    private ORMDroidApplication() {
    }

    public static synchronized void initialize(Context context) {
        database = context.openOrCreateDatabase("ormdroid.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    static synchronized SQLiteDatabase getDatabase(Class<? extends Entity> type) {
        if (database == null) {
            throw new IllegalStateException("ORMDroidApplication.initialize was not called");
        }
        if (created.add(type)) {
            database.execSQL(Entity.createTable(type));
        }
        return database;
    }
}
