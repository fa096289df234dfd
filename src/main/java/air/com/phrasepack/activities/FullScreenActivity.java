/*
 * Shows one phrase full screen: target text, phonetics and native text from intent extras. A
 * speaker icon plays the phrase's audio and a second button copies the phrase to the clipboard.
 * The intent needs extras, including "fid", "category_id" and "targetF"; if any of these is null,
 * the call that uses it throws NullPointerException. Category ids containing "99" play the
 * recorded audio; others play asset audio, chaining clips for groups. The speaker shows its active
 * icon until the last clip completes.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Constant;
import air.com.phrasepack.R;
import air.com.phrasepack.utils.AssetsUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FullScreenActivity extends BaseActivity implements View.OnClickListener{

	private String targetText;
	private String phoneticText;
	private String nativeText;
	private String mainFid;
	private String subFid;
	private ImageView speaker;
	private String categoryId;
	private Boolean isGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen);
		setupActionBar(getString(R.string.back_to_phrasebook), R.drawable.ic_launcher,
				true);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		speaker = (ImageView) findViewById(R.id.play);
		speaker.setOnClickListener(this);
		ImageView turn = (ImageView) findViewById(R.id.turn);
		turn.setOnClickListener(this);

		Intent intent = getIntent();
		targetText = intent.getStringExtra("target");
		phoneticText = intent.getStringExtra("targetF");
		nativeText = intent.getStringExtra("native");

		String targetF = intent.getStringExtra("targetF");
		String localF = intent.getStringExtra("native");
		mainFid = intent.getStringExtra("fid");
		subFid = intent.getStringExtra("sub");
		categoryId = intent.getStringExtra("category_id");
		// getBoolean returns false when the key is absent, but a null extras bundle throws here.
		isGroup = getIntent().getExtras().getBoolean("isGroup");

		// An empty fid means the phrase has no audio, so the speaker is hidden.
		if (mainFid.isEmpty()) {
			speaker.setVisibility(View.GONE);
		} else {
			speaker.setVisibility(View.VISIBLE);
		}

		TextView target = (TextView) findViewById(R.id.targetText);
		target.setText(targetText);
		TextView targetTextPhonetic = (TextView) findViewById(R.id.targetTextPhonetic);
		targetTextPhonetic.setText(targetF);
		TextView localText = (TextView) findViewById(R.id.localText);
		localText.setText(localF);

		// INVISIBLE keeps the line's space in the layout, unlike GONE.
		if (!Constant.hasPhonetics) {
			targetTextPhonetic.setVisibility(View.INVISIBLE);
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.play:
					speaker.setImageResource(R.drawable.icon_play_active);

					// Non-group phrases drop the sub clip, so playAudio stops after the main one.
					if (!isGroup) {
						subFid = "";
					}

					if (categoryId.contains("99")) {
						playOwnAudio();
					} else {
						playAudio();
					}

				break;
			case R.id.turn:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				String clipSentence = "";
				// Phonetics longer than two characters go in brackets. For example, "Hola",
				// "OH-lah" and "Hello" give "Hola [OH-lah] - Hello", while phonetics "ab" give
				// "Hola - Hello".
				if (phoneticText.length() > 2) {
					clipSentence = targetText + " [" + phoneticText + "] - " + nativeText ;
				} else {
					clipSentence = targetText + " - " + nativeText ;
				}
				ClipData clip = ClipData.newPlainText("label", clipSentence);
				clipboard.setPrimaryClip(clip);

				Toast toast = Toast.makeText(this, getString(R.string.copied_clipboard), Toast.LENGTH_SHORT);
				toast.show();

				break;
		}
	}

	/**
	 * Plays the main clip. If subFid is non-empty it then plays the sub clip, then the main clip
	 * again when its file exists. The icon returns to normal after the last clip.
	 */
	private void playAudio() {
		AssetsUtil.playAudio(mainFid, this, false, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (subFid.equals("")) {
					if (speaker != null) {
						speaker.setImageResource(R.drawable.icon_play_norm);
					}
				} else {
					AssetsUtil.playAudio(subFid, FullScreenActivity.this, false, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							// The replay of the main clip depends on fileExist; when that check
							// fails, only the icon is reset.
							if (AssetsUtil.fileExist(mainFid, FullScreenActivity.this)) {
								AssetsUtil.playAudio(mainFid, FullScreenActivity.this, true, new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										speaker.setImageResource(R.drawable.icon_play_norm);
									}
								});
							} else {
								speaker.setImageResource(R.drawable.icon_play_norm);
							}
						}
					});
				}
			}
		});
	}

	private void playOwnAudio() {
		AssetsUtil.playOwnAudio(mainFid, this, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				speaker.setImageResource(R.drawable.icon_play_norm);
			}
		});

	}
}
