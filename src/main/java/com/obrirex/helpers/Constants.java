package com.obrirex.helpers;

public class Constants {

	public static final String pushUrl = "https://api.example/studionapp/studion/gcmdevice";

	// Keys of the device registration posted to pushUrl, and of its flag in the preferences.
	public static final String DEVICE_ID = "device_id";
	public static final String GCM_KEY = "registration_id";
	public static final String SERVER_REGISTER = "server_register";

	/**
	 * Set once the configs answer has been handled. The tests wait on it before tapping the live
	 * icon.
	 */
	public static boolean CONFIG_SUCCESS = false;

	// Player choice; LiveActivity sets these from the configs answer. The app's own player is
	// used until then.
	public static boolean CANPLAY_CUSTOMPLAYER = true;
	public static boolean CANPLAY_YOUTUBEPLAYER = false;
	public static boolean CANPLAY_BROWSER = false;
}
