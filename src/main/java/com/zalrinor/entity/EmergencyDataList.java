/*
 * Wraps a list of emergency entries; data starts null.
 */
package com.zalrinor.entity;

import java.util.ArrayList;

public class EmergencyDataList {
	public ArrayList<EmergencyData> data;
}
