/*
 * Shows a list of phrase items, loaded from a main category, a main and subcategory pair, a given
 * search list or the favorites, and lets the user narrow it by subcategory. On tablets the
 * subcategory choice comes from an in-layout spinner, and on phones from the action bar's list
 * navigation; both end in onSubcategorySpinnerItemSelected, which refills the shared
 * phrasesAdapter through one of the updatelist overloads. Item taps are handed to the adapter, and
 * the isItemClicked flag lets a later scroll or popup dismiss reset the adapter's popup state.
 * Saved state carries the category, the subcategory position and favorites mode across recreation,
 * and AppRater callbacks show or hide an inflated rate prompt.
 */
package air.com.phrasepack.fragments;

import air.com.phrasepack.Application;
import air.com.phrasepack.R;
import air.com.phrasepack.activities.SearchActivity;
import air.com.phrasepack.adapters.PhrasesAdapter;
import air.com.phrasepack.entities.Category;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.quickaction.QuickAction;
import air.com.phrasepack.utils.AppRater;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhrasesFragment extends Fragment implements
											QuickAction.OnActionItemClickListener,
											QuickAction.OnDismissListener,
											AdapterView.OnItemClickListener, AbsListView.OnScrollListener, 
											AppRater.RateActionListener, AdapterView.OnItemSelectedListener,
											ActionBar.OnNavigationListener {
	/**
	 * Set by every newInstance call, so getInstance returns the most recently created fragment,
	 * not necessarily the one on screen.
	 */
	private static PhrasesFragment mFragment;
	public static final String TAG = PhrasesFragment.class.getCanonicalName();
	public static final String MAIN_CATEGORY_INSTANT_STATE = "MAIN_CATEGORY_INSTANT_STATE";
	public static final String SUBCATEGORY_INSTANT_STATE = "SUBCATEGORY_INSTANT_STATE";
	public static final String IS_RESTORING_STATE = "IS_RESTORING_STATE";
	public static final String IS_DISPLAY_FIRST_TIME = "IS_DISPLAY_FIRST_TIME ";
	public static final String IS_FAVORITES = "IS_FAVORITES";
	private ListView mPhrasesList;
	private PhrasesAdapter phrasesAdapter;

	private List<ContentItem> mItems = new ArrayList<ContentItem>();
	private String mTitle;
	private int mainCategoryId;
	private int subcategory = -1;
	private boolean isSearch = false;
	/**
	 * While true, the next onItemSelected call is skipped, so the spinner's initial selection does
	 * not reload the list; it is saved and restored with the state.
	 */
	private boolean isFirstTimeDisplaying = true;

	private ViewStub mRateViewStub;
	private Button mDisableRateBtn;
	private RelativeLayout mRateAppBtn;
	private SearchView searchView;
	private View mVsRateInflated;
	private TextView tvFavListEmpty;

	private Spinner mSubcategorySpinner;
	private List<String> mSubcategoryArray;
	private ArrayAdapter<String> mSubcategorySpinnerAdapter;
	private List<Category> mSubcategories;
	/**
	 * Spinner index: 0 is the leading "All" entry and n maps to mSubcategories.get(n - 1).
	 */
	private int subCategoryPosition;
	/**
	 * True only after restoring from a bundle; it makes the next subcategory selection use the
	 * saved position once, whatever position is reported.
	 */
	private boolean isRestoreState;

	/**
	 * Set on an item tap; scroll-state changes and popup dismissal reset adapter state only while
	 * it is true.
	 */
	private boolean isItemClicked;

	private boolean isFavorites;

	public PhrasesFragment() {
	}

	/**
	 * Items are loaded here, before any view exists, so onCreateView can hand them straight to the
	 * adapter.
	 */
	public static PhrasesFragment newInstance(int mainCategoryId) {
		mFragment = new PhrasesFragment();
		mFragment.setMainCategory(mainCategoryId);
		mFragment.setIsSearch(false);
		return mFragment;
	}

	/**
	 * The list still holds the whole main category; the subcategory id is only stored in a field.
	 */
	public static PhrasesFragment newInstance(int mainCategoryId, int subCategoryId) {
		mFragment = new PhrasesFragment();
		mFragment.setMainCategory(mainCategoryId);
		mFragment.setSubcategory(subCategoryId);
		return mFragment;
	}

	/**
	 * The caller's list is used as given with an empty title; isSearch hides the rate prompt and
	 * the subcategory navigation.
	 */
	public static Fragment newInstance(List<ContentItem> items, SearchView searchView, boolean isFavorites) {
		mFragment = new PhrasesFragment();
		mFragment.setItems(items, "");
		mFragment.setSearchView(searchView);
		mFragment.setIsSearch(true);
		mFragment.setFavorites(isFavorites);
		return mFragment;
	}

	private void setItems(List<ContentItem> items, String title) {
		mItems = items;
		mTitle = title;
	}

	public static PhrasesFragment getInstance() {
		return mFragment;
	}

	public void setMainCategory(int mainCategoryId) {
		this.mainCategoryId = mainCategoryId;
		mItems = ContentItem.getList(mainCategoryId);

		// Only category 99 is re-sorted, case-insensitively by each item's getLocalText(99); other
		// categories keep the order getList returns.
		if(mItems.size() > 0 && mainCategoryId == 99)
			Collections.sort(mItems, new Comparator<ContentItem>() {

				@Override
				public int compare(ContentItem object1, ContentItem object2) {
					return object1.getLocalText(99).compareToIgnoreCase(object2.getLocalText(99));
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phrases, null);
		RelativeLayout parentRelativeLayout = (RelativeLayout) view.findViewById(R.id.parentView);
		mRateViewStub = (ViewStub) view.findViewById(R.id.rateVS);
		mSubcategorySpinner = (Spinner) view.findViewById(R.id.subcategory_spinner);
		tvFavListEmpty = (TextView) view.findViewById(R.id.listEmptyTextView);
		// Only shows the empty-favorites text here; hiding it again is left to updatelist(int).
		setupFavListItemsEmptyField(mItems);

		setHasOptionsMenu(true);
		// Runs before the adapter is built and needs the host activity's action bar, so it relies
		// on the fragment being attached.
		setupSubcategorySpinner();

		mPhrasesList = (ListView) view.findViewById(R.id.phrases_list);
		mPhrasesList.setOnItemClickListener(this);
		mPhrasesList.setOnScrollListener(this);
		// The adapter starts on the same mItems list; later updates swap its list through
		// setItems.
		phrasesAdapter = new PhrasesAdapter(mItems, getActivity(), R.id.emergency, parentRelativeLayout);
		phrasesAdapter.setOnDismissListener(this);
		mPhrasesList.setAdapter(phrasesAdapter);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The listener is set before handleRate runs, so any rateEnabled or rateDisabled callback
		// it causes reaches this fragment.
		AppRater.getInstanse().setRateListener(this);
		AppRater.getInstanse().handleRate();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(MAIN_CATEGORY_INSTANT_STATE, mainCategoryId);
		outState.putInt(SUBCATEGORY_INSTANT_STATE, subCategoryPosition);
		// Always true when saved, so any restored bundle puts the fragment into restore mode.
		outState.putBoolean(IS_RESTORING_STATE, true);
		outState.putBoolean(IS_FAVORITES, isFavorites());
		outState.putBoolean(IS_DISPLAY_FIRST_TIME, isFirstTimeDisplaying);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the subcategory adapter and spinner already exist when their
		// state is restored.
		if(savedInstanceState != null) {
			mainCategoryId = savedInstanceState.getInt(MAIN_CATEGORY_INSTANT_STATE);
			subCategoryPosition = savedInstanceState.getInt(SUBCATEGORY_INSTANT_STATE);
			isRestoreState = savedInstanceState.getBoolean(IS_RESTORING_STATE);
			mSubcategories = getSubcategories(mainCategoryId);
			isFirstTimeDisplaying = savedInstanceState.getBoolean(IS_DISPLAY_FIRST_TIME);
			setFavorites(savedInstanceState.getBoolean(IS_FAVORITES));
			initSubcategorySpinnerState(mSubcategories);
			if(isFavorites()){
				showFavorites();
			}
		} else {
			// On a tablet's first creation an unset category id (0) falls back to category 1 with
			// "All" selected.
			if(Application.isTablet) {
				if(mainCategoryId == 0)
					mainCategoryId = 1;
				subCategoryPosition = 0;
				isRestoreState = false;
			}
		}
	}

	@Override
	public void onItemClick(QuickAction source, int pos, long actionId,
			TextView dTv, TextView targetTv, TextView phoneticTv) {
		source.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view, final int position,
			final long id) {

		// With the search view focused, the click is delayed 250 ms after clearing focus, then run
		// on the UI thread; the timer cancels itself to free its thread, and the null check skips
		// the click if the fragment was detached meanwhile.
		if(searchView != null && searchView.hasFocus()) {
			searchView.clearFocus();
			// give the search view time to drop focus before handling the click
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handleItemClick(view, position);	
						}
					});

				}
			}, 250);
		} else {
			handleItemClick(view, position);
		}
	}

	private void handleItemClick(View view, int position){

		phrasesAdapter.onItemClick(view, position);
		isItemClicked = true;

		// setSelection scrolls the list: the last item is brought to the top; tapping the last
		// visible row moves the list two rows, e.g. first visible 10, last visible 17, tapping 17
		// selects 12; tapping the row above it moves one row.
		if(position == phrasesAdapter.getCount()-1) {
			mPhrasesList.setSelection(position);
		} else if(position == mPhrasesList.getLastVisiblePosition()) {
			mPhrasesList.setSelection(mPhrasesList.getFirstVisiblePosition()+2);
		} else if(position == mPhrasesList.getLastVisiblePosition()-1) {
			mPhrasesList.setSelection(mPhrasesList.getFirstVisiblePosition()+1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires on every scroll-state change, including returning to idle.
		resetPopupWindowStateOnListScroll();
	}

	/**
	 * The spinner is hidden and the adapter gets a fresh favorites list, while mItems keeps the
	 * category items.
	 */
	public void showFavorites() {
		initSpinner(View.GONE);
		List<ContentItem> items = ContentItem.getFavorites();
		setupFavListItemsEmptyField(items);
		phrasesAdapter.setItems(items);
		phrasesAdapter.notifyDataSetChanged();
	}

	private void setupFavListItemsEmptyField(List<ContentItem> items) {
		// A null or non-empty list leaves the text's visibility unchanged.
		if(items != null && items.size() == 0 && isFavorites()) {
			tvFavListEmpty.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Keeps the new search view so the focus-delay check in onItemClick uses it.
	 */
	public void updatelist(List<ContentItem> items, SearchView searchView) {
		this.searchView = searchView;
		phrasesAdapter.setItems(items);
		phrasesAdapter.notifyDataSetChanged();
		mPhrasesList.setSelection(0);
	}

	/**
	 * Resets to a main category's full list: clears favorites and search mode, hides the empty
	 * text, selects "All" and rebuilds the subcategory entries.
	 */
	public void updatelist(int mainCategoryid) {
		Log.v("Phrase Fragment X", "UPDATE LIST!!!");
		setFavorites(false);
		setIsSearch(false);
		// After the two setters above both flags are false, so on tablets the spinner is always
		// shown and the rate check re-run.
		if(!isSearch() && !isFavorites() && Application.isTablet) {
			initSpinner(View.VISIBLE);
			AppRater.getInstanse().handleRate();
		}
		tvFavListEmpty.setVisibility(View.GONE);
		mainCategoryId = mainCategoryid;
		subCategoryPosition = 0;
		mItems = ContentItem.getList(mainCategoryId);
		mSubcategories = getSubcategories(mainCategoryId);
		if(!Application.isTablet)
			changeActionBarIconTitle(getActivity().getActionBar(), mainCategoryId);
		initSubcategorySpinnerState(mSubcategories);
		// Guards calls made before onCreateView has built the adapter and list.
		if(phrasesAdapter != null) {
			phrasesAdapter.setItems(mItems);
			phrasesAdapter.notifyDataSetChanged();
			mPhrasesList.setSelection(0);
		}
	}

	/**
	 * Subcategory id comes first; mainCategoryId, mItems and the search flag are left unchanged.
	 */
	public void updatelist(int subCategoryId, int mainCategoryId) {
		setFavorites(false);
		List<ContentItem> items = ContentItem.getList(mainCategoryId, subCategoryId);
		phrasesAdapter.setItems(items);
		phrasesAdapter.notifyDataSetChanged();
		mPhrasesList.setSelection(0);
	}

	/**
	 * The existing adapter is cleared and refilled, "All" first, then the spinner is put back on
	 * subCategoryPosition; it needs initSubcategoryAdapter to have run already.
	 */
	private void initSubcategorySpinnerState(List<Category> mSubcategories) {
		if(mSubcategories != null) {
			mSubcategoryArray = getSubcategoryStringArray(mSubcategories);
		    mSubcategorySpinnerAdapter.notifyDataSetChanged();
			mSubcategorySpinnerAdapter.clear();
			mSubcategorySpinnerAdapter.addAll(getSubcategoryStringArray(mSubcategories));
			mSubcategorySpinnerAdapter.notifyDataSetChanged();
			mSubcategorySpinner.setSelection(subCategoryPosition);
		}
	}

	public void setSubcategory(int subcategory) {
		this.subcategory = subcategory;
	}

	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
	}

	@Override
	public void rateEnabled() {
		// The prompt appears only in normal category views; the stub is inflated once, and later
		// calls reuse mVsRateInflated because a ViewStub can be inflated only a single time.
		if(!isSearch() && !isFavorites()) {
			if(mVsRateInflated != null) {
				mVsRateInflated.setVisibility(View.VISIBLE);
			} else {
				initRateButtons(mRateViewStub);
			}
		}
	}

	@Override
	public void rateDisabled() {
		if(mVsRateInflated != null) {
			mVsRateInflated.setVisibility(View.GONE);
		}
	}

	private void initRateButtons(ViewStub vsRate) {
		mVsRateInflated = vsRate.inflate();
		mRateAppBtn = (RelativeLayout) mVsRateInflated.findViewById(R.id.rateLayout);
		mDisableRateBtn = (Button) mVsRateInflated.findViewById(R.id.disableButton);

		mRateAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks rating disabled in AppRater before opening the rating flow.
				disableRate();

				AppRater.getInstanse().rateApplication(getActivity());
			}
		});

		mDisableRateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableRate();
			}
		});
	}

	private void disableRate() {
		mRateViewStub.setVisibility(View.GONE);

		AppRater.getInstanse().setRateDisabled(true);
	}

	public void updateAdapter() {
		if(phrasesAdapter != null) {
			phrasesAdapter.notifyDataSetChanged();
		}
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setIsSearch(boolean isSearchOrFavorites) {
		this.isSearch = isSearchOrFavorites;
	}

	private void initSpinner(int visibility) {
		mSubcategorySpinner.setVisibility(visibility);
	}

	private List<Category> getSubcategories(int mainCategoryId) {
		return Category.getSubCategories(mainCategoryId);
	}

	private void initActionBarForPhone() {
		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pp_light_light_blue)));
		bar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pp_light_blue)));		
		changeActionBarIconTitle(bar, mainCategoryId);
		initSubcategoryAdapter();
		// List navigation is used only for normal categories other than 99; search, favorites and
		// category 99 get the standard bar with no subcategory choice.
		if(!isSearch() && !isFavorites() && mainCategoryId != 99) {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			bar.setListNavigationCallbacks(mSubcategorySpinnerAdapter, this);
		} else {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	private void initActionBarForTablet() {

		// Hides the spinner under the same conditions that give phones the standard action bar.
		initSpinner(isSearch() || isFavorites() || mainCategoryId == 99?View.GONE:View.VISIBLE);
		ActionBar bar = getActivity().getActionBar();
		bar.setIcon(R.drawable.ic_launcher);
		// The up arrow is shown only when the host is SearchActivity.
		bar.setDisplayHomeAsUpEnabled(getActivity() instanceof SearchActivity);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pp_light_light_blue)));
		bar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pp_light_blue)));
		initSubcategoryAdapter();
		mSubcategorySpinner.setAdapter(mSubcategorySpinnerAdapter);
		mSubcategorySpinner.setOnItemSelectedListener(this);
	}

	private void changeActionBarIconTitle(ActionBar actionBar, int mainCategoryId) {
		actionBar.setTitle("");
		setCategoryIcon(mainCategoryId, actionBar);
	}

	@SuppressWarnings("deprecation")
	private void setCategoryIcon(int mainCategoryId, ActionBar actionBar) {
		// Categories 1 to 6 get their own icons; any other id, such as 0 or 99, gets the launcher
		// icon.
		switch (mainCategoryId) {
		case 1:
			actionBar.setIcon(getResources().getDrawable(R.drawable.icon_people_norm));
			break;
		case 2:
			actionBar.setIcon(getResources().getDrawable(R.drawable.icon_travel_norm));
			break;
		case 3:
			actionBar.setIcon(getResources().getDrawable(R.drawable.icon_food_norm));
			break;
		case 4:
			actionBar.setIcon(getResources().getDrawable(R.drawable.icon_shop_norm));
			break;
		case 5:
			actionBar.setIcon(getResources().getDrawable(R.drawable.icon_emergency_norm));
			break;
		case 6:
			actionBar.setIcon(getResources().getDrawable(R.drawable.icon_time_norm));
			break;
		default:
			actionBar.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			break;
		}
	}

	private void initSubcategoryAdapter() {
		mSubcategories = getSubcategories(mainCategoryId);
		mSubcategoryArray = getSubcategoryStringArray(mSubcategories);
		// The adapter is backed by the list built just above, with "All" as its first entry.
		mSubcategorySpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.category_spinner, mSubcategoryArray);		
		mSubcategorySpinnerAdapter.setDropDownViewResource(R.layout.category_spinner_item);
	}

	private void setupSubcategorySpinner() {
		if(Application.isTablet) {
			initActionBarForTablet();
		} else {
			initSpinner(View.GONE);
			initActionBarForPhone();
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		onSubcategorySpinnerItemSelected(itemPosition);
		// Returns false, so the navigation event is not reported as handled.
		return false;
	}

	private List<String> getSubcategoryStringArray(List<Category> subcategories) {
		List<String> subcategoryArray = new ArrayList<String>();
		// The leading "All" entry shifts every subcategory by one: with three subcategories the
		// list has four entries, and position 2 is mSubcategories.get(1).
		subcategoryArray.add(getString(R.string.all));
		for(Category category:subcategories) {
			subcategoryArray.add(category.getLocalName());
		}
		return subcategoryArray;
	}

	private void onSubcategorySpinnerItemSelected(int itemPosition){
		// After a restore the first selection uses the saved index once, e.g. saved 2 with 0
		// reported still loads subcategory index 1.
		if(isRestoreState) {
			itemPosition = subCategoryPosition;
			isRestoreState = false;
		}
			// Position 0 reloads the whole main category; any other position loads that
			// subcategory's items.
			if(itemPosition != 0) {
				Category subcategory = mSubcategories.get(itemPosition-1);
				if(subcategory != null) {
					this.updatelist(subcategory.getSubCategoryId(), mainCategoryId);
				}				
			} else {
				this.updatelist(mainCategoryId);
			}			
			// Stored after updating, since updatelist(int) resets the field to 0 while it runs.
			subCategoryPosition = itemPosition;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result reloads the shown list, favorites or the current
		// subcategory, so changes such as favorites are picked up; search results are kept.
		if(isFavorites()) {
			showFavorites();
		} else if(!isSearch()) {
			onSubcategorySpinnerItemSelected(subCategoryPosition);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The first call after creation only clears the flag; later ones load the chosen
		// subcategory.
		if(!isFirstTimeDisplaying){
			onSubcategorySpinnerItemSelected(position);
		}
		isFirstTimeDisplaying = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDismiss() {
		// Called when the adapter's popup is dismissed by a tap outside it.
		dismissWindowStateByWindowTapping();
	}

	private void resetPopupWindowStateOnListScroll() {
		if(isItemClicked){
			// Empties the adapter's parent view, resets its state and redraws rows, then clears
			// the flag so further scrolls do nothing until the next tap.
			phrasesAdapter.mParentView.removeAllViews();
			phrasesAdapter.resetState();
			phrasesAdapter.notifyDataSetChanged();
			isItemClicked = false;
		}
	}

	private void dismissWindowStateByWindowTapping() {
		if(isItemClicked) {
			// Only the quick-action state is reset here, and isItemClicked stays set, so a later
			// scroll still clears the parent view.
			phrasesAdapter.resetQuickActionState();
		}
	}
	public boolean isFavorites() {
		return isFavorites;
	}
	public void setFavorites(boolean isFavorites) {
		this.isFavorites = isFavorites;
	}
}
