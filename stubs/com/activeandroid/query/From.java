// Stand-in for the ActiveAndroid ORM library, which no registry serves: the table part of a Select
// or Delete; the WHERE clause takes its values as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.ActiveAndroid;

import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private Object[] args;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    /** Select: the matching rows. Delete: removes every row of the table and gives null. */
    public List<T> execute() {
        if (delete) {
            ActiveAndroid.deleteAll(type);
            return null;
        }
        return ActiveAndroid.load(type, where, args);
    }

    public T executeSingle() {
        List<T> rows = ActiveAndroid.load(type, where == null ? "1 = 1 LIMIT 1" : where + " LIMIT 1", args);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
