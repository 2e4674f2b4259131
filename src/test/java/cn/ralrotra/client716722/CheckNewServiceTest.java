/*
 * Checks under Robolectric that starting the application starts CheckNewService, that creating the
 * service schedules one repeating wakeup alarm to CheckAlarmReceiver with the preference interval
 * and an AppID extra, that destroying it cancels that alarm, and that with bgnotification off
 * nothing is scheduled.
 */
package cn.ralrotra.client716722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CheckNewServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void applicationStartsServiceWhichSchedulesAndCancelsTheAlarm() {
		// The application's onCreate has already run before the test and asked for the service.
		assertEquals(CheckNewService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The interval is stored as a string of milliseconds; "60000" must come back as a 60000 ms
		// repeat.
		app.getSharedPreferences("cn.ralrotra.client716722_preferences", Context.MODE_PRIVATE).edit()
				.putString("interval", "60000").commit();
		ServiceController<CheckNewService> service = Robolectric.buildService(CheckNewService.class).create();

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		// The alarm's PendingIntent keeps the intent that it fires, so its target and extras can
		// be read.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CheckAlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("cn.ralrotra.client716722", intent.getStringExtra("AppID"));

		// Destroying the service must cancel that PendingIntent, leaving no alarm scheduled.
		service.destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void switchedOffSchedulesNoAlarm() {
		// With bgnotification false, creating the service must schedule nothing.
		app.getSharedPreferences("cn.ralrotra.client716722_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("bgnotification", false).commit();
		Robolectric.buildService(CheckNewService.class).create();

		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
