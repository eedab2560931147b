// Stand-in for the ActiveAndroid ORM library, which no registry serves: a row of its @Table, keyed
// by the "Id" column that the first save() gives it.
package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                ActiveAndroid.put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase(getClass()).insert("\"" + table + "\"", null, values);
        } else {
            ActiveAndroid.getDatabase(getClass()).update("\"" + table + "\"", values, "Id = ?",
                    new String[] { String.valueOf(mId) });
        }
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }
}
