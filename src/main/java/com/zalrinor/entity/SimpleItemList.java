/*
 * Wraps a list of SimpleItem records; data starts null.
 */
package com.zalrinor.entity;

import java.util.ArrayList;

public class SimpleItemList {
	public ArrayList<SimpleItem> data;
}
