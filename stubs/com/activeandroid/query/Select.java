// Stand-in for the ActiveAndroid ORM library, which no registry serves: SELECT * FROM a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
