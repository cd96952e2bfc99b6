/*
 * Holds one menu entry: a title, a type matching one of the four int constants below, a fragment
 * number and an icon resource, each set by a constructor and read back through a getter.
 */
package com.obrirex.model;

public class DrawerMenuItem {

	//Menu card types
	public static final int HEADER = 1;
	public static final int MENUSECTION = 2;
	public static final int MENUSPACE = 3;
	public static final int MENUITEM = 4;
	
	/** Title of the item. */
	private String mtitle;	

	/** Type of the item. */
	private int mtype;
	
	private String sociallink;
	
	private String[] subcategory;
	
	private String mcategorytype;

	/** Fragment to be called when clicked. */
	public int mfragment;	

	/** Icon for the item. */
	private int menuicon;

	public DrawerMenuItem(String title, int type, int fragment, int icon) {
		
		mtitle = title;		
		mtype = type;
		mfragment = fragment;
		menuicon = icon;
	}

	/**
	 * Leaves menuicon at its default 0, so getIcon returns 0 for items built without an icon.
	 */
	public DrawerMenuItem(String title, int type, int fragment) {
		
		mtitle = title;
		mtype = type;
		mfragment = fragment;
	}


	public String getTitle() {
		return mtitle;
	}
	
	public String getCategoryType() {
		return mcategorytype;
	}
	
	
	public String[] getSubcategory() {
		return subcategory;
	}

	public String getLink() {
		return sociallink;
	}

	public int getIcon() {
		return menuicon;
	}

	/**
	 * Compare the result with HEADER, MENUSECTION, MENUSPACE or MENUITEM; neither constructor
	 * checks the value passed in.
	 */
	public int getType() {
		return mtype;
	}

	public int getFragment() {
		return mfragment;
	}

}
