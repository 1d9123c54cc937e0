/*
 * Builds the main screen: a side list with one entry per stored network, followed by More and Live
 * TV, beside a content frame for the chosen entry. Tapping a network stores its index as the home
 * network and shows a HomeFragment for it. More swaps in MoreFragment, and Live TV starts
 * TVActivity. On a fresh start the stored home network is shown again, and while the version
 * preference reads "0" the country's packages and emergency numbers are downloaded into the
 * database.
 */
package com.calroro.mobipack;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrinor.dao.DataDao;
import com.zalrinor.dao.EmergencyDao;
import com.zalrinor.dao.NetworkDao;
import com.zalrinor.entity.EmergencyData;
import com.zalrinor.entity.Network;
import com.zalrinor.entity.Packages;
import com.zalrinor.entity.PackgesList;
import com.zalrinor.fragments.HomeFragment;
import com.zalrinor.fragments.MoreFragment;
import com.zalrinor.utils.ApiResultListener;
import com.zalrinor.utils.JsonFetecher;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The home: a side list of the country's networks, then More and Live TV,
 * beside the chosen screen.
 */
public class MainActivity extends ActionBarActivity {

	private ListView sideList;
	/**
	 * Side-list positions 0 to size-1 line up with this list, so its size is the position of More.
	 */
	private ArrayList<Network> networks;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE);
		networks = new NetworkDao().getAllRecord();

		ArrayList<String> items = new ArrayList<String>();
		for (Network network : networks) {
			items.add(network.name);
		}
		items.add("More");
		items.add("Live TV");
		sideList = (ListView) findViewById(R.id.side_list);
		sideList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, items));
		sideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With three networks, positions 0 to 2 are networks, 3 is More and 4 is Live TV.
				if (position < networks.size()) {
					showNetwork(position);
				} else if (position == networks.size()) {
					changeFragment(new MoreFragment(), position);
				} else {
					startActivity(new Intent(MainActivity.this, TVActivity.class));
				}
			}
		});

		// Skipped on recreation, where the fragment manager restores the fragment that was shown.
		if (savedInstanceState == null) {
			int home = prefs.getInt(Utils.HOME_INDEX, 0);
			// Falls back to 0 when the stored index is past the end, e.g. a stored 4 with only
			// three networks.
			showNetwork(home < networks.size() ? home : 0);
		}
		// Only the exact string "0" starts the download, and a missing key reads as "" and does
		// not; onApiResult changes it to "1".
		if ("0".equals(prefs.getString("version", ""))) {
			loadPackages();
		}
	}

	private void showNetwork(int position) {
		// Committed before the fragment changes, so NetworkActivity screens that read HOME_INDEX
		// get this network.
		prefs.edit().putInt(Utils.HOME_INDEX, position).commit();
		Fragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt(HomeFragment.INDEX, position);
		fragment.setArguments(args);
		changeFragment(fragment, position);
	}

	/** Shows the fragment beside the side list and marks that position. */
	public void changeFragment(Fragment fragment, int position) {
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// Marks the row as chosen, which the activated list-item layout shows.
		sideList.setItemChecked(position, true);
	}

	/** Downloads the picked country's packages and emergency numbers once. */
	private void loadPackages() {
		Bundle b = new Bundle();
		// The stored int is sent as text, and is "0" when none was stored.
		b.putString("code", "" + prefs.getInt(Utils.COUNTRY_CODE, 0));
		JsonFetecher jf = new JsonFetecher(this, "get", b, "Loading packages...");
		jf.setOnApiListener(new ApiResultListener() {
			@Override
			public void onTimeOut() {
			}

			@Override
			public void onBackgroundProcess(String str) {
			}

			@Override
			public void onApiResult(String str) {
				PackgesList list = new Gson().fromJson(str, PackgesList.class);
				// Each list goes to the table of the same name, the names PackageDetailActivity
				// picks by index.
				store("SMS", list.sms);
				store("CALLS", list.call);
				store("INTERNET", list.internet);
				store("MORE", list.more);
				EmergencyDao ed = new EmergencyDao();
				for (EmergencyData data : list.emergency) {
					ed.add(data);
				}
				// Set only after all inserts; a timeout does nothing, so "0" remains and the
				// download is tried on the next launch.
				prefs.edit().putString("version", "1").commit();
			}
		});
		jf.execute(Utils.BASE_URL + "getpackages.php", "YWxpOnVyYWFuMTIzNA==");
	}

	private void store(String table, ArrayList<Packages> packages) {
		DataDao dao = new DataDao(table);
		for (Packages p : packages) {
			dao.add(p);
		}
	}
}
