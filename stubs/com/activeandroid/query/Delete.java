// Stand-in for the ActiveAndroid ORM library, which no registry serves: DELETE FROM a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
