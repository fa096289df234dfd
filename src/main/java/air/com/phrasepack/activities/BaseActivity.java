/*
 * Shared base for the app's screens. On every resume it locks non-tablet devices to portrait. It
 * also offers setupActionBar, which sets home-as-up, the icon, the title and two blue action bar
 * backgrounds; the screens shown call it from onCreate.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Application;
import air.com.phrasepack.R;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;

public abstract class BaseActivity extends Activity {

	protected void changeScreenOrientationSetup() {
		if (!Application.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected void setupActionBar(CharSequence actionBarTitle, int actionBarIcon, boolean displayHomeAsUpEnabled) {
		// getActionBar returns null when the theme has no action bar, so callers need a theme that
		// has one.
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
		actionBar.setIcon(actionBarIcon);
		actionBar.setTitle(actionBarTitle);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pp_light_light_blue)));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pp_light_blue)));
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on each resume, so the lock holds again whenever the screen returns to the
        // front.
        changeScreenOrientationSetup();
    }

}
