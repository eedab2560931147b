// Stand-in for the ORMDroid library, which no registry serves: a SELECT over an Entity's table whose
// conditions carry their values as parameters.
package com.roscopeco.ormdroid;

import java.util.ArrayList;
import java.util.List;

public class Query<T extends Entity> {

    /** One "column = ?" condition and its value. */
    public static final class Condition {
        final String sql;
        final String value;

        Condition(String sql, String value) {
            this.sql = sql;
            this.value = value;
        }
    }

    private final Class<T> type;
    private final List<Condition> conditions = new ArrayList<Condition>();
    private String orderBy;

    Query(Class<T> type) {
        this.type = type;
    }

    public static Condition eql(String column, Object value) {
        return new Condition(Entity.quote(column) + " = ?", String.valueOf(value));
    }

    public Query<T> where(Condition condition) {
        conditions.add(condition);
        return this;
    }

    public Query<T> orderBy(String column) {
        orderBy = Entity.quote(column);
        return this;
    }

    public List<T> executeMulti() {
        return run(orderBy, null);
    }

    /** The 200 rows with the highest key, newest first. */
    public List<T> execute200OrderByIdDesc() {
        return run("\"id\" DESC", "200");
    }

    private List<T> run(String order, String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + Entity.quote(Entity.tableName(type)));
        String[] args = new String[conditions.size()];
        for (int i = 0; i < args.length; i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i).sql);
            args[i] = conditions.get(i).value;
        }
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return Entity.load(type, ORMDroidApplication.getDatabase(type).rawQuery(sql.toString(), args));
    }
}
