/*
 * Standalone quiz screen that sets a quiz title and icon with up navigation, sends the volume keys
 * to music audio, and fills quiz_container with a new QuizFragment on every creation.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;
import air.com.phrasepack.fragments.QuizFragment;

import android.app.FragmentManager;
import android.media.AudioManager;
import android.os.Bundle;

public class QuizActivity extends BaseActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(getString(R.string.quiz_time), R.drawable.icon_quizz_norm, true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //setting volume control
        setContentView(R.layout.quiz_new_activity_layout);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.quiz_container, QuizFragment.newInstance()).commit();
    }

}
