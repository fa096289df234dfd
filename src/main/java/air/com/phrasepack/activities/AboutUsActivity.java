/*
 * Builds the About screen: two promotion rows, a button that opens a dialog listing other apps,
 * and a rate button, all routed through one click handler. onCreate wires every clickable view to
 * this activity's onClick, which switches on the view id. Each link target opens as an ACTION_VIEW
 * intent on a Google Play store URL. The apps dialog is built fresh on each click by
 * createSelectionDialog, and its list rows open the store page for the chosen Product.
 */
package air.com.phrasepack.activities;

import air.com.phrasepack.R;
import air.com.phrasepack.adapters.AppsListAdapter;
import air.com.phrasepack.entities.Product;
import air.com.phrasepack.utils.AppRater;
import air.com.phrasepack.utils.AssetsUtil;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Passes null instead of the saved bundle, so the base class never receives restored state
		// for this screen.
		super.onCreate(null);
		
		// While this screen is in front, the hardware volume keys adjust the media stream rather
		// than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_about);
		setupActionBar(this.getString(R.string.back_to_phrasebook),
				R.drawable.ic_launcher, true);

		LinearLayout ll = (LinearLayout) findViewById(R.id.llingo);
		ll.setOnClickListener(this);

		LinearLayout vl = (LinearLayout) findViewById(R.id.voclab);
		vl.setOnClickListener(this);
		
		Button apps = (Button) findViewById(R.id.list_apps);
		apps.setOnClickListener(this);
		
		Button rateAppButton = (Button) findViewById(R.id.rateButton);
		rateAppButton.setOnClickListener(this);
		
		// Each row is hidden when AssetsUtil reports no app for the "spa" code; a hidden row
		// cannot be clicked, so its onClick case is then unreachable.
		if (!AssetsUtil.hasLLingoApp("spa"))
			ll.setVisibility(View.GONE);
		
		if(!AssetsUtil.hasVocLabApp("spa"))
			vl.setVisibility(View.GONE);
		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = false;

		switch (item.getItemId()) {

		case android.R.id.home:

			// The action bar's home arrow behaves exactly like the system back key here.
			onBackPressed();
			consumed = true;

			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;

	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
			case R.id.llingo: {
				
				// ACTION_VIEW with a store URL lets the system choose a handler, such as the Play
				// app or a browser.
				String url = "https://play.google.com/store/apps/details?id=air.com.llingo.spa_l65_trl";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
				break;
				
			}
			
			case R.id.voclab: {
				
				String url = "https://play.google.com/store/apps/details?id=air.com.voclab.voclabv2spa";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
				break;
				
			}
			
			case R.id.list_apps: {
				
				AlertDialog dialog = createSelectionDialog();
				dialog.show();
				
			} break;
			
			case R.id.rateButton :
			{
				// After opening the rating flow, rating is marked disabled on the shared AppRater
				// instance, which can stop later rating prompts. As the last case, it needs no
				// break.
				AppRater.getInstanse().rateApplication(this);
				AppRater.getInstanse().setRateDisabled(true);
			}

		}
		
	}

	private AlertDialog createSelectionDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The inflated view has no parent because AlertDialog.Builder.setView attaches it to the
		// dialog.
		View view = getLayoutInflater().inflate(R.layout.apps_dialog, null);
		final ListView listView = (ListView) view.findViewById(R.id.list);
		
		final AppsListAdapter listAdapter = new AppsListAdapter(this, R.id.app_name);
		
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        
			Product product = listAdapter.getItem(position);
			

			// The package id is the fixed prefix plus the product's ISO value, so an ISO of "fra"
			// would target a package ending in "pp_fra".
			String url = "https://play.google.com/store/apps/details?id=air.com.phrasepack.pp_"+product.getIso();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);

		    }

		});
		  
		builder.setView(view);

		return builder.create();
	}
	

}
