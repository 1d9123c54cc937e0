/*
 * Describes one package as public fields; it is Serializable with a fixed version id. Its icon
 * starts as an empty string rather than null.
 */
package com.zalrinor.entity;

import java.io.Serializable;

public class Packages implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String table;
	public int packNo;
	public String type;
	public String description;
	public String rate;
	public String subCode;
	public String subMessage;
	public String unSubCode;
	public String unSubMessage;
	public String icon="";

}
