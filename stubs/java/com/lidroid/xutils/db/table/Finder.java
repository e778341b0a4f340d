// Stand-in for the xUtils library, written for this app: a field filled from child rows, not a column of its own.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;

public class Finder extends Column {

    private final String valueColumn;
    private final String targetColumn;

    Finder(Field field, String valueColumn, String targetColumn) {
        super(field, field.getName());
        this.valueColumn = valueColumn;
        this.targetColumn = targetColumn;
    }

    /**
     * Reads the rows of the field's entity type (or of a List's element type) whose targetColumn
     * equals the owner's valueColumn; a List field gets them all, another field the first or null.
     */
    public void load(DbUtils db, Object entity, Table owner) throws DbException, IllegalAccessException {
        Column source = owner.getColumn(valueColumn);
        Object value = source == null ? null : source.getDbValue(entity);
        if (value == null) return;
        boolean isList = List.class.isAssignableFrom(field.getType());
        Class<?> target = isList
                ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
                : field.getType();
        List<?> rows = db.findAll(Selector.from(target).where(targetColumn, "=", value));
        field.set(entity, isList ? rows : (rows.isEmpty() ? null : rows.get(0)));
    }
}
