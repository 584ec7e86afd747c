/*
 * Static helpers convert and format strings, dates, numbers and tag lists. Each one swallows parse
 * failures and returns a fallback such as null, 0, false or "". Date work goes through per-thread
 * SimpleDateFormat instances. friendly_time(int) formats a seconds timestamp and hands it to
 * friendly_time(String), which parses it back with toDate and compares it to the clock. The tag
 * helpers split comma-separated "name:number" entries and rely on isEmpty and toInt.
 */
package com.ai9475.mimi.common;

import com.ai9475.mimi.bean.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串相关工具
 * 
 */
public class StringUtils {

	/**
	 * Used with matches(), so the whole string must fit the pattern, not just a substring of it.
	 */
	private static final Pattern emailer = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/**
	 * One formatter per thread because SimpleDateFormat keeps mutable state and is not
	 * thread-safe. dateFormater parses full timestamps; dateFormater2 formats day-only text.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	
	/**
	 * 将字符串转位日期类型
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			// On a ParseException date stays null, which friendly_time(String) reports as
			// "Unknown".
			date = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * 获得秒数的时间戳
	 * 
	 * @return
	 */
	public static int getCurrentSecondTime() {
		Long l = System.currentTimeMillis() / 1000;
        // Seconds since the epoch, truncated to int by intValue.
        return l.intValue();
	}
	
	public static int getCurrentDayEndTime() {
		Long l = System.currentTimeMillis() / 1000;
		return l.intValue();
	}
	
	/**
	 * 获得当前时间的字符串表示,默认为2014-03-12 12:00:00格式，其他格式为2014-03-12;
	 * 
	 * @return
	 */
	public static String getCurrentTimeStr(String type) {
		String timeFromat = "yyyy-MM-dd HH:mm:ss";
		// Any type other than "simple", including null, keeps the full date-time pattern.
		if ("simple".equals(type)) {
			timeFromat = "yyyy-MM-dd";
		}
		SimpleDateFormat df = new SimpleDateFormat(timeFromat);
		return df.format(new Date());
	}

	/**
	 * 把秒级时间戳按指定格式输出，格式为空时使用"yyyy-MM-dd"；
	 * 
	 * @param timestamp
	 * @param formatStr
	 * @return
	 */
	public static String format_time(int timestamp, String formatStr) {
		String pattern = "yyyy-MM-dd";
		if (!isEmpty(formatStr)) {
			pattern = formatStr;
		}
		GregorianCalendar gc = new GregorianCalendar();
		// Cast to long before multiplying, because 1,500,000,000 * 1000 would overflow in int
		// arithmetic.
		gc.setTimeInMillis((long)timestamp * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(gc.getTime());
	}

	/**
	 * 把秒级时间戳转为描述性时间(微博样式日期)
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String friendly_time(int timestamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 1000L makes the product long. Formatting and then re-parsing drops only the milliseconds
		// and reuses the string-based logic.
		String dateStr = df.format(timestamp * 1000L);
		return friendly_time(dateStr);
	}

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"格式的时间字符串转为描述性时间(微博样式日期)
	 * 
	 * @param sdate
	 * @return
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if(time == null) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		// On the same local calendar day the result is elapsed hours, or minutes with a floor of
		// 1. So 30 seconds ago gives "1分钟前", and 90 minutes ago gives 5,400,000 / 3,600,000 = 1,
		// which is "1小时前".
		if(curDate.equals(paramDate)){
			int hour = (int)((cal.getTimeInMillis() - time.getTime())/3600000);
			if(hour == 0)
				ftime = Math.max((cal.getTimeInMillis() - time.getTime())/60000,1)+"分钟前";
			else 
				ftime = hour+"小时前";
			return ftime;
		}
		// Day counts come from dividing epoch milliseconds by 86,400,000. That uses UTC day
		// boundaries, not local ones, so a time on an earlier local date can still land in the
		// days == 0 branch.
		long lt = time.getTime()/86400000;
		long ct = cal.getTimeInMillis()/86400000;
		int days = (int)(ct - lt);
		if(days == 0){
			int hour = (int)((cal.getTimeInMillis() - time.getTime())/3600000);
			if(hour == 0)
				ftime = Math.max((cal.getTimeInMillis() - time.getTime())/60000,1)+"分钟前";
			else 
				ftime = hour + "小时前";
		}else if(days == 1){
			ftime = "昨天";
		}else if(days == 2){
			ftime = "前天";
		}else if(days > 2 && days <= 10){
			ftime = days+"天前";
		}else if(days > 10){
			ftime = dateFormater2.get().format(time);
		}
		return ftime;
	}

	/**
	 * 判断给定的"yyyy-MM-dd"格式日期字符串是否为今日
	 * 
	 * @param sdate
	 * @return boolean
	 */
	public static boolean isToday(String sdate) {
		boolean b = false;
		Date today = new Date();
		String nowDate = dateFormater2.get().format(today);
		// Plain string comparison, so a month or day without zero padding never matches.
		if (nowDate.equals(sdate)) {
			b = true;
		}
		return b;
	}

	/**
	 * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
	 * 
	 * @param input
	 * @return boolean
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; any other character, such as a form feed,
			// makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是不是一个合法的电子邮件地址
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		if (email == null || email.trim().length() == 0)
			return false;
		return emailer.matcher(email).matches();
	}

	/**
	 * 字符串转整数
	 * 
	 * @param text
	 * @param defValue
	 * @return
	 */
	public static int toInt(String text, int defValue) {
		try {
			// A null or non-numeric text throws NumberFormatException, which is caught here, so
			// defValue comes back unchanged.
			defValue = Integer.parseInt(text);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数
	 * 
	 * @param obj
	 * @return 转换异常返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		// Goes through toString, so a Double 12.5 or the text "12.5" yields 0 rather than 12.
		return toInt(obj.toString(), 0);
	}

	/**
	 * 字符串转长整数
	 * 
	 * @param obj
	 * @return 转换异常返回 0
	 */
	public static long toLong(String obj) {
		long l = 0;
		try {
			l = Long.parseLong(obj);
		} catch (Exception e) {
		}
		return l;
	}

	/**
	 * 字符串转布尔值
	 * 
	 * @param b
	 * @return 转换异常返回 false
	 */
	public static boolean toBool(String b) {
		boolean result = false;
		try {
			// parseBoolean does not throw: only "true" in any letter case gives true, and null
			// gives false.
			result = Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 字符串类型转换
	 * 
	 * @param value
	 * @return 转换异常返回 ""
	 */
	public static String toString(Object value) {
		String result = "";
		try {
			// String.valueOf turns null into the text "null", not "".
			result = String.valueOf(value);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 截取字符串最大长度,意思是：中文占两个字符；英文及数字占1个字符；
	 * 
	 * @param text
	 * @param maxLen
	 * @return
	 */
	public static String subTextString(String text, int maxLen) {
		// With fewer than maxLen/2 characters, even all double-counted characters stay below
		// maxLen. For example, maxLen 10 and length 4 give a count of at most 8.
		if (text.length() < maxLen / 2) {
			return text;
		}

		int count = 0;
		StringBuffer sb = new StringBuffer();
		String[] parts = text.split("");
		for (int i = 0; i < parts.length; i++) {
			// Each element is one char, counted as 2 when its bytes in the platform default
			// charset exceed 1. With maxLen 4, "ab中文c" counts a=1, b=2, 中=4 and stops, giving
			// "ab中..."; the ellipsis goes beyond maxLen.
			count += parts[i].getBytes().length > 1 ? 2 : 1;

			sb.append(parts[i]);
			if (count >= maxLen) {
				break;
			}
		}
		if (sb.toString().length() < text.length()) {
			text = sb.append("...").toString();
		}
		return text;
	}

	/**
	 * 获取字符串的长度,不是判断字符串的字节数
	 * 
	 * @param text
	 * @return
	 */
	public static int strLength(String text) {
		// A blank-only string such as "   " counts as 0, not 3.
		return isEmpty(text) ? 0 : text.length();
	}
	
	/**
	 * 比较两个int数据是否相等
	 * @param i1
	 * @param i2
	 * @return
	 */
	public static boolean compareIntEqual(int i1, int i2) {
		// Gives the same result as i1 == i2, reached by comparing decimal strings.
		return StringUtils.toString(i1).equals(StringUtils.toString(i2));
	}
	
	/**
	 * 把"名称:编号,名称:编号"格式的自定义标签转化为Pair对象集合
	 * @param tagStr
	 * @return
	 */
	public static List<Pair> getUserTagPairListByStr(String tagStr) {
		List<Pair> list = new ArrayList<Pair>();
		if (!isEmpty(tagStr)) {
			String[] tagsArr = tagStr.split(",");
			for (int i = 0; i < tagsArr.length; i++) {

				String temp = tagsArr[i];
				if (!isEmpty(temp)) {
					String[] tempArr = temp.split(":");
					if (tempArr.length > 1) {
						// The number part goes through toInt(Object), so "a:3,b:x,c" gives
						// Pair(3,"a") and Pair(0,"b"). "c" has no colon and is skipped, and text
						// after a second colon is ignored.
						list.add(new Pair(toInt(tempArr[1]), tempArr[0]));
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 把"名称:编号,名称:编号"格式的自定义标签转化为以分隔符连接的标签名字符串
	 * @param tagStr
	 * @param spliter
	 * @return
	 */
	public static String getUserTagsStrByStr(String tagStr, String spliter) {
		String result = "";
		if (!isEmpty(tagStr)) {
			String[] tagsArr = tagStr.split(",");
			for (int i = 0; i < tagsArr.length; i++) {
				String temp = tagsArr[i];
				if (!isEmpty(temp)) {
					String[] tempArr = temp.split(":");
					if (tempArr.length > 1) {
						result += tempArr[0] + spliter;
					}
				}
			}
			if (result != null && result.length() > 1) {
				// Drops exactly one trailing character, so "a,b," becomes "a,b" when spliter is
				// ","; an empty result skips this.
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}
	
	/**
	 * 把"测试1,测试2,测试3,测试4..."以指定分隔符作为切分统计字符串
	 * @param tagsStr
	 * @param spliter
	 * @return
	 */
	public static int getStrHaveTagsNumber(String tagsStr, String spliter) {
		if (isEmpty(tagsStr)) {
			return 0;
		}
		tagsStr = tagsStr.trim();
		// split treats spliter as a regex and drops trailing empty strings, so "a,,b," with ","
		// counts 3.
		return tagsStr.split(spliter).length;
	}

}
