package com.quarilia.mit_atrade.trapattern.common.bean;

import java.util.List;

/**
 * 配置文件中的一组文本和取值
 */
public class TimeRange {
	/**
	 * Both lists stay null until their setters run.
	 */
	private List texts;
	private List values;

	public void setTexts(List texts) {
		this.texts = texts;
	}

	public void setValues(List values) {
		this.values = values;
	}
}
