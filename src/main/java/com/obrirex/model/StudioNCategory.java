package com.obrirex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of the channel list with its channels, in the order the server gives them.
 */
public class StudioNCategory implements Serializable {

	/**
	 * Serialized instances stay readable while this stays at 1.
	 */
	private static final long serialVersionUID = 1L;

	private int categoryID;

	private String categoryName;

	private ArrayList<StudioNChannels> categoryChannels;

	public void setCategoryID(int id) {
		categoryID = id;
	}

	public void setCategoryName(String name) {
		categoryName = name;
	}

	public void setCategoryChannels(ArrayList<StudioNChannels> channels) {
		categoryChannels = channels;
	}

	/**
	 * Null until setCategoryChannels has been called.
	 */
	public ArrayList<StudioNChannels> getCategoryChannels() {
		return categoryChannels;
	}
}
