/*
 * An in-memory ContentProvider that answers every query with the held name and number pairs, and
 * that records phones inserted through data URIs. The static phones list is shared by all
 * instances and tests. The names map and the id counter belong to each instance. A name row must
 * be inserted before the phone row with the same raw contact id, or that phone's name comes out
 * null.
 */
package com.calroro.mobipack;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The device's contacts provider, as small as the app's calls need: names and phones. */
public class TestContacts extends ContentProvider {

	static final ArrayList<String[]> phones = new ArrayList<>();
	private final Map<Long, String> names = new HashMap<>();
	private long nextId = 1;

	/**
	 * Clears the shared list, then reads the arguments in pairs. For example,
	 * hold("Ann","1","Bo","2") gives two rows. An odd count throws on the last name.
	 */
	static void hold(String... nameThenNumber) {
		phones.clear();
		for (int i = 0; i < nameThenNumber.length; i += 2)
			phones.add(new String[] { nameThenNumber[i], nameThenNumber[i + 1] });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] args, String order) {
		// The URI, projection, selection, arguments and order are all ignored. Rows come back in
		// list order with a null photo id.
		MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.PHOTO_ID });
		for (String[] p : phones)
			c.addRow(new Object[] { p[0], p[1], null });
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// An id is used up even when nothing is stored, so returned URIs end in 1, 2, 3 and so on.
		long id = nextId++;
		if (uri.getPath().startsWith("/data")) {
			// A missing raw contact id makes getAsLong return null, and unboxing that null throws.
			long raw = values.getAsLong(Data.RAW_CONTACT_ID);
			String mime = values.getAsString(Data.MIMETYPE);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mime))
				names.put(raw, values.getAsString(StructuredName.GIVEN_NAME));
			else if (Phone.CONTENT_ITEM_TYPE.equals(mime))
				phones.add(new String[] { names.get(raw), values.getAsString(Phone.NUMBER) });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
