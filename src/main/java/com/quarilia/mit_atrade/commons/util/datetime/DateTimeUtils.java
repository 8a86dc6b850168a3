package com.quarilia.mit_atrade.commons.util.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期时间处理工具类
 */
public final class DateTimeUtils {
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must not be used from several
	 * threads at once.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 判断两个日期时间的差值是否不超过指定类型对应的间隔
	 * 
	 * @param startDateTime 较早日期时间 yyyyMMddHHmm
	 * @param endDateTime 较晚日期时间 yyyyMMddHHmm
	 * @param type 判断类型 1 分钟线，5 5分钟线，15 15分钟线，30 30分钟线，60 60分钟线
	 * @return 差值不超过对应间隔返回true；类型未知或解析失败返回false
	 */
	public static boolean isWithinInterval(String startDateTime, String endDateTime, String type) {
		boolean flag = false;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmm");
		try {
			Date startDate = sdf.parse(startDateTime);
			Date endDate = sdf.parse(endDateTime);
			long start = startDate.getTime();
			long end = endDate.getTime();
			// The difference is end minus start, so a start later than the end gives a negative
			// gap and always passes; an unknown type returns false.
			if ("1".equals(type)) {
				// 1分钟间隔的，判断间隔是否小于等于1分钟
				if ((end - start) <= 60 * 1000L) {
					flag = true;
				}
			} else if ("5".equals(type)) {
				// 5分钟间隔的，判断间隔是否小于等于5分钟
				if ((end - start) <= 5 * 60 * 1000L) {
					flag = true;
				}
			} else if ("15".equals(type)) {
				// 15分钟间隔的，判断间隔是否小于等于15分钟
				if ((end - start) <= 15 * 60 * 1000L) {
					flag = true;
				}
			} else if ("30".equals(type)) {
				// 30分钟间隔的，判断间隔是否小于等于30分钟
				if ((end - start) <= 30 * 60 * 1000L) {
					flag = true;
				}
			} else if ("60".equals(type)) {
				// 60分钟间隔的，判断间隔是否小于等于60分钟
				if ((end - start) <= 60 * 60 * 1000L) {
					flag = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 判断两日期值是否在同一周
	 * 
	 * @param objDate1 参与判断的第一个日期 yyyyMMdd
	 * @param objDate2 参与判断的第二个日期 yyyyMMdd
	 * @return 若日期值在同一周，返回true，否则返回false
	 */
	public static boolean isSameWeek(String objDate1, String objDate2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date1 = null;
		Date date2 = null;
		
		try {
			date1 = sdf.parse(objDate1);
			date2 = sdf.parse(objDate2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Calendar cal1 = Calendar.getInstance(); 
		Calendar cal2 = Calendar.getInstance();

		// If parsing failed above, the date is still null here and setTime fails instead of
		// returning false.
		cal1.setTime(date1);
		cal2.setTime(date2);
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);   
		if (subYear == 0) {
			// WEEK_OF_YEAR follows the default locale's first day of week, so the same pair can
			// give different answers on different devices. Early January and the last days of
			// December can both be week 1, so the dates must also be less than a week apart.
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
					&& Math.abs(date1.getTime() - date2.getTime()) < 7 * 24 * 60 * 60 * 1000L) {
				return true;
			}
		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == Calendar.DECEMBER && cal1.get(Calendar.MONTH) == Calendar.JANUARY) {    
			// 跨年的周：较早日期在12月，较晚日期在1月
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
				return true;
			}
		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == Calendar.DECEMBER && cal2.get(Calendar.MONTH) == Calendar.JANUARY) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断两日期值是否在同一月
	 * 
	 * @param objDate1 参与判断的第一个日期 yyyyMMdd
	 * @param objDate2 参与判断的第二个日期 yyyyMMdd
	 * @return 若日期值在同一月，返回true，否则返回false
	 */
	public static boolean isSameMonth(String objDate1, String objDate2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date1 = null;
		Date date2 = null;
		
		try {
			date1 = sdf.parse(objDate1);
			date2 = sdf.parse(objDate2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		// Month numbers repeat every year, so the year must match first.
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);   
		if (subYear == 0) {   
			if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) { 
				return true;
			}
		}
		return false;
	}

	/**
	 * 日期时间比较
	 * 
	 * @param dateTime1 第一个日期，格式是"yyyyMMddHHmm..." 
	 * @param dateTime2 第二个日期，格式是"yyyyMMddHHmm..." 
	 * @return 返回dateTime1是否不早于dateTime2
	 */
	public static boolean isNotBefore(String dateTime1, String dateTime2) {
		// Both strings must hold only digits and have the same length and field order, or the
		// numeric comparison does not follow time order.
		long currentTime = Long.parseLong(dateTime1);
		long recentTime = Long.parseLong(dateTime2);
		if (currentTime > recentTime || currentTime == recentTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 填充时间分隔符
	 * 
	 * @param timeStr 时间字段,如93000,113000
	 * @return 5位或6位时返回形如 H:mm:ss 或 HH:mm:ss 的字符串，其他长度原样返回
	 */
	public static String formatTime(String timeStr) {
		String modTimeStr = timeStr;
		// Five digits mean a one-digit hour, e.g. "93000" becomes "9:30:00" and "113000" becomes
		// "11:30:00".
		if (timeStr.length() == 5) {
			modTimeStr = timeStr.substring(0, 1) + ":"
					+ timeStr.substring(1, 3) + ":"
					+ timeStr.substring(3, 5);
		} else if (timeStr.length() == 6) {
			modTimeStr = timeStr.substring(0, 2) + ":"
					+ timeStr.substring(2, 4) + ":"
					+ timeStr.substring(4, 6);
		}
		
		return modTimeStr;
	}
	
	/**
	 * 将起止时间整理为时间段集合
	 * 
	 * @param start 开始时间 HH:mm
	 * @param end 结束时间 HH:mm
	 * @return 含一个BEGINTIME、ENDTIME时间段的集合，解析失败时为空集合
	 */
	public static ArrayList getTimeRanges(String start, String end) {
		ArrayList al = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		
		try {
			// The times are parsed and formatted again, so "9:5" comes back as "09:05"; one bad
			// input leaves the list empty.
			Long start1 = sdf.parse(start).getTime();
			Long end1 = sdf.parse(end).getTime();
			Map newDataMap = new HashMap();
			Date startDate = new Date(start1);
			Date endDate = new Date(end1);
			String startTime = sdf.format(startDate);
			String endTime = sdf.format(endDate);
			newDataMap.put("BEGINTIME", startTime);
			newDataMap.put("ENDTIME", endTime);
			al.add(newDataMap);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return al;
	}
}
