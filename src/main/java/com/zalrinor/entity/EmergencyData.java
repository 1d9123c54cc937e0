/*
 * Holds one emergency entry: description, number and integer code.
 */
package com.zalrinor.entity;

public class EmergencyData {
	public String des;
	public String number;
	public int code;
}
