/*
 * Shows the user's favorite phrases by placing a PhrasesFragment built from
 * ContentItem.getFavorites() in phrases_container. The action bar up button stops any audio before
 * going back.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.PhrasesFragment;
import air.com.phrasepack.utils.AssetsUtil;

import android.app.FragmentManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;

public class FavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(getString(R.string.favorite), R.drawable.favourites_icon, true);
        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_navigation);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.phrases_container, PhrasesFragment.newInstance(ContentItem.getFavorites(), null, true))
                .commit();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

			case android.R.id.home:
				// Stops playback before leaving so audio does not continue after this screen
				// closes.
				AssetsUtil.stopAudio();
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
