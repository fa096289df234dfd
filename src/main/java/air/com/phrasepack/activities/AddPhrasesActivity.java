/*
 * Lets the user create or edit a personal phrase made of three text fields and an optional voice
 * recording, stored as a ContentItem. The recording is saved as an MPEG-4 file in the app's files
 * directory. The record button is a three-state control driven by buttonState: "record" starts
 * capture and moves to "stop", "stop" ends capture and moves to "play", and "play" replays the
 * file. A long press while in "play" records again. When an "id" extra is passed, onCreate loads
 * that phrase and remembers currentID so save replaces it and delete removes it.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Application;
import air.com.phrasepack.Constant;
import air.com.phrasepack.R;
import air.com.phrasepack.activeandroid.query.Delete;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.entities.ContentItem;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.io.IOException;
import java.util.Date;

public class AddPhrasesActivity extends BaseActivity {

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * These are static, so they outlive the activity instance; onCreate resets only mFileName, to
     * empty, so a new phrase carries no audio unless one is recorded.
     */
    private static String mFilePath = null;
    private static String mFileName = "";
    /**
     * Expected to be "record", "stop" or "play"; any other value makes both button_record and
     * setButton do nothing.
     */
    private static String buttonState = "";
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    @InjectView(R.id.button_record) Button btn_record;
    @InjectView(R.id.button_delete) Button button_delete;
    @InjectView(R.id.et_target) EditText et_target;
    @InjectView(R.id.et_target_phonetics) EditText et_target_phonetics;
    @InjectView(R.id.et_native) EditText et_native;
    /**
     * Stays 0 for a new phrase; onCreate sets it to the loaded row's id when editing.
     */
    private long currentID;

    @OnClick(R.id.button_delete)
    void button_delete() {
        // Removes the phrase being edited and leaves the screen; onCreate makes this button
        // visible when it loads an existing phrase.
        new Delete().from(ContentItem.class).where("Id = ?", currentID).execute();
        onBackPressed();
    }

    @OnClick(R.id.button_save)
    void button_save() {
        // An edit removes the old row and then saves a fresh ContentItem in its place.
        if (currentID > 0) {
            new Delete().from(ContentItem.class).where("Id = ?", currentID).execute();
        }
        ContentItem phrases = new ContentItem();
        phrases.own_phonetics   = et_target_phonetics.getText().toString();
        phrases.own_native      = et_native.getText().toString();
        phrases.own_target      = et_target.getText().toString();
        // The recording's base name without directory or ".mp4"; onCreate treats an empty value as
        // a phrase with no audio.
        phrases.file_id         = mFileName;
        phrases.group_key       = 0;
        phrases.locale          = "common";
        phrases.formal          = "c";
        phrases.subfield_key    = "none";
        // FullScreenActivity sends category ids containing "99" to playOwnAudio, which is how
        // these phrases get their recorded file played.
        phrases.main_cat        = 99;
        phrases.show_key        = 1;
        phrases.trial           = 1;
        phrases.essential       = 0;
        phrases.save();
        onBackPressed();
    }

    @OnClick(R.id.button_record)
    void button_record() {
        // Each handler sets the next state itself, so this method only dispatches.
        switch(buttonState) {
            case "record": record(); break;
            case "stop"  : stop(); break;
            case "play"  : play(); break;
        }
    }

    private void play() {
        // Releases any earlier player first, so repeated taps never leave players running; a
        // failure is only logged and the state stays "play".
        resetPlayers();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFilePath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }

    }

    private void stop() {
        // The state and icon switch to "play" before the recorder is touched, so they change even
        // when no recorder exists.
        buttonState = "play";
        setButton();
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        resetPlayers();
    }

    @Override
    public void onStop() {
        // Ends a recording in progress when the screen leaves view, then releases any player.
        if (buttonState.equals("stop") && mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        resetPlayers();
        super.onStop();
    }

    private void record() {
        Log.v(LOG_TAG, "button_record");
        buttonState = "stop";
        setButton();
        resetPlayers();
        Date now = new Date();
        // The name comes from the low 32 bits of the clock in hex. For example, millis
        // 0x18F00000ABC cast to int gives 0xABC, so the name is "own_abc".
        mFileName = "own_" + Integer.toHexString( (int) System.currentTimeMillis());
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the output file and encoder
        // after it, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mFilePath = getApplicationContext().getFilesDir().getAbsolutePath();
        mFilePath = mFilePath + "/" + mFileName + ".mp4";
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.v(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            buttonState = "record";
            setButton();
            return;
        }
        mRecorder.start();
    }

    private void resetPlayers() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setButton() {
        switch(buttonState) {
            // Sets only the left drawable; the 0 arguments clear the other three sides.
            case "record": btn_record.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_record, 0, 0, 0); break;
            case "stop"  : btn_record.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_stop, 0, 0, 0); break;
            case "play"  : btn_record.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_playback, 0, 0, 0); break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phrases);
        ButterKnife.inject(this);
        setupActionBar(getString(R.string.back_to_phrasebook), R.drawable.ic_launcher, true);
        // Every screen starts in "record"; the edit branch below may switch it to "play".
        buttonState = "record";
        mFileName = "";
        et_native.setHint(Application.NATIVE_ISO);
        et_target.setHint("spa");
        btn_record.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Records again only from "play", which gives the phrase a new file name;
                // returning true consumes the long press so no click fires as well.
                if (buttonState.equals("play")) {
                    buttonState = "record";
                    setButton();
                    record();
                }
                return true;
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "id" extra arrives as a string; a missing or non-numeric value makes parseInt
            // throw NumberFormatException.
            int id = Integer.parseInt(extras.getString("id"));
            ContentItem phrases;
            phrases = new Select().from(ContentItem.class).where("id = ?", id).executeSingle();
            et_target_phonetics.setText(phrases.getTargetPhonetic(phrases.main_cat));
            et_target.setText(phrases.getTargetText(phrases.main_cat));
            et_native.setText(phrases.getLocalText(phrases.main_cat));
            currentID = phrases.getId();
            button_delete.setVisibility(View.VISIBLE);
            // A non-empty file_id means a recording exists at filesDir/<file_id>.mp4, so the
            // button starts in "play".
            if (phrases.file_id.length() > 0) {
                mFileName = phrases.file_id;
                mFilePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + mFileName + ".mp4";
                buttonState = "play";
            }
        }
        if (!Constant.hasPhonetics) {
            et_target_phonetics.setVisibility(View.GONE);
        }
        // Runs last so the icon matches whatever state onCreate settled on.
        setButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_phrases, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
