/*
 * Stand-in for the Facebook SDK's GraphUser: the Graph API's user object.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
