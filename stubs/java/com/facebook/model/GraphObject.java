/*
 * Stand-in for the Facebook SDK's GraphObject: a Graph API answer as JSON.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
