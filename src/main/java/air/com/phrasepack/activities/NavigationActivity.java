/*
 * Shows the phrases, favourites or quiz for a chosen category, with the category list beside them
 * when the layout has two panes. onCreate attaches or reuses a tagged MainCategoriesFragment only
 * when categories_container exists. onResume rebuilds the right-hand pane from mCategoryId and the
 * two showing flags, which onSaveInstanceState and onRestoreInstanceState carry across recreation.
 * Category picks arrive through onMainCategoryChange or onItemSelected and go to showFavourites,
 * showQuiz or handleClick, which either retarget the tagged PhrasesFragment or replace
 * phrases_container with a new one. Billing lock changes refresh the phrase adapter and, in
 * two-pane mode, the category locks.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.Application;
import air.com.phrasepack.R;
import air.com.phrasepack.billing.BillingListener;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.fragments.MainCategoriesFragment;
import air.com.phrasepack.fragments.PhrasesFragment;
import air.com.phrasepack.fragments.QuizFragment;
import air.com.phrasepack.utils.AppRater;
import air.com.phrasepack.utils.AssetsUtil;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

/**
 * An activity representing a list of Phrases. On handsets, the activity
 * shows a {@link PhrasesFragment} for the selected category. On tablets,
 * the activity presents the categories and the phrases side-by-side using
 * two vertical panes.
 * <p/>
 * The list of categories is a
 * {@link air.com.phrasepack.fragments.MainCategoriesFragment} and the phrases
 * (or the quiz) are shown in a {@link air.com.phrasepack.fragments.PhrasesFragment}.
 * <p/>
 * This activity also implements the
 * {@link MainCategoriesFragment.OnMainCategoryChangedListener} interface
 * to listen for category selections.
 */
public class NavigationActivity extends BasicPurchaseActivity implements BillingListener, AdapterView.OnItemSelectedListener, MainCategoriesFragment.OnMainCategoryChangedListener, ActionBar.OnNavigationListener {

    public static final String IS_QUIZ_SHOW = "IS_QUIZ_SHOW";
    /**
     * Category whose phrases are shown. 0 means unset and becomes 1 on tablets, and 99 marks
     * user-added phrases, which swap the add and settings menu items.
     */
    private int mCategoryId;
    public static final String IS_PHRASES_FRAGMENT_SHOWING = "IS_PHRASES_FRAGMENT_SHOWING";

    /**
     * True while the quiz fills phrases_container; checkQuizFragment clears it and removes the
     * quiz before phrases or favourites are shown.
     */
    private boolean isQuizShowing;
    /**
     * Tells handleClick whether to update the existing tagged PhrasesFragment or build a new one;
     * showQuiz sets it false because the quiz has replaced the phrases.
     */
    private boolean isPhrasesFragmentnShowing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingListener = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //setting volume control

        setContentView(R.layout.activity_navigation);
        Log.d("air.com.llingo.fragments.BasicPurchaseActivity", "NavigationActivity.onCreate()");
        if (Application.isTablet) {
            // the categories container is only present in two-pane mode
            if (findViewById(R.id.categories_container) != null) {
                isPhrasesFragmentnShowing = true;
                setupActionBar("PhrasePack " + getString(R.string.app_name), R.drawable.ic_launcher, false);
                // After recreation the fragment manager restores the tagged category fragment
                // itself, so it is reused rather than replaced, and only its listener is set again
                // for this activity instance.
                Fragment categoryFragment = getFragmentManager().findFragmentByTag("air.com.phrasepack.fragments.MainCategoriesFragment");
                if (categoryFragment != null && categoryFragment.isAdded()) {
                    ((MainCategoriesFragment) categoryFragment).setOnMainCategoryChangedListener(this);
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.categories_container, MainCategoriesFragment.newInstance(this), "air.com.phrasepack.fragments.MainCategoriesFragment")
                            .commit();
                }
            }
        }

    }

    /**
     * This runs after onCreate and before onResume, so setupCategoryUI sees the restored flags and
     * category id.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isQuizShowing = savedInstanceState.getBoolean(IS_QUIZ_SHOW);
        // The literal key must match the one written in onSaveInstanceState, or the category falls
        // back to 0 and then to 1.
        mCategoryId = savedInstanceState.getInt("MAIN_CATEGORY_INSTANT_STATE");
        isPhrasesFragmentnShowing = savedInstanceState.getBoolean(IS_PHRASES_FRAGMENT_SHOWING);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_QUIZ_SHOW, isQuizShowing);
        outState.putInt("MAIN_CATEGORY_INSTANT_STATE", mCategoryId);
        outState.putBoolean(IS_PHRASES_FRAGMENT_SHOWING, isPhrasesFragmentnShowing);

    }

    private void setupCategoryUI() {
        if (Application.isTablet) {
            setupCategoryUIForTablet();
        } else {
            setupCategoryUIForPhone();
        }
    }

    private void setupCategoryUIForPhone() {
        // On phones the category comes from the launching intent's cId extra, defaulting to 1, and
        // every resume replaces the pane with a new, untagged PhrasesFragment.
        mCategoryId = getIntent().getIntExtra("cId", 1);
        getFragmentManager().beginTransaction().replace(R.id.phrases_container, PhrasesFragment.newInstance(mCategoryId)).commit();

    }

    private void setupCategoryUIForTablet() {
        FragmentManager fragmentManager = getFragmentManager();
        // 0 is the int default both when no state was saved and when the field was never set, so
        // tablets start at category 1.
        if (mCategoryId == 0) mCategoryId = 1;
        // There are three cases: a quiz in progress gets a fresh QuizFragment, a missing tagged
        // phrases fragment gets a new one, and an existing one is kept.
        if (isQuizShowing) {
            fragmentManager.beginTransaction().replace(R.id.phrases_container, QuizFragment.newInstance(), "fragments.QuizFragment").commit();
        } else if (fragmentManager.findFragmentByTag("air.com.phrasepack.fragments.PhrasesFragment") == null && !isQuizShowing) {
            fragmentManager.beginTransaction().replace(R.id.phrases_container, PhrasesFragment.newInstance(mCategoryId), "air.com.phrasepack.fragments.PhrasesFragment").commit();
        } else {
            Fragment phraseFragment = fragmentManager.findFragmentByTag("air.com.phrasepack.fragments.PhrasesFragment");
            // A fragment that is found by tag but not added is put back into the container rather
            // than rebuilt, so it keeps its current list.
            if (!phraseFragment.isAdded()) {
                fragmentManager.beginTransaction().replace(R.id.phrases_container, phraseFragment, "air.com.phrasepack.fragments.PhrasesFragment").commit();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including returns from settings or search, so the right-hand
        // pane always matches the current fields.
        setupCategoryUI();
    }

    @Override
    public void onBackPressed() {
        // Stops playback before finishing. The home button in onOptionsItemSelected also ends up
        // here.
        AssetsUtil.stopAudio();
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions start at 0 and category ids at 1, so position 0 selects category 1.
        mCategoryId = position + 1;
        handleClick();
    }

    private void handleClick() {
        FragmentManager fragmentManager = getFragmentManager();
        // Any visible quiz is removed, and the action bar title reset, before phrases take the
        // pane.
        checkQuizFragment();
        // After showQuiz this flag is false, so the pane gets a new PhrasesFragment instead of
        // updating one that is no longer shown.
        if (!isPhrasesFragmentnShowing) {
            fragmentManager.beginTransaction().replace(R.id.phrases_container, PhrasesFragment.newInstance(mCategoryId)).commit();
            isPhrasesFragmentnShowing = true;
        } else {
            PhrasesFragment phrasesFragment = (PhrasesFragment) getFragmentManager().findFragmentByTag("air.com.phrasepack.fragments.PhrasesFragment");
            if (phrasesFragment != null) {
                // Clears favourites mode, which showFavourites sets, before loading the list for
                // the new category.
                phrasesFragment.setFavorites(false);
                phrasesFragment.updatelist(mCategoryId);
            } else {
                // No fragment carries the tag, so a new one is built; like the replace above it is
                // added without a tag.
                fragmentManager.beginTransaction().replace(R.id.phrases_container, PhrasesFragment.newInstance(mCategoryId)).commit();
            }
        }
    }


    private void showFavourites() {
        ActionBar bar = getActionBar();
        checkQuizFragment();
        // Favourites reuse the phrases pane. An existing tagged fragment is switched into
        // favourites mode; otherwise a new tagged fragment is built from
        // ContentItem.getFavorites() with the favourites flag set.
        isPhrasesFragmentnShowing = true;
        PhrasesFragment phrasesFragment = (PhrasesFragment) getFragmentManager().findFragmentByTag("air.com.phrasepack.fragments.PhrasesFragment");
        if (phrasesFragment != null) {
            phrasesFragment.setFavorites(true);
            phrasesFragment.showFavorites();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.phrases_container, PhrasesFragment.newInstance(ContentItem.getFavorites(), null, true),"air.com.phrasepack.fragments.PhrasesFragment").commit();
        }
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }

    private void checkQuizFragment() {
        if (isQuizShowing) {
            QuizFragment quizFragment = (QuizFragment) getFragmentManager().findFragmentByTag("fragments.QuizFragment");
            if (quizFragment != null) {
                // Only removes the quiz; the caller is responsible for putting phrases or
                // favourites into the empty pane.
                getFragmentManager().beginTransaction().remove(quizFragment).commit();
                setupActionBar("PhrasePack " + getString(R.string.app_name), R.drawable.ic_launcher, false);
            }
            // Cleared even when no tagged quiz fragment was found, so the state cannot stay stuck
            // on the quiz.
            isQuizShowing = false;
        }


    }

    private void showQuiz() {
        // Choosing the quiz again while it is shown does not rebuild it. The cleared phrases flag
        // makes the next category pick create a fresh PhrasesFragment.
        if (!isQuizShowing) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.phrases_container, QuizFragment.newInstance(), "fragments.QuizFragment").commit();
            isPhrasesFragmentnShowing = false;
        }
        isQuizShowing = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Kept so that onMainCategoryChange can toggle the add and settings items after inflation; it
     * is null until onCreateOptionsMenu has run.
     */
    private Menu menuX;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menuX = menu;
        // Category 99 shows add instead of settings, matching the toggling in
        // onMainCategoryChange, so the choice holds when the menu is created again.
        if(mCategoryId == 99){
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_settings).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                AssetsUtil.stopAudio();
                onBackPressed();
                break;
            }
            case R.id.action_settings: {
                Intent i = new Intent(this, SettingsActivity.class);
                // Request code 3 returns through onActivityResult, which forwards the result to
                // the phrases fragment.
                startActivityForResult(i, 3);
                break;
            }
            case R.id.action_add: {
                Intent i = new Intent(this, AddPhrasesActivity.class);
                startActivity(i);
                break;
            }
            case R.id.action_search: {
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            }
            case R.id.action_info: {
                Intent in = new Intent(this, AboutUsActivity.class);
                startActivity(in);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Audio stops on any returning result. The result is then handed to the tagged
        // PhrasesFragment, because startActivityForResult was called on the activity rather than
        // on the fragment.
        AssetsUtil.stopAudio();
        PhrasesFragment phrasesFragment = (PhrasesFragment) getFragmentManager().findFragmentByTag("air.com.phrasepack.fragments.PhrasesFragment");
        if (phrasesFragment != null) {
            phrasesFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPriceUpdate() {

    }

    @Override
    public void onLockFullVersion() {
        updateVersion();
    }

    @Override
    public void onUnlockFullVersion() {
        updateVersion();
    }

    private void updateVersion() {
        // Redraws the phrase list after the purchase state changes; the category lock check runs
        // only in two-pane mode, where that list is on screen.
        if (PhrasesFragment.getInstance() != null) {
            PhrasesFragment.getInstance().updateAdapter();
        }

        if (Application.isTablet) {
            if (findViewById(R.id.categories_container) != null) {
                MainCategoriesFragment instance = MainCategoriesFragment.getInstance();
                if (instance != null) {
                    instance.checkOnLock();
                }
            }
        }
    }


    @Override
    public void onMainCategoryChange(Intent intent) {
        // -1 = favourites, -2 = quiz, 99 = user added phrases
        int i = intent.getIntExtra("cId", 1);
        // Favourites and quiz both hide add, show settings and turn off the rating prompt. Neither
        // changes mCategoryId, so a later resume or save keeps the last real category.
        if (i == -1){
            menuX.findItem(R.id.action_add).setVisible(false);
            menuX.findItem(R.id.action_settings).setVisible(true);
            AppRater.getInstanse().disableRate();
            showFavourites();}
        else if (i == -2) {
            menuX.findItem(R.id.action_add).setVisible(false);
            menuX.findItem(R.id.action_settings).setVisible(true);
            AppRater.getInstanse().disableRate();
            showQuiz();
        }
        else if (i == 99){
            // User-added phrases get add in place of settings, then follow the normal category
            // path.
            menuX.findItem(R.id.action_add).setVisible(true);
            menuX.findItem(R.id.action_settings).setVisible(false);
            mCategoryId = i;
            AppRater.getInstanse().handleRate();
             handleClick();
        }
        else {
            // Any other id is an ordinary category: settings shown, rating handled, and the list
            // loaded through handleClick.
            menuX.findItem(R.id.action_add).setVisible(false);
            menuX.findItem(R.id.action_settings).setVisible(true);
            mCategoryId = i;
            AppRater.getInstanse().handleRate();
            handleClick();
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return false;
    }
}
