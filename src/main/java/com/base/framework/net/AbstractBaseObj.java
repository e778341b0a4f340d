/*
 * Serializable base for request and response models, with a helper that lists the column names the
 * xUtils table mapping knows for a model class.
 */
package com.base.framework.net;

import com.base.framework.db.DbManager;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Finder;
import com.lidroid.xutils.db.table.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseObj implements Serializable {

	private static final String LOG_TAG = "AbstractBaseObj";
	private static Logger log = LoggerImpl.getInstance();

	public AbstractBaseObj() {
	}

	/**
	 * 需要请求的字段
	 */
	@SuppressWarnings("unchecked")
	public static String[] reflect(Class<?> cls) {

		List<String> result = new ArrayList<String>();
		Table table = Table
			.get(DbManager.getInstance().getDbUtils(), cls);
		// The id column comes first, followed by the mapped columns in the map's iteration order;
		// Finder columns are skipped.
		result.add(table.id.getColumnName());
		for (Column column : table.columnMap.values()) {
			if (column instanceof Finder) {
				continue;
			}
			result.add(column.getColumnName());
		}

		return result.toArray(new String[result.size()]);
	}
}
