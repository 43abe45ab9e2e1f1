/*
 * Settings screen whose checkboxes write straight into the level activity's static sound flags, so
 * a change takes effect on the next sound played there with no result passed back.
 */
package com.fenvoVio.LevelMeterV10;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

public class SettingActivity extends Activity {
CheckBox buttonSound,alarmSound,screenON;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting);
        
        buttonSound = (CheckBox) findViewById(R.id.checkBox1);
        buttonSound.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		// isChecked already holds the toggled state when the click listener runs.
        		LevelMeterV10Activity.buttonSoundEnable = buttonSound.isChecked();
        	}
        });
        
        alarmSound = (CheckBox) findViewById(R.id.checkBox2);
        alarmSound.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		LevelMeterV10Activity.alarmSoundEnable = alarmSound.isChecked();
        	}
        });      
        
        // Boxes start from the current flags; setChecked does not fire click listeners, so this
        // does not write the flags back.
        buttonSound.setChecked(LevelMeterV10Activity.buttonSoundEnable);
        alarmSound.setChecked(LevelMeterV10Activity.alarmSoundEnable);
   }

}
