package com.eltavik.emaster.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 全局工具：字符串、设备与网络、存储、界面尺寸、日期、CRM 标签等
 */
public class AppUtil {

	private static Typeface typeface;

	/** CRM 标签 Id → 名称（详情页读取“销售动作”标签时写入） */
	private static Map<String, String> tagmap = new HashMap<String, String>();

	// ---------------- 字符串 / 数字 ----------------

	/**
	 * 非 null、非空串且不是 JSON null 的文字 "null"
	 */
	public static boolean isEntityString(String s) {
		return s != null && s.length() > 0 && !s.equals("null");
	}

	/**
	 * 0 视为空
	 */
	public static boolean isEmptyInt(int i) {
		return i == 0;
	}

	// ---------------- 设备 / 网络 ----------------

	/**
	 * 设备唯一标识（ANDROID_ID）
	 */
	public static String getdevives(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id == null ? "" : id;
	}

	/**
	 * 设备型号
	 */
	public static String getdeviveType(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * IMEI；无权限或取不到时用 ANDROID_ID
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			if (isEntityString(imei)) {
				return imei;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getdevives(context);
	}

	public static boolean isOnLine(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 无网络提示框：“设置”打开无线网络设置
	 */
	public static void noNetShowDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络不可用")
				.setMessage("当前网络不可用，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * GPS 是否开启；acceptNetwork 为 true 时网络定位开启也算开启
	 */
	public static boolean isGpsOPen(Context context, boolean acceptNetwork) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return acceptNetwork && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean hasGPSDevice(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.getAllProviders() != null
				&& lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开系统定位设置
	 */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本应用的版本名，取不到时为 null
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 逐段比较版本号 (1.3 比 1.2.10 新, 缺的段当 0)：newv 较新时为正, 相同为 0, 较旧为负
	 */
	public static int compareVersion(String oldv, String newv) {
		String[] o = oldv.split("\\."), n = newv.split("\\.");
		for (int i = 0; i < Math.max(o.length, n.length); i++) {
			int d = (i < n.length ? Integer.parseInt(n[i]) : 0) - (i < o.length ? Integer.parseInt(o[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ---------------- 存储 ----------------

	/**
	 * 外部存储根目录；不可用时为 null
	 */
	public static String getSDPath() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			return null;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || dir.exists()) {
			return dir.getPath();
		}
		return null;
	}

	/**
	 * 建立缓存、语音、下载、人脸目录
	 */
	public static void createSDCardDir() {
		String[] dirs = { C.dircache, C.voicecache, C.dirDownload, C.dirFace };
		for (String d : dirs) {
			File f = new File(d);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * 目录下所有文件的大小，单位 KB（1000 字节）
	 */
	public static long cachesize(String dir) {
		return size(new File(dir)) / 1000;
	}

	private static long size(File f) {
		if (!f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long total = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				total += size(c);
			}
		}
		return total;
	}

	/**
	 * 删除目录里的全部内容（目录本身保留，之后仍可写入缓存）
	 */
	public static void deleteDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteDir(f.getPath());
			}
			f.delete();
		}
	}

	public static boolean hasFile(String dir, String name) {
		return name != null && new File(dir, name).exists();
	}

	/**
	 * 按扩展名判断是否图片
	 */
	public static boolean isImage(String path) {
		if (path == null) {
			return false;
		}
		String p = path.toLowerCase(Locale.US);
		int q = p.indexOf('?');
		if (q >= 0) {
			p = p.substring(0, q);
		}
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
				|| p.endsWith(".bmp") || p.endsWith(".webp");
	}

	public static void cleanSharedPreferences(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	// ---------------- 界面 ----------------

	/**
	 * 图标字体 iconfont.ttf（assets）
	 */
	public static Typeface gettypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
		}
		return typeface;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 让嵌在 ScrollView 里的 ListView 显示全部行：按所有行的高度设置它的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
				: getScreenWidth(listView.getContext()), View.MeasureSpec.AT_MOST);
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	// ---------------- 日期 ----------------

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 解析 "yyyy-MM-dd[ HH:mm[:ss]]"（日期与时间之间可有多个空格或 T），失败返回 null
	 */
	private static Date parse(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim().replace('T', ' ').replaceAll("\\s+", " ");
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				f.setLenient(false);
				return f.parse(t.length() > p.length() ? t.substring(0, p.length()) : t);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/** 今天，yyyy-MM-dd */
	public static String getdateymd() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 今年 */
	public static int getdatey() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 本月（1–12） */
	public static int getdateM() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** 今天是几号，两位数字（"05"） */
	public static String getdateDay() {
		return format("dd", new Date());
	}

	/** 现在，yyyy-MM-dd HH:mm */
	public static String getdate() {
		return format("yyyy-MM-dd HH:mm", new Date());
	}

	/** 年、月（1–12）、日 → yyyy-MM-dd */
	public static String getDate(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	/** date 之前 days 天（date 为 null 时以今天计） */
	public static Date getDateBefore(Date date, int days) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	/** date 之后 days 天（date 为 null 时以今天计） */
	public static Date getDateAfter(Date date, int days) {
		return getDateBefore(date, -days);
	}

	/** date 之前 days 天，显示为 "M月d日" */
	public static String getDateBeforeStr(Date date, int days) {
		return format("M月d日", getDateBefore(date, days));
	}

	/** date 之后 days 天，显示为 "M月d日" */
	public static String getDateAfterStr(Date date, int days) {
		return format("M月d日", getDateAfter(date, days));
	}

	/**
	 * yyyy-MM-dd 是周几：周一为 1 … 周日为 7；无法解析时为 1
	 */
	public static int DateToWeek(String date) {
		Date d = parse(date);
		if (d == null) {
			return 1;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int w = c.get(Calendar.DAY_OF_WEEK) - 1;
		return w == 0 ? 7 : w;
	}

	/**
	 * yyyy-MM-dd 加 days 天，仍为 yyyy-MM-dd；无法解析时原样返回
	 */
	public static String getFormatDate(String date, int days) {
		Date d = parse(date);
		if (d == null) {
			return date;
		}
		return format("yyyy-MM-dd", getDateAfter(d, days));
	}

	/**
	 * "y-M-d" 是星期几，按 Calendar：周日为 1 … 周六为 7（调用者减 1 得到月历的列号）
	 */
	public static int getWeek(String date) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * yyyy-MM-dd → "星期一" … "星期日"；无法解析时为空串
	 */
	public static String getWeekDay(String date) {
		Date d = parse(date);
		if (d == null) {
			return "";
		}
		String[] names = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return names[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * yyyy-MM-dd 的显示文字 "M月d日"（同各任务列表 adapter 的同名方法）；无法解析时原样
	 */
	public static String getSpecifiedDate(String date) {
		Date d = parse(date);
		return d == null ? date : format("M月d日", d);
	}

	/** 某年某月（1–12）的天数 */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * first 不晚于 second 时为 true（"yyyy-MM-dd[ HH:mm[:ss]]"）；任一无法解析时为 false
	 */
	public static boolean compareDate(String first, String second) {
		Date a = parse(first);
		Date b = parse(second);
		if (a == null || b == null) {
			return false;
		}
		return !a.after(b);
	}

	/** 毫秒时间 → yyyy-MM-dd HH:mm:ss */
	public static String getDateBySec(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
	}

	/**
	 * 录音时长（毫秒）→ 显示文字，如 5" 或 1'05"
	 */
	public static String getTimeFromSec(int millis) {
		int sec = (millis + 999) / 1000;
		if (sec < 60) {
			return sec + "\"";
		}
		return sec / 60 + "'" + String.format(Locale.US, "%02d", sec % 60) + "\"";
	}

	/**
	 * 服务器时间（"yyyy-MM-ddTHH:mm:ss…"）→ "yyyy-MM-dd HH:mm"；无法解析时为空串
	 */
	public static String mytime(String serverDateTime) {
		Date d = parse(serverDateTime);
		return d == null ? "" : format("yyyy-MM-dd HH:mm", d);
	}

	/**
	 * 今天是否在 from 与 to（yyyy-MM-dd，含两端）之间
	 */
	public static boolean isBetweenDate(String from, String to) {
		String today = getdateymd();
		return compareDate(from, today) && compareDate(today, to);
	}

	// ---------------- 其他 ----------------

	/**
	 * 音频文件时长（毫秒），无法读取时为 0
	 */
	public static int getMediaTime(String path, Context context) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			player.release();
		}
	}

	public static void settagmap(String id, String name) {
		tagmap.put(id, name);
	}

	public static Map<String, String> gettagmap() {
		return tagmap;
	}

	/**
	 * 标签名称 → 图标字符串资源
	 */
	public static int gettagid(String name) {
		if (name == null) {
			return R.string.crm_Label;
		} else if (name.contains("电话")) {
			return R.string.phone;
		} else if (name.contains("短信")) {
			return R.string.message;
		} else if (name.contains("邮件")) {
			return R.string.email;
		} else if (name.contains("拜访")) {
			return R.string.crm_seeyou;
		} else if (name.contains("宴请")) {
			return R.string.crm_yanqing;
		} else if (name.contains("汇报")) {
			return R.string.crm_huibao;
		} else if (name.contains("会")) {
			return R.string.crm_huiwu;
		}
		return R.string.crm_Label;
	}

	/**
	 * 把 source 的字段值复制到 target（source 须为 target 的同类或子类实例，静态与 final 字段除外）；
	 * 任一为 null 或类型不符时返回 false
	 */
	public static boolean upDataModel(Object target, Object source) {
		if (target == null || source == null || !target.getClass().isInstance(source)) {
			return false;
		}
		try {
			for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
						continue;
					}
					f.setAccessible(true);
					f.set(target, f.get(source));
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
