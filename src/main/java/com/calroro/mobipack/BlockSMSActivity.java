/*
 * Keeps the list of blocked SMS senders as a string set in the app's shared preferences, where
 * SMSReceiver reads it. On create the stored set is copied into a sorted list that also backs the
 * list view. Add appends a non-empty number not yet listed, and a tap on a row removes that row;
 * both paths end in keep(), which writes the whole list back and redraws.
 */
package com.calroro.mobipack;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * The numbers whose SMS are blocked, kept under Utils.BLOCKED_SMS; a tap
 * removes one.
 */
public class BlockSMSActivity extends NetworkActivity {

	private SharedPreferences prefs;
	/**
	 * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged;
	 * numbers added later go at the end until the next load sorts them.
	 */
	private final ArrayList<String> numbers = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE);
		// A TreeSet sorts the stored numbers because a preferences string set has no order; an
		// absent key gives an empty list.
		numbers.addAll(new TreeSet<String>(prefs.getStringSet(Utils.BLOCKED_SMS,
				Collections.<String> emptySet())));
		form("Number to block", null, "Add").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = text(R.id.field1);
				if (number.length() == 0) {
					toast("Enter a number");
				} else if (!numbers.contains(number)) {
					numbers.add(number);
					((EditText) findViewById(R.id.field1)).setText("");
					keep();
				}
			}
		});
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, numbers);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes numbers directly because the adapter shows that same list
				// in the same order.
				numbers.remove(position);
				keep();
			}
		});
	}

	private void keep() {
		// The set is rebuilt from the list on every change, and commit writes it before returning.
		prefs.edit().putStringSet(Utils.BLOCKED_SMS, new HashSet<String>(numbers))
				.commit();
		adapter.notifyDataSetChanged();
	}
}
