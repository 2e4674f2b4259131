/*
 * Stores itself in the static mApp when the process starts, and at that moment launches
 * CheckNewService; addActivity appends to a plain list.
 */
package cn.ralrotra.client716722;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

public class MyApplication extends Application {
	public static MyApplication mApp;
	ArrayList<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// mApp is null until this runs, which happens before any activity, service or receiver of
		// the app is created.
		mApp = this;
		// Nothing else starts the background check.
		startService(new Intent(this, CheckNewService.class));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
