// Stand-in for the xUtils library, written for this app: a WHERE clause whose values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.Date;

public class WhereBuilder {

    private final String sql;
    private final Object[] args;

    private WhereBuilder(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    /** One condition, e.g. b("goodsId", "=", 5); a null value gives IS NULL / IS NOT NULL. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        String column = "\"" + columnName + "\"";
        if (value == null) {
            return new WhereBuilder(column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"), new Object[0]);
        }
        if (value instanceof Boolean) value = ((Boolean) value) ? 1 : 0;
        if (value instanceof Date) value = ((Date) value).getTime();
        return new WhereBuilder(column + " " + op + " ?", new Object[]{value});
    }

    public String getSql() {
        return sql;
    }

    public Object[] getArgs() {
        return args;
    }
}
