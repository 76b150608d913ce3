package com.solmevex.caltexstationlocator;

/**
 * A point of interest from the venue search, shown on the map. Not stored. Nothing sets the
 * distance, so it stays 0.
 */
public class POI {
	private String name;
	private String address;
	private float latitude;
	private float longitude;
	private float distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getDistance() {
		return distance;
	}
}
