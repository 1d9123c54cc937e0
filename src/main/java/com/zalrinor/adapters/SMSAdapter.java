/*
 * Fills each sms_contact_row with a contact's name and number and binds its check box to the
 * contact's selected flag. The selection lives in the UserContact objects, not in the recycled
 * views.
 */
package com.zalrinor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calroro.mobipack.R;
import com.zalrinor.entity.UserContact;

import java.util.ArrayList;

/** A row a contact: name, number and a check box bound to its selection. */
public class SMSAdapter extends ArrayAdapter<UserContact> {

	public SMSAdapter(Context context, ArrayList<UserContact> contacts) {
		super(context, R.layout.sms_contact_row, contacts);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.sms_contact_row, parent, false);
		final UserContact contact = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(contact.name);
		((TextView) row.findViewById(R.id.number)).setText(contact.phone);
		CheckBox box = (CheckBox) row.findViewById(R.id.selectBox);
		// The listener is cleared before setChecked, so restoring a recycled box does not write
		// its state into the contact it showed before.
		box.setOnCheckedChangeListener(null);
		box.setChecked(contact.selected);
		// Each bind installs a listener tied to this row's contact, so a later tap updates the
		// right object.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				contact.selected = checked;
			}
		});
		return row;
	}
}
