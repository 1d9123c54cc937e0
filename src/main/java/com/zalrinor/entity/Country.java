/*
 * Holds one country's name and code as two public strings.
 */
package com.zalrinor.entity;

public class Country {
	public String name;
	public String code;
}
