/*
 * Shows a bubble-style level: each accelerometer event is turned into tilt angles in degrees,
 * shown as text and as a ball image moved by a short translate animation, with an alarm sound when
 * the reading is within one degree of level. The axis buttons set workingMode, which the sensor
 * callback reads on every event to pick the axes it computes and the reference line it shows. The
 * calibrate button stores the latest raw angle as an offset that later readings subtract.
 * Calibration offsets and sound flags are static fields shared with the settings screen and kept
 * across recreation through instance state.
 */
package com.fenvoVio.LevelMeterV10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class LevelMeterV10Activity extends Activity implements View.OnClickListener{
	AlertDialog alertCalibrateComplete = null;
	AlertDialog alertCalibrateFail = null;
	
	ImageView button_x,button_y,button_xy;
	ImageView levelDisplay,ballLevel;
	ImageView refLinex,refLiney,refLinexy;
	ImageView buttonSettingView;
	ImageView buttonCalibrate;
	TextView angleText;
	
	/**
	 * Offsets in degrees subtracted from each measured angle, written only by the calibrate button
	 * and restored state; e.g. calibrating at 2.0 makes a later raw 5.0 display as 3.0.
	 */
	public static float calibrate_x=0;
	public static float calibrate_y=0;
	/**
	 * Checked by buttonSound and alarmSound before every play; the settings screen writes these
	 * directly.
	 */
	public static boolean buttonSoundEnable = true;
	public static boolean alarmSoundEnable = true;
	public static boolean screenOnEnable = true; //no setting for this
	
	//workingMode 1: X axis, 2: Y axis, 3: XY axis
	int workingMode,temp_workingMode;
	
	/**
	 * Clamp for the ball offset; because the offset in pixels equals the angle in degrees, the
	 * ball moves at most 74 px from its layout position.
	 */
	private static final float BOUND_ANGLE = 74f; //ball level bound angle
	/**
	 * Last raw (uncalibrated) angles, kept as fields so the calibrate button can read them; in X
	 * mode only anglex is refreshed, in Y mode only angley.
	 */
	float anglex,angley;
	int oldAngleAnimation;
	/**
	 * Ball offsets from the previous event; each new animation starts here so the ball glides from
	 * where it was instead of jumping back to zero.
	 */
	float oldAngleAnimation_x,oldAngleAnimation_y,oldAngleAnimation_xy;
	
	MediaPlayer sound,alarm;
	
	private AdView adView;
	
	protected PowerManager.WakeLock mWakeLock;
	
	//sensor
	SensorManager sensorManager = null;
	SensorEventListener sensorEventListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workingMode = 1;
        //load sound
        sound = MediaPlayer.create(this, R.raw.click);
        alarm = MediaPlayer.create(this, R.raw.alarm);
         
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the display on while the level is shown; it is released
        // in onPause and taken again in onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        // Without reference counting one release undoes any number of acquires, so the acquire
        // here plus the one in onResume is fully undone by the single release in onPause.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        
       //assign button_x id 
        	button_x = (ImageView) findViewById(R.id.button_x);
        	button_x.setOnClickListener(this);
       	//assign button_y id
        	button_y = (ImageView) findViewById(R.id.button_y);
    		button_y.setOnClickListener(this);
    	//assign button_xy id
			button_xy = (ImageView) findViewById(R.id.button_xy);
			button_xy.setOnClickListener(this);
		levelDisplay = (ImageView) findViewById(R.id.level_display);
		   
		ballLevel = (ImageView) findViewById(R.id.ball_level);
		refLinex = (ImageView) findViewById(R.id.ref_line_x);
		refLiney = (ImageView) findViewById(R.id.ref_line_y);
		refLinexy = (ImageView) findViewById(R.id.ref_line_xy);
		
		angleText = (TextView) findViewById(R.id.angletext);

		buttonSettingView = (ImageView) findViewById(R.id.button_setting);
		buttonSettingView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				buttonSound();
				// Plays the click, then starts whatever activity is registered for this action
				// string.
				Intent i = new Intent("com.LevelMeter.settingActivity");
				startActivity(i);
			}
		});
		buttonCalibrate =  (ImageView) findViewById(R.id.button_calibrate);
		buttonCalibrate.setOnClickListener(this);
	   
	    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {

			public void onAccuracyChanged(Sensor sensor, int accuracy) {}

			public void onSensorChanged(SensorEvent event) {
				float angleYAnimate,angleXAnimate;
				float angleBallx,angleBally;
				String angleStrx,angleStry;
				float ax,ay,az;
				if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
					// Dividing by standard gravity gives values in g, which is the domain asin
					// needs.
					ax= event.values[0]/9.81f; //normalize to g
					ay= event.values[1]/9.81f; //normalize to g
					az= event.values[2]/9.81f; //normalize to g
					if(ax==0) ax=0.01f;if(ay==0) ay=0.01f;if(az==0) az=0.01f; //avoid exact zero
					// Shaking can push a component past 1 g and asin returns NaN outside [-1, 1];
					// e.g. 10.3 m/s² gives 1.05, clamped to 1, giving 90 degrees.
					if(ax < -1) ax=-1; if(ay < -1) ay=-1; if(az < -1) az=-1; //limit 1g
					if(ax>1) ax=1; if(ay>1) ay=1; //limit 1g
					
					//X_axis
					if(workingMode==1){
						refLinex.setAlpha(255); refLiney.setAlpha(0); refLinexy.setAlpha(0);
						// asin of the x component in g is the tilt about that axis; ax 0.5 gives
						// 30 degrees.
						anglex= (float) Math.asin(ax);  //angle in rad
						anglex= (float) (anglex*180/Math.PI); //convert rad to degree
						
						angleXAnimate = anglex - calibrate_x;
						// The text shows the calibrated angle before clamping, so values beyond 74
						// still display; only the ball is limited.
						angleStrx = String.format("%.1f", angleXAnimate);
						angleText.setText("X: "+angleStrx);
						
						if(angleXAnimate>BOUND_ANGLE)angleXAnimate=BOUND_ANGLE;
						if(angleXAnimate<-BOUND_ANGLE)angleXAnimate=-BOUND_ANGLE;
				
						angleBallx = 1*angleXAnimate;
						// Horizontal move only, from the last offset to the new one, one pixel per
						// degree.
						TranslateAnimation animate = new TranslateAnimation(oldAngleAnimation_x,angleBallx, 0, 0);
						oldAngleAnimation_x=angleBallx;
						// The same ball view gets a fresh 200 ms animation on every event,
						// replacing the previous one.
						ballLevel.setAnimation(animate); 
						animate.setDuration(200); // animation time in ms
						animate.start();
						
						// The alarm plays on every event while the calibrated angle stays under
						// one degree either way.
						if(Math.abs(angleXAnimate)<1) alarmSound();
				//Y-axis		
					}else if(workingMode==2){
						refLinex.setAlpha(0); refLiney.setAlpha(255); refLinexy.setAlpha(0);
						angley= (float) Math.asin(ay);  //angle in rad
						angley= (float) (angley*180/Math.PI); //convert rad to degree
						
						angleYAnimate = angley - calibrate_y;
						angleStry = String.format("%.1f", angleYAnimate);
						angleText.setText("Y: "+angleStry);
						
						if(angleYAnimate>BOUND_ANGLE)angleYAnimate=BOUND_ANGLE;
						if(angleYAnimate<-BOUND_ANGLE)angleYAnimate=-BOUND_ANGLE;
						
						// Sign is flipped because view y offsets grow downward, so a positive Y
						// angle moves the ball up.
						angleBally = -1*angleYAnimate;
						TranslateAnimation animate = new TranslateAnimation(0, 0,oldAngleAnimation_y, angleBally);
						oldAngleAnimation_y=angleBally;
						ballLevel.setAnimation(animate); 
						animate.setDuration(200); // animation time in ms
						animate.start();
						
						if(Math.abs(angleYAnimate)<1) alarmSound();
			    //XY-axis 		
					}else if(workingMode==3){
						refLinex.setAlpha(0); refLiney.setAlpha(0); refLinexy.setAlpha(255);
						anglex= (float) Math.asin(ax);  //angle in rad
						anglex= (float) (anglex*180/Math.PI); //convert rad to degree
						angley= (float) Math.asin(ay);  //angle in rad
						angley= (float) (angley*180/Math.PI); //convert rad to degree
						
						angleXAnimate = anglex - calibrate_x;
						angleYAnimate = angley - calibrate_y;
						
						angleStrx = String.format("%.1f", angleXAnimate);
						angleStry = String.format("%.1f", angleYAnimate);
						angleText.setText("X: "+angleStrx+"  Y: "+angleStry);

						if(angleXAnimate>BOUND_ANGLE)angleXAnimate=BOUND_ANGLE;
						if(angleXAnimate<-BOUND_ANGLE)angleXAnimate=-BOUND_ANGLE;
						angleBallx = 1*angleXAnimate;
						
						if(angleYAnimate>BOUND_ANGLE)angleYAnimate=BOUND_ANGLE;
						if(angleYAnimate<-BOUND_ANGLE)angleYAnimate=-BOUND_ANGLE;
						angleBally = -1*angleYAnimate;
						

						// One animation moves the ball along both axes at once, starting from both
						// stored offsets.
						TranslateAnimation animate = new TranslateAnimation(oldAngleAnimation_x,angleBallx,oldAngleAnimation_y, angleBally);
						oldAngleAnimation_x=angleBallx;
						oldAngleAnimation_y=angleBally;
						ballLevel.setAnimation(animate); 
						animate.setDuration(200); // animation time in ms
						animate.start();
						
						// The alarm needs both axes within one degree, not just one.
						if(Math.abs(angleXAnimate)<1 && Math.abs(angleYAnimate)<1) alarmSound();
					}
				  }//done accelerometer event
			  } //done sensor event
		};
		// The listener is unregistered in onPause and registered again in onResume, so no readings
		// arrive while the activity is in the background.
		sensorManager.registerListener(sensorEventListener, accelerometer,SensorManager.SENSOR_DELAY_NORMAL); //(listener ,sensor ,rate)
		
		alertCalibrateComplete = new AlertDialog.Builder(LevelMeterV10Activity.this).create();
		alertCalibrateComplete.setMessage("CALIBRATE  Complete!");
		alertCalibrateComplete.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
		 
			public void onClick(DialogInterface dialog, int which) {
				Log.d("Calibrate","Button Clicked!");
				}
			});
		
		alertCalibrateFail = new AlertDialog.Builder(LevelMeterV10Activity.this).create();
		alertCalibrateFail.setMessage("CALIBRATE Fail!"+"\n\nensure push your device on horizontal plane.");
		alertCalibrateFail.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Log.d("Calibrate","Button Clicked!");
				}
			});
		
		this.adView = (AdView)this.findViewById(R.id.ad);
	    this.adView.loadAd(new AdRequest());
    } //done oncreate
    
    
    
	/**
	 * Shared handler for the three axis buttons and calibrate; each axis case swaps button images,
	 * background and visible reference line together so they match the mode the sensor callback
	 * will use.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_x:
				button_x.setImageResource(R.drawable.view_x_axis_on);
				button_y.setImageResource(R.drawable.view_y_axis_off);
				button_xy.setImageResource(R.drawable.view_xy_axis_off);
				levelDisplay.setImageResource(R.drawable.level_display);
				refLinex.setAlpha(255); refLiney.setAlpha(0); refLinexy.setAlpha(0);
				// The click sound plays only when the mode actually changes, so tapping the active
				// axis is silent.
				if(workingMode != 1) buttonSound();
				workingMode=1;
				break;
			case R.id.button_y:
				button_x.setImageResource(R.drawable.view_x_axis_off);
				button_y.setImageResource(R.drawable.view_y_axis_on);
				button_xy.setImageResource(R.drawable.view_xy_axis_off);
				levelDisplay.setImageResource(R.drawable.level_display_y);
				refLinex.setAlpha(0); refLiney.setAlpha(255); refLinexy.setAlpha(0);
				if(workingMode != 2) buttonSound();
				workingMode=2;
				break;
			case R.id.button_xy:
				button_x.setImageResource(R.drawable.view_x_axis_off);
				button_y.setImageResource(R.drawable.view_y_axis_off);
				button_xy.setImageResource(R.drawable.view_xy_axis_on);
				refLinex.setAlpha(0); refLiney.setAlpha(0); refLinexy.setAlpha(255);
				if(workingMode != 3) buttonSound();
				levelDisplay.setImageResource(R.drawable.level_display_xy);
				workingMode=3;
				break;
			case R.id.button_calibrate:
				// Calibration copies the latest raw angle, not the calibrated one, so calibrating
				// again replaces the offset instead of adding to it; e.g. resting at raw 1.5 sets
				// calibrate_x to 1.5 and the display then reads 0.0.
				buttonSound();
				if(workingMode==1){
					calibrate_x=anglex; showMessage("Calibrate X-axis Completed!");
				}else if(workingMode==2){
					calibrate_y=angley; showMessage("Calibrate Y-axis Completed!");
				}else if(workingMode==3){
					calibrate_x=anglex; calibrate_y=angley; showMessage("Calibrate XY-axis Completed!");
				}
				break;
        }
	}//end onClick

	
	
	
	/**
	 * Both players are created once in onCreate and reused for every sound.
	 */
	private void buttonSound(){
		if(buttonSoundEnable)sound.start();
	}
	private void alarmSound(){
		if(alarmSoundEnable)alarm.start();
	}
	private void showMessage(String msg){ //fast toast
		Toast.makeText(this, msg, Toast.LENGTH_SHORT ).show();
	}
	
	
	@Override
	protected void onDestroy() {
		Log.d("Main","onDestroy");
		// Stops sensor callbacks before the views and players they touch are torn down, then frees
		// the ad view and both players.
		sensorManager.unregisterListener(sensorEventListener);
		adView.destroy();
		sound.release();
		alarm.release();
		// The wake lock is not reference counted, so this release is safe after onPause's.
		this.mWakeLock.release();
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		Log.d("Main","onPause");
		// With the listener removed, no angle, animation or alarm updates run while paused; the
		// wake lock is dropped so the screen may turn off.
		sensorManager.unregisterListener(sensorEventListener);
		mWakeLock.release();
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		Log.d("Main","onResume");
		// Sensor and wake lock are taken again each time the activity returns to the foreground,
		// pairing with onPause.
		sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		mWakeLock.acquire();
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putFloat("calibratex",calibrate_x);
		outState.putFloat("calibratey",calibrate_y);
		outState.putBoolean("buttonSoundEnable",buttonSoundEnable);
		outState.putBoolean("alarmSoundEnable",alarmSoundEnable);
	}
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// The static fields are overwritten from the bundle, so values saved when the activity was
    	// stopped win over the defaults a new process would start with.
    	calibrate_x = savedInstanceState.getFloat("calibratex");
    	calibrate_y = savedInstanceState.getFloat("calibratey");
    	buttonSoundEnable = savedInstanceState.getBoolean("buttonSoundEnable");
    	alarmSoundEnable = savedInstanceState.getBoolean("alarmSoundEnable");
	}
}
