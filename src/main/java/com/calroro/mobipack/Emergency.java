/*
 * Lists the rows of the EMERGENCY table, each showing its description over its number, and a tap
 * dials that number through NetworkActivity.dial.
 */
package com.calroro.mobipack;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrinor.dao.EmergencyDao;
import com.zalrinor.entity.EmergencyData;

import java.util.ArrayList;

/** The country's emergency numbers; a tap dials one. */
public class Emergency extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		// Final so the click listener can map a position back to its record; rows is built in the
		// same order, so the positions match.
		final ArrayList<EmergencyData> numbers = new EmergencyDao().getAllRecord();
		ArrayList<String> rows = new ArrayList<String>();
		for (EmergencyData e : numbers) {
			rows.add(e.des + "\n" + e.number);
		}
		ListView list = (ListView) findViewById(R.id.news_list);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dial(numbers.get(position).number);
			}
		});
	}
}
