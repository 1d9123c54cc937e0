/*
 * Holds three integers: tab, icon and id, with no behavior.
 */
package com.zalrinor.entity;

public class Info {
	public int tab;
	public int icon;
	public int id;
}
