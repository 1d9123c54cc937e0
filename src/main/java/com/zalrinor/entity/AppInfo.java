/*
 * Holds app metadata (id, ads flag, action, version, info) as public fields.
 */
package com.zalrinor.entity;

public class AppInfo {
	public int id;
	public int ads;
	public String action;
	public String version;
	public String info;
}
