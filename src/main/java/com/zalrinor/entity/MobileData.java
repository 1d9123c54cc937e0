/*
 * Holds one usage record: totals, used counts, limits and notify flags. HomeFragment turns its
 * internet counters plus live traffic into megabytes used.
 */
package com.zalrinor.entity;

public class MobileData {
	public int id;
	public long tInternet;
	public long uInternet;
	public long pdInternet;
	public long puInternet;
	public long dInternet;
	public long tSms;
	public long uSms;
	public long tCall;
	public long uCall;
	public long limitInternet;
	public long limitSms;
	public long limitCall;
	public int intNotif;
	public int smsNotif;
	public int callNotif;
}
