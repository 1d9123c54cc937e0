/*
 * Reads and writes EMERGENCY table rows as EmergencyData.
 */
package com.zalrinor.dao;

import com.zalrinor.entity.EmergencyData;

import java.util.ArrayList;

/** The picked country's emergency numbers. */
public class EmergencyDao extends TableDao<EmergencyData> {

	public EmergencyDao() {
		super("EMERGENCY", EmergencyData.class);
	}

	public ArrayList<EmergencyData> getAllRecord() {
		// A null selection returns every row, in rowid order.
		return query(null);
	}
}
