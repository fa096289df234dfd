/*
 * Searches phrases and shows the matches in a PhrasesFragment. onCreate places a fragment with an
 * empty list. onCreateOptionsMenu sets up an always-open SearchView whose text changes and submits
 * call doSearch. doSearch gets the matches from ContentItem.search, resets the action bar heading
 * and passes the results to the fragment's shared instance.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.PhrasesFragment;
import air.com.phrasepack.utils.AssetsUtil;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(getString(R.string.search), R.drawable.search_con, true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //setting volume control

        setContentView(R.layout.activity_default);

        FragmentManager fragmentManager = getFragmentManager();
        // Starts with an empty, non-favourites list, so the screen stays blank until a query runs.
        fragmentManager.beginTransaction().replace(R.id.phrases_container, PhrasesFragment.newInstance(new ArrayList<ContentItem>(), null, false)).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Both calls keep the field expanded and ready for typing, without first tapping the
        // search icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e(SearchActivity.class.getPackage().getName(), "onQueryTextChange: " + newText);
                // search only once at least three characters are typed
                if (newText.length() >= 3) {
                    doSearch(newText, searchView);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e(SearchActivity.class.getPackage().getName(), "onQueryTextSubmit: " + query);
                // Submit searches whatever the length, so a one- or two-letter query still runs
                // when the user presses search.
                doSearch(query, searchView);
                // Returning true marks the submit as handled, so the SearchView does not launch
                // its own search for the searchable info set above.
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);



        return true;
    }

    private void doSearch(String newText,SearchView searchView) {
        List<ContentItem> searchResult =ContentItem.search(newText);

        // Resets the title, subtitle and icon to the search heading on every query.
        getActionBar().setTitle(getString(R.string.search));
        getActionBar().setSubtitle(null);
        getActionBar().setIcon(R.drawable.search_con);

        PhrasesFragment.getInstance().updatelist(searchResult,searchView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Stops playback before leaving through the up button.
                AssetsUtil.stopAudio();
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



}
