/*
 * Shows the user's preferences and writes each change straight to the Cache singleton. onCreate
 * reads stored values to preset the formal and script radio groups, gender, force-English,
 * autoplay and phonetic checkboxes, and attaches each listener only afterwards, so the presets do
 * not trigger writes. ButterKnife.inject binds the buttons for account, about, restoring purchases
 * through MainActivity, and a privacy page opened in a browser. The formal and script groups share
 * onCheckedChanged, which tells them apart by group id.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.Constant;
import air.com.phrasepack.R;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class SettingsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because injection looks up the four button views and raises
        // an error if any is missing.
        ButterKnife.inject(this);

        setupActionBar(getString(R.string.action_settings), R.drawable.setting_icon, true);
        RadioGroup rg = (RadioGroup) findViewById(R.id.environment_settings);
        int id = Cache.getInstance().getFormalSettingsId();
        // A stored id of 0 means nothing was saved yet, so the formal option is the default; any
        // other value is a radio button id and is checked directly.
        if (id == 0) {
            rg.check(R.id.environment_formal);
        } else {
            rg.check(id);
        }
        rg.setOnCheckedChangeListener(this);

        RadioGroup rg1 = (RadioGroup) findViewById(R.id.script_settings);
        int id1 = Cache.getInstance().getScriptSettingsId();

        // Same scheme as above: 0 falls back to the native_language option.
        if (id1 == 0) {
            rg1.check(R.id.native_language);
        } else {
            rg1.check(id1);
        }
        rg1.setOnCheckedChangeListener(this);

        RadioGroup genderRG = (RadioGroup) findViewById(R.id.gender_settings);
        // Any stored gender other than "m" selects female.
        if (Cache.getInstance().getGender().equals("m")) {
            genderRG.check(R.id.gender_male);
        } else {
            genderRG.check(R.id.gender_female);
        }
        genderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the group's checked id rather than the i argument; for a selection change
                // both name the same button.
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.gender_female:
                        Cache.getInstance().setGender("f");break;
                    case R.id.gender_male:
                        Cache.getInstance().setGender("m");break;
                    default:break;
                }

            }
        });

        Button accBtn = (Button) findViewById(R.id.bt_account);
        // The account button is shown only for the full version.
        if (Cache.getInstance().isFullVersion()) {
            accBtn.setVisibility(View.VISIBLE);
        } else {
            accBtn.setVisibility(View.GONE);
        }

        CheckBox forceEngCB = (CheckBox) findViewById(R.id.force_eng);
        forceEngCB.setChecked(Cache.getInstance().getforceEng());
        forceEngCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stored at once, but the locale is applied in MainActivity.onCreate, so it takes
                // effect only on restart, as the toast says.
                Cache.getInstance().saveforceEng(b);
                Toast.makeText(getApplicationContext(),"Please restart the App for the setting to be effective",Toast.LENGTH_SHORT).show();
            }
        });

        CheckBox autoPlayCB = (CheckBox) findViewById(R.id.audio_cb);
        autoPlayCB.setChecked(Cache.getInstance().getAutoPlaySettings());
        autoPlayCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Cache.getInstance().setAutoPlaySettings(b);
            }
        });


        CheckBox phonetic = (CheckBox) findViewById(R.id.show_phonetic);
        phonetic.setChecked(Cache.getInstance().getPhoneticFlag());
        phonetic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Cache.getInstance().setPhoneticFlag(b);
            }
        });

        RadioButton radioPhonetics = (RadioButton) findViewById(R.id.in_phonetics);
        // Without phonetics, the checkbox and the phonetics radio option are made invisible (4 is
        // View.INVISIBLE) and then detached from their parents, so they take no space.
        if(Constant.hasPhonetics==false){
            phonetic.setVisibility(4);
            radioPhonetics.setVisibility(4);
            ((ViewManager) radioPhonetics.getParent()).removeView(radioPhonetics);
            ((ViewManager) phonetic.getParent()).removeView(phonetic);
        }
    }

    @OnClick(R.id.bt_account)
    void bt_account(){
        Intent intent1 = new Intent(SettingsActivity.this, AccountActivity.class);
        startActivity(intent1);
    }

    @OnClick(R.id.bt_about)
    void bt_about(){
        Intent intent1 = new Intent(SettingsActivity.this, AboutUsActivity.class);
        startActivity(intent1);
    }

    @OnClick(R.id.bt_restore)
    void bt_restore(){
        Toast.makeText(this, "Checking previous purchases", Toast.LENGTH_LONG).show();
        // Restoring purchases just opens MainActivity; the toast tells the user a purchase check
        // is under way.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.bt_privacy)
    void openPrivacyStatement(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.app-vendor.example/privacy"));
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (radioGroup.getId()) {
            case R.id.environment_settings:
                // Stores the checked radio button id itself, which onCreate later passes straight
                // back to check().
                Cache.setFormalSettings(i);
                break;
            case R.id.script_settings:
                Cache.setScriptSettings(i);
                break;
            default:

        }
    }

    private void changeOrientationSetup() {
        if (!Application.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
