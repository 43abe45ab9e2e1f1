/*
 * Drives the level-meter activity under Robolectric: it registers a fake accelerometer, pushes
 * readings to the activity's listener, and checks the angle text, images, sounds, wake lock and
 * saved state that result. setUp resets the activity's static calibration and sound flags and
 * installs the sensor before building the activity. The activity is set up once per test. The
 * helpers read, click, played and imageOf are shared by every test, and read only works once setup
 * has registered the listener.
 */
package com.fenvoVio.LevelMeterV10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelMeterV10ActivityTest {
	private ActivityController<LevelMeterV10Activity> controller;
	private LevelMeterV10Activity activity;
	private SensorManager sensorManager;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		// The calibration offsets and sound switches are static, so a value set by one test, such
		// as the saved-state test, would leak into the next one without this reset.
		LevelMeterV10Activity.calibrate_x = 0;
		LevelMeterV10Activity.calibrate_y = 0;
		LevelMeterV10Activity.buttonSoundEnable = true;
		LevelMeterV10Activity.alarmSoundEnable = true;
		// Gives every media source a 100 ms duration and no preparation delay, so the shadow
		// players can be prepared and started rather than failing on unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the activity is built so that it exists when the activity
		// registers for it; the startup test then checks that registration.
		shadowOf(sensorManager).addSensor(accelerometer);
		controller = Robolectric.buildActivity(LevelMeterV10Activity.class).setup();
		activity = controller.get();
	}

	/**
	 * Delivers one accelerometer event to the registered listeners and then returns the angle
	 * label as it reads straight after that event.
	 */
	private String read(float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
		return ((TextView) activity.findViewById(R.id.angletext)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * A player counts as played only while its shadow state is STARTED, so a paused or
	 * never-started player reads false.
	 */
	private static boolean played(MediaPlayer player) {
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	/**
	 * Returns the drawable resource id the image was created from, so tests compare resource ids
	 * rather than bitmaps.
	 */
	private int imageOf(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startOpensFullScreenLevelThatHoldsWakeLockAndListens() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(LevelMeterV10Activity.class.getName(), launch.getComponent().getClassName());
		int[] ids = {R.id.level_display, R.id.ball_level, R.id.button_x, R.id.button_y, R.id.button_xy,
				R.id.button_calibrate, R.id.button_setting, R.id.angletext, R.id.ref_line_x, R.id.ref_line_y,
				R.id.ref_line_xy, R.id.ad};
		for (int id : ids) assertNotNull(activity.findViewById(id));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.drawable.view_x_axis_on, imageOf(R.id.button_x));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(sensorManager).hasListener(activity.sensorEventListener, accelerometer));
	}

	@Test
	public void everyResourceFieldNamesItsResource() throws Exception {
		Resources res = activity.getResources();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(field.getName(), res.getResourceEntryName(id));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
			}
		}
	}

	@Test
	public void readingShowsXAngle() {
		assertEquals("X: 10.0", read(1.7f, 0.5f, 9.6f));
	}

	@Test
	public void readingPastOneGShowsNinetyWhileBallStopsAtBound() {
		// A reading above one g on x still shows ±90, while the ball's animation angle is held at
		// ±74 so the ball stops at the edge of the display.
		assertEquals("X: 90.0", read(10.3f, 0, 0));
		assertEquals(74f, activity.oldAngleAnimation_x, 0);
		assertEquals("X: -90.0", read(-10.3f, 0, 0));
		assertEquals(-74f, activity.oldAngleAnimation_x, 0);
	}

	@Test
	public void alarmPlaysOnlyWithinOneDegreeOfLevel() {
		// Here x/z is 0.2/9.8, which is just over one degree off level, so the alarm stays silent;
		// 0.1/9.8 is under one degree and starts it.
		read(0.2f, 0, 9.8f);
		assertFalse(played(activity.alarm));
		read(0.1f, 0, 9.8f);
		assertTrue(played(activity.alarm));
	}

	@Test
	public void yButtonSwitchesToYAxisAndBallMovesUp() {
		// Clicking the axis that is already selected plays no click sound; only the actual switch
		// to Y does.
		click(R.id.button_x);
		assertFalse(played(activity.sound));
		click(R.id.button_y);
		assertTrue(played(activity.sound));
		assertEquals(R.drawable.view_x_axis_off, imageOf(R.id.button_x));
		assertEquals(R.drawable.view_y_axis_on, imageOf(R.id.button_y));
		assertEquals(R.drawable.level_display_y, imageOf(R.id.level_display));
		assertEquals(255, ((ImageView) activity.findViewById(R.id.ref_line_y)).getImageAlpha());
		assertEquals(0, ((ImageView) activity.findViewById(R.id.ref_line_x)).getImageAlpha());
		assertEquals("Y: 2.9", read(1.7f, 0.5f, 9.6f));
		// A positive y reading gives a negative Y animation angle, which is the ball moving up on
		// screen.
		assertTrue(activity.oldAngleAnimation_y < 0);
	}

	@Test
	public void xyButtonShowsBothAxesAndAlarmNeedsBoth() {
		click(R.id.button_xy);
		assertEquals(R.drawable.view_xy_axis_on, imageOf(R.id.button_xy));
		assertEquals(R.drawable.level_display_xy, imageOf(R.id.level_display));
		assertEquals(255, ((ImageView) activity.findViewById(R.id.ref_line_xy)).getImageAlpha());
		assertEquals("X: 10.0  Y: 2.9", read(1.7f, 0.5f, 9.6f));
		// In XY mode a reading with only x near level leaves the alarm silent; both axes have to
		// be near level.
		read(0.1f, 0.5f, 9.8f);
		assertFalse(played(activity.alarm));
		read(0.1f, 0.1f, 9.8f);
		assertTrue(played(activity.alarm));
	}

	@Test
	public void calibrateTakesCurrentAngleOfEachModeAsZero() {
		// Calibration takes the angle from the last reading as zero, so repeating the same reading
		// then shows 0.0. Each mode keeps its own offset and shows its own toast.
		read(1.7f, 0.5f, 9.6f);
		click(R.id.button_calibrate);
		assertEquals("Calibrate X-axis Completed!", ShadowToast.getTextOfLatestToast());
		assertEquals("X: 0.0", read(1.7f, 0.5f, 9.6f));

		click(R.id.button_y);
		read(0.5f, 1.7f, 9.6f);
		click(R.id.button_calibrate);
		assertEquals("Calibrate Y-axis Completed!", ShadowToast.getTextOfLatestToast());
		assertEquals("Y: 0.0", read(0.5f, 1.7f, 9.6f));

		click(R.id.button_xy);
		read(2.5f, 3.0f, 9.0f);
		click(R.id.button_calibrate);
		assertEquals("Calibrate XY-axis Completed!", ShadowToast.getTextOfLatestToast());
		assertEquals("X: 0.0  Y: 0.0", read(2.5f, 3.0f, 9.0f));
	}

	@Test
	public void settingsScreenShowsAndSetsSounds() {
		click(R.id.button_setting);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(),
				activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		CheckBox buttonBox = (CheckBox) setting.findViewById(R.id.checkBox1);
		CheckBox alarmBox = (CheckBox) setting.findViewById(R.id.checkBox2);
		assertTrue(buttonBox.isChecked() && alarmBox.isChecked());
		// Unchecking both boxes turns off the button and alarm sounds; the main activity sees the
		// change through the shared static flags without being rebuilt.
		buttonBox.performClick();
		alarmBox.performClick();

		// The settings click may have left the sound STARTED; pausing it first makes played()
		// reflect only the next click.
		activity.sound.pause();
		click(R.id.button_y);
		assertFalse(played(activity.sound));
		read(0, 0.1f, 9.8f);
		assertFalse(played(activity.alarm));
	}

	@Test
	public void savedStateRestoresCalibrationAndSounds() {
		// These values go into the Bundle through saveInstanceState; the statics are then changed
		// so that a real restore can be told apart from leftover state.
		LevelMeterV10Activity.calibrate_x = 3f;
		LevelMeterV10Activity.calibrate_y = -2f;
		LevelMeterV10Activity.buttonSoundEnable = false;
		Bundle state = new Bundle();
		controller.saveInstanceState(state);

		LevelMeterV10Activity.calibrate_x = 0;
		LevelMeterV10Activity.calibrate_y = 0;
		LevelMeterV10Activity.buttonSoundEnable = true;
		// alarmSoundEnable was true when the state was saved, so finding it true again shows the
		// restore writes that flag as well.
		LevelMeterV10Activity.alarmSoundEnable = false;
		Robolectric.buildActivity(LevelMeterV10Activity.class).setup(state);
		assertEquals(3f, LevelMeterV10Activity.calibrate_x, 0);
		assertEquals(-2f, LevelMeterV10Activity.calibrate_y, 0);
		assertFalse(LevelMeterV10Activity.buttonSoundEnable);
		assertTrue(LevelMeterV10Activity.alarmSoundEnable);
	}

	@Test
	public void leavingStopsSensorAndReleasesWakeLock() {
		// Pausing alone must drop both the sensor listener and the wake lock, and resuming must
		// take both back. A full pause, stop and destroy leaves neither held.
		controller.pause();
		assertFalse(shadowOf(sensorManager).hasListener(activity.sensorEventListener));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(shadowOf(sensorManager).hasListener(activity.sensorEventListener, accelerometer));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sensorManager).hasListener(activity.sensorEventListener));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
