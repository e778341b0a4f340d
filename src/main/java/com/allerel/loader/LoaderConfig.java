/*
 * Supplies cursor loader parameters for a single table: a stored row class, with no selection,
 * arguments, grouping, having, sort order or limit, so the query returns every row in the
 * database's default order. The no-argument constructor uses addressVo.
 */
package com.allerel.loader;

import com.allerel.obj.addressVo;
import com.base.framework.db.LoaderCallbacksImpl;

/**
 * The cursor of a load: every stored row of one table, the addresses unless another is given.
 */
public class LoaderConfig implements LoaderCallbacksImpl.AbsCursorLoaderParameters {
    /**
     * The row class the loader's query is built for, fixed in the constructor.
     */
    private final Class<?> objClass;

    public LoaderConfig() {
        this(addressVo.class);
    }

    public LoaderConfig(Class<?> objClass) {
        this.objClass = objClass;
    }

    @Override
    public String[] selectionArgs() {
        return null;
    }

    @Override
    public String selection() {
        return null;
    }

    @Override
    public String getLimit() {
        return null;
    }

    @Override
    public String getGroupBy() {
        return null;
    }

    @Override
    public String sortOrder() {
        return null;
    }

    @Override
    public String getHaving() {
        return null;
    }

    @Override
    public Class<?> getObjClass() {
        return objClass;
    }
}
