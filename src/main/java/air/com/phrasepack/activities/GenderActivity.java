/*
 * Asks the user to pick female or male and stores "f" or "m" in Cache. It then opens
 * NavigationActivity on tablets or MainActivity otherwise, and finishes. When
 * Application.makeScreenshots is set, onCreate also captures the screen as "gender". Three seconds
 * later it switches the app locale through ScreenshotUtil and starts MainActivity in a new task.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.utils.ScreenshotUtil;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GenderActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);

		ImageView female = (ImageView) findViewById(R.id.female);
		female.setOnClickListener(this);
		ImageView male = (ImageView) findViewById(R.id.male);
		male.setOnClickListener(this);

        if (Application.makeScreenshots) {
            ScreenshotUtil.makeShot(this.getWindow().getDecorView().getRootView(), "gender");

            // switch to the next locale and go to start
            Timer timer = new Timer();
            // The delay is 3000 ms; TimerTask runs off the UI thread and uses the application
            // context throughout.
            timer.schedule (new TimerTask() {
                @Override
                public void run() {
                    Log.d("SSHOTS", "forward");
                    ScreenshotUtil.changeLocale();
                    Locale locale = new Locale(ScreenshotUtil.currentLocale);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    // Updating the resources configuration makes the next activity load its
                    // strings for the new locale.
                    getApplicationContext().getResources().updateConfiguration(config, null);
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(i);
                }}, 3000);
        }

	}

	@Override
	public void onClick(View v) {
	    Cache cache = Cache.getInstance();
	    switch(v.getId()) {
	        case R.id.female: cache.setGender("f"); break;
	        case R.id.male: cache.setGender("m"); break;
	    }

        if (Application.isTablet) {
            startActivity(new Intent(this, NavigationActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
	    // Finishing removes this screen, so going back from the next one does not return here.
	    finish();
	}
}
