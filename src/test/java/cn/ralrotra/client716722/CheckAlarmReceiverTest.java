/*
 * Runs the background check end to end under Robolectric against a real HTTP server: before each
 * test, stubs/ContentServer.java starts in a separate JVM on a free port with a seeded message
 * file, the hour window is opened and a connected wifi network is set. The first test fires the
 * scheduled alarm twice, checks the notification text, the stored lastID and ShowCount after each
 * round, then opens the notification's intent in AlarmAlert. The second sends broadcasts lacking
 * AppID, outside the hours or without a network, and expects no notification and no lastID.
 */
package cn.ralrotra.client716722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.ralrotra.client716722.api.URLParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CheckAlarmReceiverTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the file that PreferenceManager's default preferences use (package name plus
	 * _preferences), so the code under test reads these values.
	 */
	SharedPreferences prefs = app.getSharedPreferences("cn.ralrotra.client716722_preferences", Context.MODE_PRIVATE);
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	File messages;
	Process server;

	@Before
	public void startServerOnWifi() throws Exception {
		messages = File.createTempFile("messages", ".txt");
		messages.deleteOnExit();
		// Lines hold ID, ZhuiType, ZhuiID and text; IDs 1 to 3 are all newer than a lastID of 0,
		// so the first check should report three, with "third" as content.
		write("1\t0\t0\tfirst\n2\t0\t0\tsecond\n3\t1\t7\tthird\n");
		// Port 0 lets the server pick a free port, which it prints at the end of its first output
		// line.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ContentServer.java", "0",
				messages.getPath()).redirectErrorStream(true).start();
		// readLine blocks until that line appears, so no request goes out before the server
		// listens.
		String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// Takes the text after the last space of "ContentServer on port N".
		URLParam.ServerURL = "http://localhost:" + started.substring(started.lastIndexOf(' ') + 1) + "/";

		// A window of 0 to 23 spans every clock hour; the second test's 24 to 25 spans none.
		prefs.edit().putString("starttime", "0").putString("endtime", "23").commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The second test clears the active network to show that nothing is fetched without one.
		shadowOf(cm).setBackgroundDataSetting(true);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopServer() {
		// Ends the server JVM so no process or port outlives the test.
		server.destroy();
	}

	void write(String lines) throws Exception {
		// Appends, so earlier lines stay; the server rereads the file on every request, so lines
		// written between alarms count at the next check.
		Files.write(messages.toPath(), lines.getBytes("UTF-8"), StandardOpenOption.APPEND);
	}

	/**
	 * Polls every 50 ms for up to 10 seconds, since the notification can appear after the
	 * broadcast returns; it needs the NOTIFY_ID notification with exactly this text.
	 */
	Notification awaitNotification(String text) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Notification n = notifications.getNotification(CheckAlarmReceiver.NOTIFY_ID);
			if (n != null && text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()))
				return n;
		}
		throw new AssertionError("no notification of " + text);
	}

	@Test
	public void alarmsNotifyOfNewMessagesAndTheNotificationOpensTheAlert() throws Exception {
		// Creating the service schedules the repeating alarm fired below.
		Robolectric.buildService(CheckNewService.class).create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// ShowCount is static and may keep counts from earlier tests, so the checks are relative
		// to this value.
		int shown = CheckAlarmReceiver.ShowCount;

		// Firing the alarm sends its saved intent, AppID included, to CheckAlarmReceiver; idling
		// the main looper lets the broadcast run.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		awaitNotification("third");
		assertEquals("3", prefs.getString("lastID", ""));
		// One alarm raised ShowCount by 3, the server's NewCount, and lastID took NewLastID "3".
		assertEquals(shown + 3, CheckAlarmReceiver.ShowCount);

		// The next check sends lastID 3 and gets NewCount 2 with "fifth" as the newest, so
		// ShowCount reaches shown + 5.
		write("4\t0\t0\tfourth\n5\t2\t9\tfifth\n");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = awaitNotification("fifth");
		assertEquals("5", prefs.getString("lastID", ""));
		assertEquals(shown + 5, CheckAlarmReceiver.ShowCount);

		// The PendingIntent keeps the intent that it launches, so AlarmAlert can be started here
		// with the same NewContent.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		ActivityController<AlarmAlert> alert = Robolectric.buildActivity(AlarmAlert.class, open).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("fifth", shadowOf(dialog).getMessage().toString());
		// Dismissing must finish the activity, which AlarmAlert's dismiss listener does.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.get().isFinishing());
	}

	@Test
	public void noCheckWithoutAppIdNetworkOrWithinHours() throws Exception {
		// First case: the intent has no AppID extra.
		app.sendBroadcast(new Intent(app, CheckAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent alarm = new Intent(app, CheckAlarmReceiver.class).putExtra("AppID", "cn.ralrotra.client716722");
		// Second case: AppID set, but start and end hours 24 and 25.
		prefs.edit().putString("starttime", "24").putString("endtime", "25").commit();
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		prefs.edit().putString("starttime", "0").putString("endtime", "23").commit();
		// Third case: the window is back to the whole day, but there is no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		// Gives any check running in the background 1.5 s to post before asserting that none came.
		Thread.sleep(1500);
		assertEquals(0, notifications.size());
		// lastID was never stored, so the default "0" is read back.
		assertEquals("0", prefs.getString("lastID", "0"));
	}
}
