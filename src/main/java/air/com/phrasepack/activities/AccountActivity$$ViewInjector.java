/*
 * Connects AccountActivity's annotated fields and click handlers to views in its layout. inject
 * resolves each id through the ButterKnife Finder from the given source, casts the view to the
 * field's declared type and stores it on the target. It also attaches a debouncing click listener
 * that calls the matching handler method. reset nulls every stored field so the activity no longer
 * holds its views. The ids and handler names here must stay in step with the @InjectView and
 * @OnClick annotations in AccountActivity.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;

import android.view.View;

import butterknife.ButterKnife;

public class AccountActivity$$ViewInjector {
  /**
   * target is final because each anonymous listener captures it. Every listener therefore keeps a
   * reference to the activity for as long as its view holds the listener.
   */
  public static void inject(ButterKnife.Finder finder, final air.com.phrasepack.activities.AccountActivity target, Object source) {
    // One local is reused for each lookup. Each value only lives until the next findRequiredView
    // call replaces it.
    View view;
    // findRequiredView throws if the id is absent from source, and the quoted description names
    // the field or method in that error. A layout lacking any of these ids fails at injection, not
    // later.
    view = finder.findRequiredView(source, R.id.layout_account_menu, "field 'layout_account'");
    // The cast throws ClassCastException if the layout declares a different widget type under this
    // id.
    target.layout_account = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_backup_menu, "field 'layout_backup'");
    target.layout_backup = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_signin, "field 'layout_signin'");
    target.layout_signin = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_signup, "field 'layout_signup'");
    target.layout_signup = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.edittext_signin_email, "field 'signin_email'");
    target.signin_email = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.edittext_signin_password, "field 'signin_password'");
    target.signin_password = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.edittext_signup_username, "field 'edittext_signup_username'");
    target.edittext_signup_username = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.edittext_signup_email, "field 'edittext_signup_email'");
    target.edittext_signup_email = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.edittext_signup_password, "field 'edittext_signup_password'");
    target.edittext_signup_password = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.checkbox_signup_newsletter, "field 'checkbox_signup_newsletter'");
    target.checkbox_signup_newsletter = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.button_logout, "field 'button_logout' and method 'button_logout'");
    target.button_logout = (android.widget.Button) view;
    // DebouncingOnClickListener drops extra clicks that arrive before the previous one settles, so
    // a double tap calls button_logout only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_logout();
        }
      });
    view = finder.findRequiredView(source, R.id.button_show_new_account, "field 'button_show_new_account' and method 'button_show_new_account'");
    target.button_show_new_account = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_show_new_account();
        }
      });
    view = finder.findRequiredView(source, R.id.button_show_login, "field 'button_show_login' and method 'button_show_login'");
    target.button_show_login = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_show_login();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_backup, "field 'button_backup' and method 'bt_backup'");
    target.button_backup = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.bt_backup();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_restore, "field 'button_restore' and method 'bt_restore'");
    target.button_restore = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.bt_restore();
        }
      });
    view = finder.findRequiredView(source, R.id.progress_signin, "field 'progress_signin'");
    target.progress_signin = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.button_signin, "field 'button_signin' and method 'button_sign_in'");
    target.button_signin = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_sign_in();
        }
      });
    // These four views are bound only for their click handlers and are never stored on the target,
    // so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_sign_in_cancel, "method 'button_sign_in_cancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_sign_in_cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.button_cancel_signup, "method 'button_cancel_signup'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_cancel_signup();
        }
      });
    view = finder.findRequiredView(source, R.id.button_ok_signup, "method 'button_ok_signup'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.button_ok_signup();
        }
      });
    view = finder.findRequiredView(source, R.id.textview_forgot_password, "method 'textview_forgot_password'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.textview_forgot_password();
        }
      });
  }

  /**
   * Only the stored fields are nulled; the click listeners set in inject stay on their views and
   * still reference the target. After reset, any handler that uses these fields would hit null.
   */
  public static void reset(air.com.phrasepack.activities.AccountActivity target) {
    target.layout_account = null;
    target.layout_backup = null;
    target.layout_signin = null;
    target.layout_signup = null;
    target.signin_email = null;
    target.signin_password = null;
    target.edittext_signup_username = null;
    target.edittext_signup_email = null;
    target.edittext_signup_password = null;
    target.checkbox_signup_newsletter = null;
    target.button_logout = null;
    target.button_show_new_account = null;
    target.button_show_login = null;
    target.button_backup = null;
    target.button_restore = null;
    target.progress_signin = null;
    target.button_signin = null;
  }
}
