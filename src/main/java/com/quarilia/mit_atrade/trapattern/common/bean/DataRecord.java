package com.quarilia.mit_atrade.trapattern.common.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 一条数据记录：包装一个Map，可放入Intent/Bundle传递。各存取方法名指同一个Map。
 */
public class DataRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every setter stores the given reference without copying, so later edits by the caller show
	 * here. Serializing needs the map and its contents to be serializable, or
	 * NotSerializableException is thrown.
	 */
	private Map data;

	public Map getData() {
		return data;
	}

	public void setData(Map data) {
		this.data = data;
	}

	public Map getValues() {
		return data;
	}

	public void setValues(Map data) {
		this.data = data;
	}

	public Map getFields() {
		return data;
	}

	public Map getDataMap() {
		return data;
	}

	public void setDataMap(Map data) {
		this.data = data;
	}

	public Map toMap() {
		return data;
	}

	public void setMap(Map data) {
		this.data = data;
	}

	public void loadFrom(Map data) {
		this.data = data;
	}

	public void fillFrom(Map data) {
		this.data = data;
	}
}
