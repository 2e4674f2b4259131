/*
 * Runs the periodic background check for new content. Each alarm broadcast must pass four checks:
 * the bgnotification preference, a matching AppID extra, a usable network and the allowed hour
 * window. Only then does a worker thread ask the server for items newer than the stored lastID.
 * When the server reports new items, the new lastID is saved and one status-bar notification is
 * posted that opens AlarmAlert with the push details in its extras. The context is kept in a field
 * that CheckIsNetworkConnect reads, so that method only works after onReceive has set it.
 */
package cn.ralrotra.client716722;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.ralrotra.client716722.api.Content;
import cn.ralrotra.client716722.api.LogPrint;
import cn.ralrotra.client716722.api.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckAlarmReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive; CheckIsNetworkConnect reads it, so calling that method
	 * before any broadcast arrives has no context to use.
	 */
	Context _context; 
	NotificationManager mNotificationManager;
	@Override
	public void onReceive(final Context context, Intent intent) {
		// 后台自动检测更新
		_context = context; 
		LogPrint.d("CheckNewService", "CheckAlarmReceiver:onReceive");
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		SharedPreferences prefs = context.getSharedPreferences("cn.ralrotra.client716722_preferences",
				Context.MODE_PRIVATE);
		// The default for bgnotification comes from a string resource and counts as enabled when
		// it reads "1"; CheckNewService applies the same rule when scheduling the alarm.
		if (prefs.getBoolean("bgnotification",
				context.getString(R.string.BackgroundNotification).equals("1"))) {

			// only handle alarms sent for this app
			try {
				// A missing extras bundle throws here and the catch returns, so only broadcasts
				// carrying exactly this package's AppID go on.
				String appId = intent.getExtras().getString("AppID");
				if (appId == null) {
					LogPrint.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:null");
					return;
				}
				if (appId != null && !appId.equals("cn.ralrotra.client716722")) {
					LogPrint.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:" + appId);
					return;
				}
			} catch (Exception e) {
				return;
			}

			int starttime = Integer.parseInt(prefs.getString("starttime",
					"7"));
			int endtime = Integer.parseInt(prefs.getString("endtime", "20"));
			LogPrint.d("CheckNewService", "starttime:" + starttime
					+ ",endtime" + endtime);

			SimpleDateFormat df = new SimpleDateFormat("HH");
			// Both hour bounds are inclusive: with the defaults 7 and 20, a check at 20:45 (hour
			// 20) runs, while one at 21:00 or 6:59 returns.
			int nowHour = Integer.parseInt(df.format(new Date()));

			if (!CheckIsNetworkConnect()) {
				LogPrint.d("CheckNewService", "Network not connect");
				return;
			}

			if (nowHour < starttime || nowHour > endtime) {
				LogPrint.d("CheckNewService", "Time error");
				return;
			}

			// The server request runs on its own thread so onReceive returns at once; nothing
			// waits for the thread or reports its result back.
			new Thread() {
				public void run() {
					try {
						LogPrint.d("CheckNewService", "Checking new content...");

						SharedPreferences prefs = context.getSharedPreferences("cn.ralrotra.client716722_preferences",
								Context.MODE_PRIVATE);

						boolean vibrate = prefs.getBoolean("vibrate", false);

						String LastID = prefs.getString("lastID", "0");

						Model.NewCheck newcheck = Content.NewCheck(context, LastID);
						
						Model.Tuisong tuisong = new Model.Tuisong();
						// An empty NewLastID counts as 0; any other non-numeric one throws here,
						// the catch below then drops the whole check, and lastID stays unchanged.
						tuisong.NewLastID = newcheck.NewLastID.equals("") ? 0 : Long.parseLong(newcheck.NewLastID);
						tuisong.NewContent = newcheck.NewContent;
						tuisong.ZhuiType = newcheck.ZhuiType;
						tuisong.ZhuiID = newcheck.ZhuiID;
						
						LogPrint.d("CheckNewService", "OK,LastID:" + newcheck.NewLastID
								+ ",newCount:" + newcheck.NewCount);
						// lastID advances only on a successful status with a real id, so after a
						// failed or empty reply the next check asks again from the old id.
						if (newcheck.Status.Status) {
							if(!newcheck.NewLastID.equals("0") && !newcheck.NewLastID.equals("")) {
								LastID = newcheck.NewLastID;

								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("lastID", LastID);
								editor.commit(); 
							}

							int NewCount = newcheck.NewCount;
							LogPrint.d("CheckNewService", "OK,LastID:" + LastID
									+ ",newCount:" + NewCount);

							if (0 != NewCount) {
								
								// Static running total of new items across checks in this process;
								// nothing in this class resets it.
								ShowCount += NewCount;
								
								CharSequence tickerText =context.getString(R.string.app_name);
								long when = System.currentTimeMillis();
								CharSequence contentTitle = context.getString(R.string.new_)+context.getString(R.string.app_name)+context.getString(R.string.message); 
								CharSequence contentText = newcheck.NewContent; 
								
								Intent notificationIntent = new Intent(context, AlarmAlert.class); 
								Bundle bundle=new Bundle();  
								bundle.putInt("SCID",tuisong.SCID);
								bundle.putInt("SoftID",tuisong.SoftID);
								bundle.putLong("NewLastID",tuisong.NewLastID);
								bundle.putString("NewContent",tuisong.NewContent);
								bundle.putInt("ZhuiType",tuisong.ZhuiType);
								bundle.putInt("ZhuiID",tuisong.ZhuiID);
								notificationIntent.putExtras(bundle);  
								// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
								// and overwrites its extras, so tapping the notification opens
								// AlarmAlert with the latest push only.
								PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
								Notification notification = new Notification(R.drawable.icon32x32, tickerText, when);
								notification.defaults |= Notification.DEFAULT_SOUND;
								if (vibrate) {
									notification.defaults |= Notification.DEFAULT_VIBRATE;
								}
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
								notification.setLatestEventInfo(context, contentTitle, contentText,
										contentIntent);
								LogPrint.d("CheckNewService", "Ready notify:"
										+ NewCount);
								// The fixed id makes each new notification replace the previous
								// one instead of stacking.
								mNotificationManager.notify(NOTIFY_ID, notification);
							}
						}
					} catch (Exception ex) {
						LogPrint.d("CheckNewService", "error2:" + ex.getMessage());
					}
				}
			}.start();
		}
	}
	

	/**
	 * Reports a usable connection only when background data is allowed and the active network is
	 * either connected Wi-Fi or connected mobile data with a subtype above 0 while not roaming;
	 * every other case returns false.
	 */
	public boolean CheckIsNetworkConnect() {
		boolean ret = false;

		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager tm = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && cm.getBackgroundDataSetting()) {
			int nType = info.getType();
			int nSubType = info.getSubtype();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				ret = info.isConnected();
			} else if (nType == ConnectivityManager.TYPE_MOBILE
					&& nSubType > 0 && !tm.isNetworkRoaming()) {
				ret = info.isConnected();
			}
		}

		return ret;

	}
	static final int NOTIFY_ID = 1;
	public static int ShowCount = 0;
}
