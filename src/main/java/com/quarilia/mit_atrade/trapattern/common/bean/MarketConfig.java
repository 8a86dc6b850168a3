package com.quarilia.mit_atrade.trapattern.common.bean;

import java.util.List;

/**
 * 市场设置项（assets中以市场代码命名的配置文件，由MarketConfigLoader解析）
 */
public class MarketConfig {
	/**
	 * Every list is null until its setter runs. Getters return that same list, so edits by a
	 * caller change this config.
	 */
	private List jqTypeValues;
	private List jqTypeTexts;
	private List saleTypeValues;
	private List saleTypeTexts;
	private List otcTypeValues;
	private List otcTypeTexts;
	private List kindTypeValues;
	private List kindTypeTexts;
	private List timeRanges;
	private List titles;

	public List getJqTypeValues() {
		return jqTypeValues;
	}

	public void setJqTypeValues(List jqTypeValues) {
		this.jqTypeValues = jqTypeValues;
	}

	public List getJqTypeTexts() {
		return jqTypeTexts;
	}

	public void setJqTypeTexts(List jqTypeTexts) {
		this.jqTypeTexts = jqTypeTexts;
	}

	public List getSaleTypeValues() {
		return saleTypeValues;
	}

	public void setSaleTypeValues(List saleTypeValues) {
		this.saleTypeValues = saleTypeValues;
	}

	public List getSaleTypeTexts() {
		return saleTypeTexts;
	}

	public void setSaleTypeTexts(List saleTypeTexts) {
		this.saleTypeTexts = saleTypeTexts;
	}

	public List getOtcTypeValues() {
		return otcTypeValues;
	}

	public void setOtcTypeValues(List otcTypeValues) {
		this.otcTypeValues = otcTypeValues;
	}

	public List getOtcTypeTexts() {
		return otcTypeTexts;
	}

	public void setOtcTypeTexts(List otcTypeTexts) {
		this.otcTypeTexts = otcTypeTexts;
	}

	public void setKindTypeValues(List kindTypeValues) {
		this.kindTypeValues = kindTypeValues;
	}

	public void setKindTypeTexts(List kindTypeTexts) {
		this.kindTypeTexts = kindTypeTexts;
	}

	public void setTimeRanges(List timeRanges) {
		this.timeRanges = timeRanges;
	}

	public List getTitles() {
		return titles;
	}

	public void setTitles(List titles) {
		this.titles = titles;
	}
}
