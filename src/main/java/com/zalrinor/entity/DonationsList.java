package com.zalrinor.entity;

import java.util.ArrayList;

/**
 * This hold donation list data as list
 * */
public class DonationsList {
	/**
	 * Left null until assigned; check for null before iterating.
	 */
	public ArrayList<Donations> data;
}
