/*
 * Shows a splash layout, then after a two-second delay starts the next screen and finishes itself.
 * The next screen is gender selection when no gender is cached, otherwise a navigation screen on
 * tablets or the main screen on phones. onCreate detects tablet mode from the inflated layout, so
 * the flag is set before done reads Application.isTablet. onResume schedules the delay and onStop
 * cancels it, so leaving the screen before it ends starts nothing.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.utils.AppRater;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

  /**
   * Holds the pending delay; it is null when nothing is scheduled or after onStop has cancelled
   * it.
   */
  private Timer mTimer;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_splash );

    isDeviceTabletSetup();

  }

  @Override
  protected void onResume() {
    super.onResume();

    AppRater.getInstanse().performRateSettings();

    // Runs on every resume, so each return to this screen restarts the two-second delay; a pending
    // one is cancelled here and in onStop.
    runNextActivity();
  }

  private void done() {

    // done runs on the Timer's background thread once the delay ends; the cached gender choice
    // decides between the setup screen and the content screens.
    if ( Cache.getInstance().isGenderSelected() ) {
      if ( Application.isTablet ) {
        Log.d( "QA", "NavigationActivity started" );
        startActivity( new Intent( this, NavigationActivity.class ) );
      } else {
        startActivity( new Intent( this, MainActivity.class ) );
      }
    } else {
      startActivity( new Intent( this, GenderActivity.class ) );

    }

    // Finishing takes the splash off the back stack, so Back from the next screen does not return
    // here.
    finish();
  }


  @Override
  protected void onStop() {
    super.onStop();


    Log.d( "QA", "onStop" );

    if ( mTimer != null ) {
      mTimer.cancel();
      mTimer = null;
    }


  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate( R.menu.main, menu );
    return true;
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    int id = item.getItemId();

    return super.onOptionsItemSelected( item );
  }

  private void isDeviceTabletSetup() {
    // Only a layout variant containing tablet_indicator has this view, so its presence marks a
    // tablet; the flag is only ever set to true here.
    if ( findViewById( R.id.tablet_indicator ) != null ) {
      Application.isTablet = true;
    }
  }

  private void runNextActivity() {

    // Cancelling before replacing leaves at most one pending done call per activity instance.
    if ( mTimer != null ) {
      mTimer.cancel();
    }
    mTimer = new Timer();
    mTimer.schedule( new TimerTask() {
      @Override
      public void run() {
        done();
      }
    }, 2000 );

  }
}
