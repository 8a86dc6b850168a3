/*
 * Computes a simple moving average of the CLOSEPRICE field over DataRecord rows in time order,
 * producing one output record per input row. For each row it sums the parseable close prices in
 * the window that ends at that row, or from row 0 when fewer rows exist. It then stores the mean,
 * to four decimals, under an AVG key named after the period.
 */
package com.quarilia.mit_atrade.commons.util.indicator;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 移动平均线 实现工具
 */
public final class MovingAverage {
	/**
	 * 计算移动平均线
	 * 
	 * @param data 当前数据列表，要求按照先前至后的时间顺序升序排列
	 * @param intervalDays 移动平均线的移动周期
	 * @return 返回新的数据列表，周期为5、10、20、30时会在数据中添加对应AVG字段
	 */
	public static List calculateMovingAverage(List data, int intervalDays) {
		Logger.logDebug("MovingAverage", "createMovingAverageNew is called .");
		
		// A zero or negative period is rejected before any record is read.
		if (intervalDays <= 0) {
			throw new IllegalArgumentException("数据周期必须大于0");
		}
		final DecimalFormat decFormat = new DecimalFormat("###0.0000");
		
		List newDataList = new ArrayList();
		boolean resultsReady = false;
		double sumValue = 0;
		int count = 0;
		for (int i = 0; i < data.size(); i++) {
			Map newDataMap = ((DataRecord) data.get(i)).getDataMap();
			sumValue = 0;
			count = 0;
			resultsReady = false;
			// 不能构成一个完整计算周期的数据
			if (i < intervalDays - 1) {
				// Partial window: with period 5 and i = 2, rows 0 to 2 are averaged, so the first
				// rows get the average of what exists so far.
				for (int k = 0; k <= i; k++) {
					Number closePrice = DecimalParser.parseNumber((String) ((DataRecord) data.get(k))
							.getDataMap().get("CLOSEPRICE"));
					if (closePrice != null) {
						sumValue += closePrice.doubleValue();
						++count;
					}
				}
			// 可以构成一个完整计算周期的数据
			} else {
				// Index just before the window: for i = 6 and period 5 it is 1, so rows 6 down to
				// 2 are summed.
				long newestOutsideIndex = i - intervalDays;
				for (int k = 0; k < intervalDays && !resultsReady; k++) {
					if (i - k >= 0) {
						Number closePrice = DecimalParser.parseNumber((String) ((DataRecord) data.get(i - k))
								.getDataMap().get("CLOSEPRICE"));
						if (i - k > newestOutsideIndex) {
							// A null parse result leaves the row out of both sum and count, so the
							// mean covers only the rows that parsed.
							if (closePrice != null) {
								sumValue += closePrice.doubleValue();
								++count;
							}
						} else {
							resultsReady = true;
						}
					}
				}
			}
			// Only periods 5, 10, 20 and 30 write a value; other periods still produce records but
			// add no AVG key. When count is 0 the value written is 0.0000, and a mean of 10.5
			// becomes "10.5000".
			if (5 == intervalDays) {
				newDataMap.put("AVG5", decFormat.format(count > 0 ? sumValue / count : 0));
			} else if (10 == intervalDays) {
				newDataMap.put("AVG10", decFormat.format(count > 0 ? sumValue / count : 0));
			} else if (20 == intervalDays) {
				newDataMap.put("AVG20", decFormat.format(count > 0 ? sumValue / count : 0));
			} else if (30 == intervalDays) {
				newDataMap.put("AVG30", decFormat.format(count > 0 ? sumValue / count : 0));
			} 
			// The new record holds the same map object read from the input record, with the AVG
			// entry added to it.
			DataRecord dr = new DataRecord();
			dr.setDataMap(newDataMap);
			newDataList.add(dr);
		}
		Logger.logDebug("MovingAverage", "createMovingAverageNew is finished ." + newDataList.size());
		return newDataList;
	}
}
