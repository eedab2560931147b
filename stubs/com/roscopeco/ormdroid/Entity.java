// Stand-in for the ORMDroid library, which no registry serves: every public instance field is a
// column, named by @Column(name) or the field; the @Column(primaryKey = true) int field is the key
// that the first save() gives.
package com.roscopeco.ormdroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class Entity {

    public static <T extends Entity> Query<T> query(Class<T> type) {
        return new Query<T>(type);
    }

    public void save() {
        ContentValues values = new ContentValues();
        Field key = null;
        try {
            for (Field field : fields(getClass())) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.primaryKey()) {
                    key = field;
                    continue;
                }
                Object value = field.get(this);
                String name = columnName(field);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
            int id = key.getInt(this);
            if (id == 0) {
                key.setInt(this, (int) ORMDroidApplication.getDatabase(getClass())
                        .insert(quote(tableName(getClass())), null, values));
            } else {
                values.put(columnName(key), id);
                ORMDroidApplication.getDatabase(getClass())
                        .replace(quote(tableName(getClass())), null, values);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete() {
        try {
            for (Field field : fields(getClass())) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.primaryKey()) {
                    ORMDroidApplication.getDatabase(getClass()).delete(quote(tableName(getClass())),
                            quote(columnName(field)) + " = ?", new String[] { String.valueOf(field.get(this)) });
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }

    static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null && column.name().length() > 0 ? column.name() : field.getName();
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                fields.add(field);
            }
        }
        return fields;
    }

    static String createTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(tableName(type)) + " (");
        String separator = "";
        for (Field field : fields(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            String sqlType = t == String.class ? "TEXT"
                    : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL" : "INTEGER";
            sql.append(separator).append(quote(columnName(field))).append(' ').append(sqlType);
            if (column != null && column.primaryKey()) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            separator = ", ";
        }
        return sql.append(")").toString();
    }

    static <T extends Entity> List<T> load(Class<T> type, Cursor cursor) {
        List<T> rows = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                for (Field field : fields(type)) {
                    int index = cursor.getColumnIndex(columnName(field));
                    Class<?> t = field.getType();
                    if (cursor.isNull(index)) {
                        if (!t.isPrimitive()) {
                            field.set(row, null);
                        }
                    } else if (t == String.class) {
                        field.set(row, cursor.getString(index));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(row, cursor.getInt(index) != 0);
                    } else if (t == float.class || t == Float.class) {
                        field.set(row, cursor.getFloat(index));
                    } else {
                        field.set(row, cursor.getDouble(index));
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
}
