/*
 * Binds the DONATION table to the Donations entity through TableDao.
 */
package com.zalrinor.dao;

import com.zalrinor.entity.Donations;

public class DonationDao extends TableDao<Donations> {

	public DonationDao() {
		super("DONATION", Donations.class);
	}
}
