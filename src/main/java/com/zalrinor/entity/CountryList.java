/*
 * Wraps a list of countries; data stays null until assigned.
 */
package com.zalrinor.entity;

import java.util.ArrayList;

public class CountryList {
	public ArrayList<Country> data;
}
