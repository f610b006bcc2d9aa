/*
 * Formats epoch-millisecond timestamps as date strings and parses date strings back to timestamps,
 * in the device's default time zone. Most methods build a new SimpleDateFormat per call and store
 * it in the static sf before using it; getLastRefreshDate uses a local one. getStandardDate turns
 * a timestamp into a relative label for the current year and into a full date otherwise.
 */
package info.pelnono.master.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static SimpleDateFormat sf = null;

	/**
	 * 获取当前日期
	 */
	public static String getCurrentDate() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

	/**
	 * 获取当前日期
	 */
	public static String getCurrentDate(String type) {
		Date d = new Date();
		sf = new SimpleDateFormat(type);
		return sf.format(d);
	}

	/**
	 * 根据时间戳转换成日期
	 */
	public static String getDateToString(long time) {
		Date d = new Date(time);
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}
	/**
	 * 根据时间戳转换成日期
	 */
	public static String getDateToString2(long time,String type) {
		Date d = new Date(1l*time);
		sf = new SimpleDateFormat(type);
		return sf.format(d);
	}

	public static String getDateToString3(long time,String type) {
		Date d = new Date(1l*time);
		LogUtil.i("zzj","hour:"+ d.getHours());
		sf = new SimpleDateFormat(type);
		// Appends the hour of day and a fixed ":00" after two spaces, so a time of 9:45 gives the
		// formatted date plus "  9:00", with no zero padding.
		return sf.format(d)+"  "+d.getHours()+":"+"00";
	}

	/**
	 * 根据时间戳转换成日期和时分
	 * @param time
	 * @param type
	 * @return
     */
    public static String getDateToString4(long time,String type) {
		Date d = new Date(1l*time);
		LogUtil.i("zzj","hour:"+ d.getHours());
		LogUtil.i("zzj","hour:"+ d.getMinutes());
		sf = new SimpleDateFormat(type);
		// Builds a zero-padded HH:mm by hand: hour 9 and minute 5 give "09:05", and hour 14 and
		// minute 30 give "14:30".
		String Hour = "";
		int hour = d.getHours();
		int min = d.getMinutes();
		if (hour < 10) {
			Hour = "0" + hour ;
		} else {
			Hour = hour + "" ;
		}
		if (min < 10) {
			Hour += ":0" + min ;
		} else {
			Hour += ":" + min ;
		}
		Log.i("zzj",sf.format(d)+" "+Hour);
		return sf.format(d)+" "+Hour;
	}

	/**
	 * 获取刷新时间
	 * @param type
	 * @return
	 */
	public static String getLastRefreshDate(String type) {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat(type);
		// Same zero-padded HH:mm suffix as getDateToString4, but for the current moment.
		String Hour = "";
		int hour = d.getHours();
		int min = d.getMinutes();
		if (hour < 10) {
			Hour = "0" + hour ;
		} else {
			Hour = hour + "" ;
		}
		if (min < 10) {
			Hour += ":0" + min ;
		} else {
			Hour += ":" + min ;
		}
		Log.i("zzj",sf.format(d) + " " +Hour);
		return  sf.format(d) + " " +Hour;
	}

	public static String getDateToString(long time,String type) {
		Date d = new Date(time);
		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime);
		sf = new SimpleDateFormat(type);
		String dateString = sf.format(d);
		// The current time is formatted only for the log line; the return value is the given time
		// in the given pattern.
		String dateString2 = sf.format(date);
		LogUtil.i("zzj",dateString+":"+dateString2);
		return dateString;
	}

	/**
	 * 将字符串转为时间戳
	 */
	public static long getStringToDate(String time) {
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		// When parsing fails, the exception is logged and the current time is returned, not a
		// failure value.
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	public static long getStringToDate2(String time) {
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Same fallback: a string that does not match "yyyy-MM-dd HH:mm" yields the current time
		// in milliseconds.
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}


	public static boolean compareTime(String time){
		long nowTime = System.currentTimeMillis();
		// getTimeStamp's result is multiplied by 1000, so it is taken as seconds. The method
		// returns true only when the selected time is strictly after now.
		long selectTime = StringUtils.getTimeStamp(time,"yyyy/MM/dd HH:mm")*1000L;
		LogUtil.e("dd","nowTime:   "+nowTime);
		LogUtil.e("dd","selectTime:   "+selectTime);
		if(selectTime>nowTime){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * 将时间戳转为刚刚、30分钟前、多少小时前或日期
	 */
	public static String getStandardDate(long t) {
		StringBuffer sb = new StringBuffer();

		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(1l*t);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(1l* System.currentTimeMillis());
		// A timestamp from another calendar year gets the full "yyyy-MM-dd HH:mm" form.
		if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
			sb.append(getDateToString2(t,"yyyy-MM-dd HH:mm"));
		}
		else {
			// Elapsed milliseconds pick the label. Up to 30 minutes (future times too) gives "刚刚",
			// and 31 to 60 minutes gives "30分钟前". After that come whole hours, so 150 minutes
			// gives hour 2 and "2小时前". From 24 hours on, the label is "MM-dd HH:mm".
			long time = System.currentTimeMillis() - t;
			long second = (long) Math.ceil((time / 1000));
			long minute = (long) Math.floor((time / 60 / 1000.0F));
			int hour = (int) Math.floor((time / 60 / 60 / 1000.0F));
			long day = (long) Math.ceil((time / 24 / 60 / 60 / 1000.0F));
			if  (minute<=30){
				sb.append("刚刚");
			}else if (minute> 30 && minute <=60){
				sb.append( "30分钟前");
			}else if (hour >= 1 && hour < 24){
				sb.append( hour + "小时前");
			}else if (hour>=24){
				sb.append(getDateToString2(t,"MM-dd HH:mm"));
			}
		}

		return sb.toString();

	}

}
