// Stands in for the SDK's device-state snapshot taken when a report starts; build() reads it from the device.
package com.instabug.library.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.user.UserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {
	private String appVersion, batteryState, carrier, currentView, screenDensity, device, userEmail, instabugLog,
			locale, networkLogs = "[]", screenOrientation, os, screenSize, sdkVersion = "stand-in",
			userAttributes = "{}", userData, wifiSSID;
	private int batteryLevel;
	private long duration, reportedAt, usedMemory, totalMemory, usedStorage, totalStorage;
	private boolean deviceRooted, wifiEnabled;
	private final List<String> consoleLog = new ArrayList<>();
	private final List<String> userSteps = new ArrayList<>();

	/**
	 * In this stub, build leaves consoleLog and userSteps empty, networkLogs "[]", userAttributes
	 * "{}", deviceRooted false, and instabugLog and userData null. The SDK's bug reports, by
	 * contrast, carry the app's console log, user steps, network log, user attributes, user data
	 * and whether the device is rooted.
	 */
	public static State build(Context context) {
		State s = new State();
		try {
			s.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			s.appVersion = null;
		}
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		s.batteryLevel = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		s.batteryState = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? "Charging" : "Unplugged";
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		s.carrier = telephony == null ? null : telephony.getNetworkOperatorName();
		Activity activity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
		s.currentView = activity == null ? null : activity.getClass().getName();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		s.screenDensity = metrics.densityDpi + "dpi";
		s.screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
		s.screenOrientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		s.device = Build.MANUFACTURER + " " + Build.MODEL;
		s.os = "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
		s.duration = SystemClock.elapsedRealtime();
		s.reportedAt = System.currentTimeMillis();
		s.userEmail = UserManager.getEmail();
		s.locale = Locale.getDefault().toString();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		s.totalMemory = memory.totalMem / (1024 * 1024);
		s.usedMemory = (memory.totalMem - memory.availMem) / (1024 * 1024);
		StatFs stat = new StatFs(context.getFilesDir().getPath());
		s.totalStorage = stat.getTotalBytes() / (1024 * 1024);
		s.usedStorage = (stat.getTotalBytes() - stat.getAvailableBytes()) / (1024 * 1024);
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		s.wifiEnabled = wifi != null && wifi.isWifiEnabled();
		s.wifiSSID = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
		return s;
	}

	public String getAppVersion() { return appVersion; }
	public int getBatteryLevel() { return batteryLevel; }
	public String getBatteryState() { return batteryState; }
	public String getCarrier() { return carrier; }
	public List<String> getConsoleLog() { return consoleLog; }
	public String getCurrentView() { return currentView; }
	public String getScreenDensity() { return screenDensity; }
	public String getDevice() { return device; }
	public boolean isDeviceRooted() { return deviceRooted; }
	public long getDuration() { return duration; }
	public String getUserEmail() { return userEmail; }
	public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
	public String getInstabugLog() { return instabugLog; }
	public void setInstabugLog(String instabugLog) { this.instabugLog = instabugLog; }
	public String getLocale() { return locale; }
	public long getUsedMemory() { return usedMemory; }
	public long getTotalMemory() { return totalMemory; }
	public String getNetworkLogs() { return networkLogs; }
	public String getScreenOrientation() { return screenOrientation; }
	public String getOS() { return os; }
	public long getReportedAt() { return reportedAt; }
	public String getScreenSize() { return screenSize; }
	public String getSdkVersion() { return sdkVersion; }
	public long getUsedStorage() { return usedStorage; }
	public long getTotalStorage() { return totalStorage; }
	public String getUserAttributes() { return userAttributes; }
	public String getUserData() { return userData; }
	public void setUserData(String userData) { this.userData = userData; }
	public List<String> getUserSteps() { return userSteps; }
	public String getWifiSSID() { return wifiSSID; }
	public boolean isWifiEnable() { return wifiEnabled; }

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("app_version", appVersion);
		map.put("battery", batteryLevel + "%, " + batteryState);
		map.put("current_view", currentView);
		map.put("device", device);
		map.put("os", os);
		map.put("locale", locale);
		map.put("screen_size", screenSize);
		map.put("reported_at", reportedAt);
		map.put("console_log", consoleLog.toString());
		map.put("user_steps", userSteps.toString());
		return map;
	}
}
