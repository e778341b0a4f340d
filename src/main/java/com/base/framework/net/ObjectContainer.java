/*
 * Holds the model objects parsed from one response together with its ResponseInfo and raw data
 * string. It offers a forward cursor over the values and a getResult view that collapses to a
 * single object unless the container is marked as a list.
 */
package com.base.framework.net;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ObjectContainer<T extends AbstractBaseObj> {

	/**
	 * Cursor used only by getNextValue and hasNext; clear and add do not reset it.
	 */
	private final AtomicInteger mCurrentPostion = new AtomicInteger(0);
	private final List<T> mValues = new ArrayList<T>();
	private ResponseInfo responseInfo;
	private String dataString;
	private boolean isList;

	public void add(T value) {

		mValues.add(value);
	}

	public void addAll(Collection<T> values) {

		mValues.addAll(values);
	}

	public void clear() {

		mValues.clear();
	}

	public int getCount() {

		return mValues == null ? 0 : mValues.size();
	}

	public String getDataString() {
		return dataString;
	}

	public T getNextValue() {

		if (mValues.size() > mCurrentPostion.get()) { return mValues.get(mCurrentPostion
			.getAndAdd(1)); }
		return null;
	}

	public T getOrginObj() {

		if (!mValues.isEmpty()) { return mValues.get(0); }
		return null;
	}

	public ResponseInfo getResponseInfo() {

		return responseInfo;
	}

	/**
	 * Example: one value with isList false returns that object; zero values with isList true
	 * returns the empty list; two or more values always return the list.
	 */
	public Object getResult() {

		if (mValues.isEmpty() && !isList) { return null; }
		if (mValues.size() == 1 && !isList) { return mValues.get(0); }
		return mValues;
	}

	public List<T> getValues() {
		return mValues;
	}

	public boolean hasNext() {

		return mValues.size() > mCurrentPostion.get();
	}

	boolean isEmpty() {
		return mValues.size() == 0;
	}

	boolean isSingleItem() {
		return mValues.size() == 1;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	public void setList(boolean isList) {
		this.isList = isList;
	}

	public void setResponseInfo(ResponseInfo responseInfo) {
		this.responseInfo = responseInfo;
	}
}
