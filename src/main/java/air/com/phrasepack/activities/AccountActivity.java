/*
 * Lets the user sign in, sign up, reset a password, log out, and back up or restore data against a
 * server reached through WebManager. Three panels share one screen: the account menu, the sign-in
 * form and the sign-up form, and the show and cancel handlers swap which one is visible. Each
 * submit handler validates its trimmed input, shows the spinner and fires a request without
 * waiting for it. The result comes back later as an Event on the default EventBus, and only while
 * the activity is started. onEvent then hides the spinner and refreshes the buttons from the
 * device key held in Cache. On success it also opens MainActivity, and on failure it shows a
 * mapped error message.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.events.Event;
import air.com.phrasepack.utils.WebManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

public class AccountActivity extends BaseActivity {

	private final static String TAG = (AccountActivity.class.getPackage() + "." + AccountActivity.class
			.getName());

	private View rootView;

	private AlertDialog mSignUpDialog;

	private AlertDialog mSignInDialog;
	
	@InjectView(R.id.layout_account_menu)
	LinearLayout layout_account;
	
	@InjectView(R.id.layout_backup_menu)
	LinearLayout layout_backup;

	@InjectView(R.id.layout_signin)
	LinearLayout layout_signin;

	@InjectView(R.id.layout_signup)
	LinearLayout layout_signup;

	@InjectView(R.id.edittext_signin_email)
	EditText signin_email;

	@InjectView(R.id.edittext_signin_password)
	EditText signin_password;

	@InjectView(R.id.edittext_signup_username)
	EditText edittext_signup_username;

	@InjectView(R.id.edittext_signup_email)
	EditText edittext_signup_email;

	@InjectView(R.id.edittext_signup_password)
	EditText edittext_signup_password;

	@InjectView(R.id.checkbox_signup_newsletter)
	CheckBox checkbox_signup_newsletter;

	@InjectView(R.id.button_logout)
	Button button_logout;

	@InjectView(R.id.button_show_new_account)
	Button button_show_new_account;

	@InjectView(R.id.button_show_login)
	Button button_show_login;

	@InjectView(R.id.bt_backup)
	Button button_backup;

	@InjectView(R.id.bt_restore)
	Button button_restore;

	@InjectView(R.id.progress_signin)
	ProgressBar progress_signin;

	@InjectView(R.id.button_signin)
	Button button_signin;

	@OnClick(R.id.button_show_login)
	void button_show_login() {

		layout_account.setVisibility(View.GONE);
		layout_signin.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.button_show_new_account)
	void button_show_new_account() {

		layout_account.setVisibility(View.GONE);
		layout_signup.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.button_sign_in_cancel)
	void button_sign_in_cancel() {

		layout_account.setVisibility(View.VISIBLE);
		layout_signin.setVisibility(View.GONE);
	}

	@OnClick(R.id.button_cancel_signup)
	void button_cancel_signup() {

		layout_account.setVisibility(View.VISIBLE);
		layout_signup.setVisibility(View.GONE);
	}
	
	/**
	 * While a request is pending, the spinner shows and the three panel containers are disabled.
	 * INVISIBLE rather than GONE keeps the spinner's layout space, so the form does not shift when
	 * it hides.
	 */
	private void toggleProgressBar(boolean enabled){
		
		if (enabled) {
			progress_signin.setVisibility(View.VISIBLE);
			layout_signin.setEnabled(false);
			layout_account.setEnabled(false);
			layout_signup.setEnabled(false);
		} else {
			progress_signin.setVisibility(View.INVISIBLE);
			layout_signin.setEnabled(true);
			layout_account.setEnabled(true);
			layout_signup.setEnabled(true);
		}
		
	}

	@OnClick(R.id.button_ok_signup)
	void button_ok_signup() {

		// All three values are trimmed, including the password, so a username of only spaces
		// becomes empty and fails the check below.
		String usernameString = edittext_signup_username.getText().toString()
				.trim();
		String emailString = edittext_signup_email.getText().toString().trim();
		String passwordString = edittext_signup_password.getText().toString()
				.trim();

		EditText myEditText = (EditText) findViewById(R.id.edittext_signup_password);
		// The keyboard is dismissed before validation, so the toast or spinner is visible
		// whichever branch runs.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

		if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(passwordString)
				&& !TextUtils.isEmpty(usernameString)) {

			toggleProgressBar(true);

			// The request is fired and forgotten. Its outcome arrives as a "sign_up_dialog" Event
			// in onEvent, which clears the spinner shown just above.
			WebManager.callSignUpRequest(usernameString, emailString,
					passwordString, checkbox_signup_newsletter.isChecked());

		} else {
			Toast.makeText(this, "All fields required",
					Toast.LENGTH_LONG).show();
		}
	}

	@OnClick(R.id.button_signin)
	void button_sign_in() {

		String emailString = signin_email.getText().toString().trim();
		String passwordString = signin_password.getText().toString().trim();

		

		EditText myEditText = (EditText) findViewById(R.id.edittext_signin_password);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

		if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(passwordString)) {

			toggleProgressBar(true);

			WebManager.getInstance().callSignInRequest(emailString,
					passwordString);

		} else {
			Toast.makeText(this, "All fields required",
					Toast.LENGTH_LONG).show();
		}

	}

	@OnClick(R.id.textview_forgot_password)
	void textview_forgot_password() {

		String emailString = signin_email.getText().toString().trim();

		EditText myEditText = (EditText) findViewById(R.id.edittext_signin_password);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

		if (!TextUtils.isEmpty(emailString)) {

			toggleProgressBar(true);

			WebManager.callForgotPassRequest(emailString);

		} else {
			Toast.makeText(this, "email required",
					Toast.LENGTH_LONG).show();
		}

	}

	@OnClick(R.id.button_logout)
	void button_logout() {
		
		toggleProgressBar(true);
		
		WebManager.callLogoutRequest();
	}

	/**
	 * Known server codes map to localized strings, and any other code is shown raw. For example,
	 * "wrongPassword" shows R.string.error_password_wrong, while an unlisted "timeout" is shown as
	 * the text "timeout".
	 */
	private void showErrorMessage(String eventMessage) {
		String errorMessage = eventMessage;
		switch (eventMessage) {
		case "emailSyntaxWrong":
			errorMessage = this.getString(R.string.error_email_format);
			break;
		case "nameInvalid":
			errorMessage = this.getString(R.string.error_username_too_long);
			break;
		case "emailNotFound":
			errorMessage = this.getString(R.string.error_email_not_found);
			break;
		case "wrongPassword":
			errorMessage = this.getString(R.string.error_password_wrong);
			break;
		case "emailAlreadyExists":
			errorMessage = this
					.getString(R.string.error_email_already_exists);
			break;
		case "passwordInvalid":
			errorMessage = this.getString(R.string.error_password_invalid);
			break;
		case "notActive":
			errorMessage = this
					.getString(R.string.error_account_not_activated);
			break;
		}

		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering only between onStart and onStop means results posted while the activity is
		// stopped never reach it. The spinner then stays as it was until the next event.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		// Unregistering before super.onStop stops any further events from touching this activity's
		// views.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * EventBus calls onEvent on the thread that posts the event. Because this method changes
	 * views, results must be posted from the main thread. Every event hides the spinner first,
	 * even one whose key matches none of the branches below.
	 */
	public void onEvent(Event event) {
		
		toggleProgressBar(false);

		// Only the exact key "sing_in_dialog" matches here. A success value is the literal "ok",
		// and any other value is treated as an error code.
		if (event.key.equals("sing_in_dialog")) {
			if (event.value.equals("ok")) {
				
				layout_account.setVisibility(View.VISIBLE);
				layout_signin.setVisibility(View.GONE);

				setLayoutComponents();

				Toast.makeText(this, this.getString(R.string.successfully_logged_in),
						Toast.LENGTH_LONG).show();

				goMainMenu();

			} else {

				showErrorMessage(event.value);
			}
		}

		if (event.key.equals("sign_up_dialog")) {
			if (event.value.equals("ok")) {

				layout_account.setVisibility(View.VISIBLE);
				layout_signup.setVisibility(View.GONE);

				setLayoutComponents();

				Toast.makeText(this, this.getString(R.string.account_signed_up),
						Toast.LENGTH_LONG).show();

				goMainMenu();

			} else {

				showErrorMessage(event.value);
			}
		}

		if (event.key.equals("forgot_pass_dialog")) {

			if (event.value.equals("success")) {

				// Clearing the stored device key makes setLayoutComponents show the login and
				// sign-up buttons again and hide logout.
				Cache.getInstance().saveDeviceKey("");
				setLayoutComponents();

				Toast.makeText(this, this.getString(R.string.account_password_resent),
						Toast.LENGTH_LONG).show();

				goMainMenu();

			} else {

				showErrorMessage(event.value);

			}
		}

		if (event.key.equals("sign_out")) {

			if (event.value.equals("ok")) {

				Toast.makeText(this, this.getString(R.string.account_logout),
						Toast.LENGTH_LONG).show();

				// MainActivity starts before the buttons refresh, but the refresh still applies to
				// this instance if the user comes back to it.
				goMainMenu();

				setLayoutComponents();

			} else {

				showErrorMessage(event.value);

			}
		}
	}


	private void goMainMenu() {
		Intent mAct = new Intent(this, MainActivity.class);
		startActivity(mAct);
	}

	/**
	 * Switches the logout, login and sign-up buttons and the backup panel by whether a device key
	 * is stored.
	 */
	private void setLayoutComponents() {

		String deviceId = Cache.getInstance().getDeviceKey();

		if (TextUtils.isEmpty(deviceId)) {

			button_logout.setVisibility(View.GONE);

			button_show_login.setVisibility(View.VISIBLE);
			button_show_new_account.setVisibility(View.VISIBLE);
			layout_backup.setVisibility(View.GONE);

		} else {

			button_logout.setVisibility(View.VISIBLE);

			button_show_login.setVisibility(View.GONE);
			button_show_new_account.setVisibility(View.GONE);
			layout_backup.setVisibility(View.VISIBLE);

		}
	}

	@OnClick(R.id.bt_backup)
	void bt_backup() {
		
		WebManager.getInstance().sendBackupFile();	
	}

	@OnClick(R.id.bt_restore)
	void bt_restore() {
		
		WebManager.getInstance().downloadBackupFile();	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account);
		
		// This must come after setContentView, because injection looks up each annotated view in
		// the inflated layout and fails if one is missing.
		ButterKnife.inject(this);
		
		setupActionBar(this.getString(R.string.back_to_phrasebook),
				R.drawable.ic_launcher, true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {



		// The initial visibility of the buttons and backup panel is set here, when the options
		// menu is created, instead of in onCreate. No items are added, and returning true still
		// shows the menu. getDeviceKey must return non-null here, since length() is called on it
		// directly.
		if (Cache.getInstance().getDeviceKey().length() > 0) {

			button_show_login.setVisibility(View.GONE);
			button_show_new_account.setVisibility(View.GONE);
			
			button_logout.setVisibility(View.VISIBLE);
			
			layout_backup.setVisibility(View.VISIBLE);

		} else {

			button_show_login.setVisibility(View.VISIBLE);
			button_show_new_account.setVisibility(View.VISIBLE);
			button_logout.setVisibility(View.GONE);
			layout_backup.setVisibility(View.GONE);
		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {

		case android.R.id.home:

			// Unlike AboutUsActivity, home starts a new MainActivity instead of going back.
			goMainMenu();
			consumed = true;

			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;

	}
}
