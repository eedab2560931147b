// Stand-in for the ActiveAndroid ORM library, which no registry serves: one SQLite database whose
// tables are made from the @Table/@Column annotations of each Model class on first use.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        // The file name is fixed in this stub, whereas ActiveAndroid takes it from the manifest's
        // AA_DB_NAME entry and otherwise uses Application.db.
        database = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        // Tables are made here on each type's first use after initialize, while ActiveAndroid
        // creates every model's table when the database is first created.
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(type)
                    + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ")
                        .append(sqlType(field.getType()));
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Only public fields are seen here, whereas ActiveAndroid also stores private and
        // inherited fields marked @Column.
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).doubleValue());
        } else {
            values.put(name, value.toString());
        }
    }

    static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    public static <T extends Model> List<T> load(Class<T> type, String where, Object[] args) {
        String sql = "SELECT * FROM \"" + tableName(type) + "\""
                + (where == null ? "" : " WHERE " + where);
        String[] params = new String[args == null ? 0 : args.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = getDatabase(type).rawQuery(sql, params);
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                row.setId(cursor.getLong(cursor.getColumnIndex("Id")));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    Object value = read(cursor, index, field.getType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(row, value);
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static void deleteAll(Class<? extends Model> type) {
        getDatabase(type).delete("\"" + tableName(type) + "\"", null, null);
    }
}
