/*
 * Wraps a list of channels; the list starts empty, never null.
 */
package com.zalrinor.entity;

import java.util.ArrayList;

public class ChanneslList {
	public ArrayList<Channels> channels=new ArrayList<Channels>();
}
