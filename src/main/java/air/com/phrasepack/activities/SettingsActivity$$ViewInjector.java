/*
 * Connects SettingsActivity's four buttons to its click methods when ButterKnife.inject runs. Each
 * view is fetched with findRequiredView, whose description string names the target method for the
 * error raised when the view is absent. Each then gets a DebouncingOnClickListener that forwards
 * to the matching method. reset has nothing to undo because no view fields are kept.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;

import android.view.View;

import butterknife.ButterKnife;

public class SettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final air.com.phrasepack.activities.SettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_account, "method 'bt_account'");
    // The debouncing listener drops a rapid second tap, so for example AccountActivity is not
    // started twice by a double click.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bt_account();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_about, "method 'bt_about'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bt_about();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_restore, "method 'bt_restore'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bt_restore();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_privacy, "method 'openPrivacyStatement'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openPrivacyStatement();
        }
      });
  }

  public static void reset(air.com.phrasepack.activities.SettingsActivity target) {
  }
}
