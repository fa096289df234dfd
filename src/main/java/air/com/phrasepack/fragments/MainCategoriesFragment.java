/*
 * Shows the main category buttons and routes each tap. On a phone the tap opens an activity; on a
 * tablet it goes to an OnMainCategoryChangedListener so the host can swap content beside the
 * buttons. One shared instance lives in sFragment: the newInstance methods and getInstance hand it
 * out, and onDestroy clears it. On tablets the tapped button stays selected, and its view id in
 * highlightedButtonId survives recreation through the saved state bundle. Paid categories depend
 * on the cached full-version flag, and a screenshot mode captures the screen and then opens the
 * quiz on timers.
 */
package air.com.phrasepack.fragments;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.R;
import air.com.phrasepack.activities.BasicPurchaseActivity;
import air.com.phrasepack.activities.FavoriteActivity;
import air.com.phrasepack.activities.NavigationActivity;
import air.com.phrasepack.activities.QuizActivity;
import air.com.phrasepack.activities.SearchActivity;
import air.com.phrasepack.activities.SettingsActivity;
import air.com.phrasepack.utils.DialogsUtil;
import air.com.phrasepack.utils.ScreenshotUtil;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MainCategoriesFragment extends Fragment implements View.OnClickListener{

    @SuppressWarnings("unused")
    public static final String TAG = MainCategoriesFragment.class.getName();

    @SuppressWarnings("unused")
    public static final String KEY_CATEGORY_ID = "cId";

    /**
     * Bundle key under which highlightedButtonId is kept across recreation.
     */
    public static final String HIGHLIGHTED_BUTTON_ID = "HIGHLIGHTED_BUTTON_ID";

    /**
     * Singleton instance.
     */
    private static MainCategoriesFragment sFragment;

    /**
     * Keeps the screenshot sequence from running again when onStart repeats.
     */
    private Boolean madeShot = false;

    /**
     * Buttons of the paid categories; checkOnLock needs them set, so onCreateView must run before
     * it.
     */
    private ImageView time, add, shop;

    /**
     * Button currently shown selected on a tablet, deselected when another one is highlighted.
     */
    private ImageView mSelectedCategoryButton;

    /**
     * View id of the highlighted button, 0 when none has been picked; onCreateView selects the
     * view with this id again.
     */
    private int highlightedButtonId;

    private OnMainCategoryChangedListener onMainCategoryChangedListener;

    /**
     * The no-argument Handler posts to the looper of the thread that constructed the fragment,
     * which lets the timer thread hand myRunnable back to it.
     */
    final Handler myHandler = new Handler();
    /**
     * Opens the quiz as a tap on the quiz button would, but leaves the highlighted button
     * unchanged; -2 is the same tablet quiz id that onClick uses.
     */
    final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {

            Intent intent = new Intent(getActivity(), NavigationActivity.class);
            if (Application.isTablet) {
                intent.putExtra(KEY_CATEGORY_ID, -2);
                selectCategory(intent);
            } else {
                Intent quiz = new Intent(getActivity(), QuizActivity.class);
                startActivity(quiz);
            }
        }
    };

    public static Fragment newInstance() {
        // An instance still on another live activity's screen cannot be shown by a second one.
        if ( sFragment == null || sFragment.isAdded() ) {
            sFragment = new MainCategoriesFragment();
        }

        return sFragment;
    }

    /**
     * Unlike the no-argument version, this reuses an existing instance even when it is already
     * added, and only replaces its listener.
     */
    public static Fragment newInstance(OnMainCategoryChangedListener onMainCategoryChangedListener) {
        if ( sFragment == null ) {
            sFragment = new MainCategoriesFragment();
        }
        sFragment.setOnMainCategoryChangedListener(onMainCategoryChangedListener);
        return sFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is read on every start, so a purchase made while the fragment was stopped shows
        // on the buttons at once.
        checkOnLock();
        // Screenshot mode: 2000 ms after the first start, makeShot runs on the Timer's background
        // thread.
        if (Application.makeScreenshots && !madeShot) {
            Timer myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    makeShot();

                }
            }, 2000);
        }
    }

    /**
     * Captures the whole window under the name "phrases", then 3000 ms later posts myRunnable
     * through myHandler, so the quiz opens on the handler's thread and not on the timer thread.
     */
    private void makeShot() {
        ScreenshotUtil.makeShot(getActivity().getWindow().getDecorView().getRootView(), "phrases");
        madeShot = true;
        Timer t = new Timer();
        t.schedule(new TimerTask() {

                       @Override
                       public void run() {
                           Log.d("SSHOTS", "forward");
                           myHandler.post(myRunnable);
                       }
                   }
                , 3000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_categories, null);

        ImageView people = (ImageView)view.findViewById(R.id.people);
        people.setOnClickListener(this);
        // Saved state wins; otherwise a reused shared instance keeps the id from its previous
        // view.
        if (savedInstanceState != null) {
            highlightedButtonId = savedInstanceState.getInt(HIGHLIGHTED_BUTTON_ID);
        }
        // Example: a saved id of R.id.food selects the food button, and 0 selects people as the
        // default; on phones highlightCategoryButton does nothing.
        if (highlightedButtonId != 0) {
            ImageView button = (ImageView) view.findViewById(highlightedButtonId);
            highlightCategoryButton(button);
        } else {
            highlightCategoryButton(people);
        }
        ImageView travel = (ImageView)view.findViewById(R.id.travel);
        travel.setOnClickListener(this);

        ImageView food = (ImageView)view.findViewById(R.id.food);
        food.setOnClickListener(this);

        shop = (ImageView)view.findViewById(R.id.shop);
        shop.setOnClickListener(this);

        ImageView emergency = (ImageView)view.findViewById(R.id.emergency);
        emergency.setOnClickListener(this);

        time = (ImageView)view.findViewById(R.id.time);
        time.setOnClickListener(this);

        ImageView favourites = (ImageView)view.findViewById(R.id.favourites);
        favourites.setOnClickListener(this);

        ImageView quiz = (ImageView)view.findViewById(R.id.quiz);
        quiz.setOnClickListener(this);

        ImageView settings = (ImageView)view.findViewById(R.id.iv_settings);
        ImageView search = (ImageView)view.findViewById(R.id.iv_search);

        // Tablets hide settings and search, but their listeners are still set below.
        if (Application.isTablet) {
            settings.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
        }

        settings.setOnClickListener(this);
        search.setOnClickListener(this);

        add = (ImageView)view.findViewById(R.id.own);
        add.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(HIGHLIGHTED_BUTTON_ID, highlightedButtonId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle; without saved state it sets the
        // remembered id to 0, which onSaveInstanceState stores unless a button is highlighted in
        // between.
        if (savedInstanceState != null) {
            highlightedButtonId = savedInstanceState.getInt(HIGHLIGHTED_BUTTON_ID);
        } else {
            highlightedButtonId = 0;
        }
    }

    public void checkOnLock() {
        // setActivated switches the three paid buttons between their unlocked and locked look.
        if (Cache.getInstance().isFullVersion()) {
            time.setActivated(true);
            shop.setActivated(true);
            add.setActivated(true);
        } else {
            time.setActivated(false);
            shop.setActivated(false);
            add.setActivated(false);
        }
    }
    @Override
    public void onClick(View view) {

        // Built for every tap but used only by the category cases, which set KEY_CATEGORY_ID
        // before passing it to selectCategory.
        Intent intent = new Intent(getActivity(), NavigationActivity.class);

        switch (view.getId()) {
            // start settings
            case R.id.iv_settings:
                Intent intent1 = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent1);
                break;
            // search
            case R.id.iv_search:
                Intent search = new Intent(getActivity(), SearchActivity.class);
                startActivity(search);
                break;
            // The free categories map to ids 1 people, 2 travel, 3 food and 5 emergency.
            case R.id.people:
                intent.putExtra(KEY_CATEGORY_ID, 1);
                highlightCategoryButton(view);
                selectCategory(intent);
                break;
            case R.id.travel:
                intent.putExtra(KEY_CATEGORY_ID, 2);
                highlightCategoryButton(view);
                selectCategory(intent);
                break;
            case R.id.food:
                intent.putExtra(KEY_CATEGORY_ID, 3);
                highlightCategoryButton(view);
                selectCategory(intent);
                break;
            case R.id.shop:
                // The paid categories shop 4, time 6 and own 99 open only with the full version.
                // Otherwise the purchase dialog appears, and its cast needs a
                // BasicPurchaseActivity host, failing with ClassCastException for any other.
                if (Cache.getInstance().isFullVersion()) {
                    intent.putExtra(KEY_CATEGORY_ID, 4);
                    highlightCategoryButton(view);
                    selectCategory(intent);
                } else {
                    DialogsUtil.showPurchaseDialog((BasicPurchaseActivity)getActivity());
                }
                break;
            case R.id.emergency:
                intent.putExtra(KEY_CATEGORY_ID, 5);
                highlightCategoryButton(view);
                selectCategory(intent);
                break;
            case R.id.time:
                if (Cache.getInstance().isFullVersion()) {
                    intent.putExtra(KEY_CATEGORY_ID, 6);
                    highlightCategoryButton(view);
                    selectCategory(intent);
                } else {
                    DialogsUtil.showPurchaseDialog((BasicPurchaseActivity)getActivity());
                }
                break;
            case R.id.favourites:
                Intent favourites = new Intent(getActivity(), FavoriteActivity.class);
                // On a tablet, favourites and quiz open in place with ids -1 and -2; on a phone
                // they start their own activities and the highlight stays as it was.
                if (Application.isTablet) {
                    intent.putExtra(KEY_CATEGORY_ID, -1);
                    highlightCategoryButton(view);
                    selectCategory(intent);
                } else {
                    startActivity(favourites);
                }
                break;
            case R.id.quiz:
                if (Application.isTablet) {
                    intent.putExtra(KEY_CATEGORY_ID, -2);
                    highlightCategoryButton(view);
                    selectCategory(intent);
                } else {
                    Intent quiz = new Intent(getActivity(), QuizActivity.class);
                    startActivity(quiz);
                }
                break;
            case R.id.own:
                if (Cache.getInstance().isFullVersion()) {
                    intent.putExtra(KEY_CATEGORY_ID, 99);
                    highlightCategoryButton(view);
                    selectCategory(intent);
                } else {
                    DialogsUtil.showPurchaseDialog((BasicPurchaseActivity)getActivity());
                }
                break;
        }
    }

    /**
     * Phones start NavigationActivity directly; tablets pass the intent to the listener, and with
     * no listener set the tap does nothing.
     */
    private void selectCategory(Intent intent) {
        if ( !Application.isTablet ) {
            startActivity(intent);
        } else if ( onMainCategoryChangedListener != null ) {
            onMainCategoryChangedListener.onMainCategoryChange(intent);
        }
    }

    public void setOnMainCategoryChangedListener(OnMainCategoryChangedListener onMainCategoryChangedListener) {
        this.onMainCategoryChangedListener = onMainCategoryChangedListener;
    }

    /**
     * Returns null before the first instance is made or after onDestroy.
     */
    public static synchronized MainCategoriesFragment getInstance() {
        return sFragment;
    }

    public void updatePrice() {
    }

    /**
     * Implemented by the tablet host, which receives the category intent instead of having it
     * started.
     */
    public interface OnMainCategoryChangedListener {
        void onMainCategoryChange(Intent intent);
    }

    /**
     * Selection is tracked only on tablets, and the previous button is cleared first so that one
     * button at most stays selected.
     */
    private void highlightCategoryButton(View buttonToHighlight) {
        if ( Application.isTablet ) {
            ImageView previousSelectedView = (ImageView) getPreviousSelectedCategoryView();
            if ( previousSelectedView != null ) {
                previousSelectedView.setSelected(false);
            }
            buttonToHighlight.setSelected(true);
            setCurrentSelectedCategoryView((ImageView) buttonToHighlight);
        }
    }

    private View getPreviousSelectedCategoryView() {
        return mSelectedCategoryButton;
    }

    /**
     * Stores both the view and its id, and the id is what onSaveInstanceState writes.
     */
    private void setCurrentSelectedCategoryView(ImageView selectedView) {
        mSelectedCategoryButton = selectedView;
        highlightedButtonId = selectedView.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance, so the next newInstance call builds a fresh fragment.
        sFragment = null;
    }
}
