/*
 * Drives MainActivity and FinActivity under Robolectric the way a user would, then checks the
 * results in MyRenderer's fields (read by reflection), the TimerPref preferences and the shadow
 * AlarmManager, Vibrator and MediaPlayer. tap turns a point of the renderer's 2:3 area into window
 * pixels and dispatches it. startFiveMinutes launches and taps, fireAlarm sends the alarm that
 * Start scheduled and launches the activity the receiver starts, and plug broadcasts headset
 * changes. Each helper idles the main looper after acting, so posted work has run before any
 * assert.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run as a user runs it: taps on the GL view, the alarm, the headphones. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/**
	 * Points in MyRenderer's units: x runs -1..1, and y runs from 1.5 at the top to -1.5 at the
	 * bottom. BOTTOM is one spot whose button is Start, Cancel or Stop depending on the mode, as
	 * the tests show. CLOSE sits above it in the countdown, and HOWTO sits near the top left
	 * corner.
	 */
	static final float[] ADD1 = {-0.7f, -0.7f}, ADD5 = {0, -0.7f}, ADD30 = {0.7f, -0.7f},
			CLEAR = {0.75f, 0}, BOTTOM = {0, -1.25f}, CLOSE = {0, -0.6f}, HOWTO = {-0.8f, 1.3f};

	Application app;
	AlarmManager alarmManager;
	/**
	 * The MediaPlayer the app created last, stored by the create listener; it is null until the
	 * app makes one.
	 */
	MediaPlayer player;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The host's setting: Robolectric's MediaPlayer plays any data source for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// The listener is static in ShadowMediaPlayer, so each setUp points it at the current test
		// instance's field.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	static MyRenderer renderer(MainActivity activity) throws Exception {
		// mRenderer is private in MainActivity, so reflection reads it; LaunchTest and
		// RendererTest reuse this helper.
		Field f = MainActivity.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		return (MyRenderer) f.get(activity);
	}

	static ActivityController<MainActivity> launch(Intent intent) {
		// setup() takes the activity through create, start and resume, to visible, before the test
		// taps it.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Taps the screen where MyRenderer draws the point (x, y) of its 2:3 area. */
	static void tap(MainActivity activity, float[] at) {
		// The GL view is the first child of the content view.
		View gl = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Uses the same k as MyGLSurfaceView.onTouchEvent, so the pixel maps back to the point
		// given. For a 1080 x 1920 view, k is 540 and the 1080 x 1620 area starts 150 px down, so
		// BOTTOM (0, -1.25) lands at x 540 and y 150 + 2.75 x 540 = 1635.
		int k = Math.min((gl.getWidth() + 1) / 2, (gl.getHeight() + 2) / 3);
		int[] loc = new int[2];
		// Window coordinates are needed because the event goes to the activity, not straight to
		// the view.
		gl.getLocationInWindow(loc);
		float px = loc[0] + (gl.getWidth() - 2 * k) / 2 + (at[0] + 1) / 2 * 2 * k;
		float py = loc[1] + (gl.getHeight() - 3 * k) / 2 + (1.5f - at[1]) / 3 * 3 * k;
		long now = SystemClock.uptimeMillis();
		// MyGLSurfaceView acts on DOWN alone; the UP ends the gesture as a real tap would.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
		// Runs whatever the tap posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(MainActivity activity, float[] at, int times) {
		for (int i = 0; i < times; i++) {
			tap(activity, at);
		}
	}

	String timer() {
		// The saved countdown as the tests assert it: seconds, a colon, then a start time. It is
		// null once removed.
		return app.getSharedPreferences("TimerPref", Context.MODE_PRIVATE).getString("timer", null);
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	/** Sets a wait of five minutes and taps Start. */
	MainActivity startFiveMinutes() {
		MainActivity main = launch(new Intent(app, MainActivity.class)).get();
		tap(main, ADD5);
		tap(main, BOTTOM);
		return main;
	}

	/** Delivers the scheduled alarm as AlarmManager does and opens the activity it starts. */
	ActivityController<MainActivity> fireAlarm() throws Exception {
		// The first alarm is the one Start scheduled; get(0) throws if none was set.
		ScheduledAlarm alarm = alarms().get(0);
		// Sending the PendingIntent delivers it to AlarmBroadcastReceiver; idling lets the
		// receiver run and start the activity.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver's startActivity lands in the application's queue, and taking it here
		// removes it from that queue.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return launch(started);
	}

	void plug(int state) {
		// A state of 1 reports headphones plugged in, and 0 reports them unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setTheWait() throws Exception {
		MainActivity main = launch(new Intent(app, MainActivity.class)).get();
		MyRenderer renderer = renderer(main);
		// Each button adds its minutes as seconds: ADD1 adds 60, ADD5 300 and ADD30 1800.
		tap(main, ADD1);
		assertEquals(60, renderer.LTime);
		tap(main, ADD5);
		tap(main, ADD30);
		assertEquals(60 + 300 + 1800, renderer.LTime);
		tap(main, CLEAR);
		assertEquals(0, renderer.LTime);

		// 33 x 30 + 5 + 4 x 1 minutes is 999, the most; one more minute goes back to 0.
		tap(main, ADD30, 33);
		tap(main, ADD5);
		tap(main, ADD1, 4);
		assertEquals(59940, renderer.LTime);
		tap(main, ADD1);
		assertEquals(0, renderer.LTime);
	}

	@Test
	public void startSchedulesTheAlarm() throws Exception {
		MainActivity idle = launch(new Intent(app, MainActivity.class)).get();
		// With a wait of 0, Start schedules nothing and the setting screen (mode 0) stays.
		tap(idle, BOTTOM);
		assertTrue(alarms().isEmpty());
		assertEquals(0, renderer(idle).ModeId);

		long before = System.currentTimeMillis();
		MainActivity main = startFiveMinutes();
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm is due five minutes after Start, with 5 s of slack for the time the taps take.
		assertTrue(Math.abs(alarm.triggerAtTime - before - 5 * 60 * 1000) < 5000);
		assertEquals(AlarmBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Right after Start, the stored string holds the 300 s wait with a start time of 0.
		assertEquals("300:0", timer());
		assertEquals(1, renderer(main).ModeId);
	}

	@Test
	public void closeKeepsTheCountdownForTheNextLaunch() throws Exception {
		MainActivity main = startFiveMinutes();
		// The start time the renderer recorded at Start.
		long started = renderer(main).mStartTime;
		tap(main, CLOSE);
		assertTrue(main.isFinishing());
		// Close finishes the activity and stores the wait with its real start time, which the next
		// launch reads back.
		assertEquals("300:" + started, timer());

		MyRenderer again = renderer(launch(new Intent(app, MainActivity.class)).get());
		assertEquals(1, again.ModeId);
		assertEquals(300, again.LTime);
		assertEquals(started, again.mStartTime);
	}

	@Test
	public void cancelDropsTheAlarm() throws Exception {
		MainActivity main = startFiveMinutes();
		// In the countdown, BOTTOM is Cancel.
		tap(main, BOTTOM);
		assertTrue(alarms().isEmpty());
		assertNull(timer());
		assertEquals(0, renderer(main).ModeId);
		assertEquals(0, renderer(main).LTime);
	}

	@Test
	public void alarmVibratesAndPreparesTheSound() throws Exception {
		startFiveMinutes();
		MainActivity alarm = fireAlarm().get();
		// Mode 2 is the alarm screen.
		assertEquals(2, renderer(alarm).ModeId);

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = shadowOf(vibrator).getPattern();
		// The pattern has 40 entries, starting at 500 ms and ending at 1500 ms; a repeat of -1
		// makes it run once.
		assertEquals(40, pattern.length);
		assertEquals(500, pattern[0]);
		assertEquals(1500, pattern[39]);
		assertEquals(-1, shadowOf(vibrator).getRepeat());

		// The sound is looping and prepared, but it is not started while no headphones are in.
		assertTrue(player.isLooping());
		assertEquals(State.PREPARED, shadowOf(player).getState());
	}

	@Test
	public void soundPlaysOnlyIntoHeadphonesAtTheAlarm() throws Exception {
		MainActivity before = launch(new Intent(app, MainActivity.class)).get();
		// Plugging in before the alarm only sets isHead; no player exists yet.
		plug(1);
		assertTrue(renderer(before).isHead);
		assertNull(player);

		startFiveMinutes();
		MainActivity alarm = fireAlarm().get();
		// At the alarm, plugging in starts the prepared player and unplugging stops it.
		plug(1);
		assertTrue(renderer(alarm).isHead);
		assertEquals(State.STARTED, shadowOf(player).getState());
		plug(0);
		assertFalse(renderer(alarm).isHead);
		assertFalse(player.isPlaying());
		// Prepared again, it plays when the headphones come back.
		plug(1);
		assertEquals(State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void stopEndsTheAlarmAndOpensTheEndScreen() throws Exception {
		startFiveMinutes();
		ActivityController<MainActivity> controller = fireAlarm();
		MainActivity alarm = controller.get();
		// Kept so that the asserts check the player the alarm used.
		MediaPlayer sound = player;
		// In mode 2, BOTTOM is Stop.
		tap(alarm, BOTTOM);

		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
		assertEquals(State.END, shadowOf(sound).getState());
		assertEquals(FinActivity.class.getName(),
				shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alarm.isFinishing());
		// After the destroy, the saved string reads 0:0.
		controller.pause().stop().destroy();
		assertEquals("0:0", timer());
	}

	@Test
	public void howToOverlayOpensAndCloses() throws Exception {
		MainActivity main = launch(new Intent(app, MainActivity.class)).get();
		tap(main, HOWTO);
		// HOWTO shows the overlay.
		assertEquals(View.VISIBLE, main.howtov.getVisibility());
		// The overlay takes the taps that land on it.
		tap(main, ADD1);
		assertEquals(0, renderer(main).LTime);

		// The overlay's own close button hides it with GONE.
		main.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, main.howtov.getVisibility());
	}

	@Test
	public void endScreenButtons() {
		FinActivity fin = Robolectric.buildActivity(FinActivity.class).setup().get();
		// FinActivity's texts match these string resources.
		assertEquals(app.getString(R.string.adver1), ((TextView) fin.findViewById(R.id.navigation)).getText());
		assertEquals(app.getString(R.string.adbut), ((TextView) fin.findViewById(R.id.openAd)).getText());

		fin.findViewById(R.id.openAd).performClick();
		// The ad button shows the waitnavi toast.
		assertEquals(app.getString(R.string.waitnavi), ShadowToast.getTextOfLatestToast());

		fin.findViewById(R.id.more).performClick();
		Intent more = shadowOf(fin).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// More starts a VIEW intent with a fixed Uri.
		assertEquals(Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"), more.getData());

		assertFalse(fin.isFinishing());
		fin.findViewById(R.id.close2).performClick();
		// close2 finishes the end screen.
		assertTrue(fin.isFinishing());
	}
}
