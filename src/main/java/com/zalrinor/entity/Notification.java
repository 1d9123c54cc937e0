/*
 * Holds one notification: ids, code, type, info and link.
 */
package com.zalrinor.entity;

public class Notification {
	public int nid;
	public int id;
	public int code;
	public String type;
	public String info;
	public String link;
}
