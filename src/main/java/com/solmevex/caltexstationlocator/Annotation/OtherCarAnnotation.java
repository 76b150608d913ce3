/*
 * Map annotation that can also carry a UserStatus. Its constructors pass the GeoPoint, title,
 * snippet and marker to the base Annotation. The status is held in a public field, starts as null,
 * and is read and written through the getter and setter.
 */
package com.solmevex.caltexstationlocator.Annotation;

import SocialNetwork.UserStatus;

import android.graphics.drawable.Drawable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

public class OtherCarAnnotation extends Annotation {

	public UserStatus userStatus = null;
			
	public OtherCarAnnotation(GeoPoint coord, String title) {
		super(coord, title);
	}
	public OtherCarAnnotation(GeoPoint coord, String title, String snippet) {
		super(coord, title, snippet);
	}
	public OtherCarAnnotation(GeoPoint coord, String title, String snippet, Drawable marker) {
		super(coord, title, snippet, marker);
	}

	public UserStatus getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(UserStatus userStatus) {
		this.userStatus = userStatus;
	}
}
