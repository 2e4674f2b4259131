/*
 * Schedules the repeating alarm that drives CheckAlarmReceiver. When the service is created with
 * background notification enabled, it reads the interval preference and registers an alarm
 * carrying this package's AppID; when it is destroyed, it cancels that alarm.
 */
package cn.ralrotra.client716722;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cn.ralrotra.client716722.api.LogPrint;

public class CheckNewService extends Service {
	private final IBinder mBinder = new LocalBinder();
	AlarmManager am=null;
	PendingIntent pii = null;
	/**
	 * In milliseconds; the default 6 * 60 * 60 * 1000 is 21,600,000, six hours. Because the field
	 * is static, a value read from preferences becomes the default for later services in the same
	 * process.
	 */
	static long interval = 6 * 60 * 60 * 1000;

	public class LocalBinder extends Binder {
		CheckNewService getService() {
			return CheckNewService.this;  
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogPrint.d("CheckNewService", "service onBind");
		return mBinder;
	}

	@Override   
	public void onCreate() {
		LogPrint.d("CheckNewService", "service create");

		SharedPreferences prefs = getSharedPreferences("cn.ralrotra.client716722_preferences",
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("bgnotification",
				getString(R.string.BackgroundNotification).equals("1"))) {
			LogPrint.d("CheckNewService", "startING");

			interval = Long.parseLong(prefs.getString("interval",
					interval + ""));
			LogPrint.d("CheckNewService", "interval:" + interval);

			Intent intent = new Intent(CheckNewService.this,
					CheckAlarmReceiver.class);
			intent.putExtra("AppID", "cn.ralrotra.client716722");
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			pii = PendingIntent.getBroadcast(CheckNewService.this, 0, intent,
				             PendingIntent.FLAG_UPDATE_CURRENT);
			   
			// The first trigger is due immediately and then repeats every interval ms, waking the
			// device; CheckAlarmReceiver goes on only when it finds the AppID extra.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), interval, pii);
		} else 
			LogPrint.d("CheckNewService", "service:bgnotification false");

		
	}

	@Override
	public void onDestroy() { 
		LogPrint.d("CheckNewService", "onDestroy");
		// am and pii are set only when the alarm was scheduled, so a service created with
		// bgnotification off has nothing to cancel.
		if(am != null && pii != null) am.cancel(pii);
		super.onDestroy();
	}
   
}
