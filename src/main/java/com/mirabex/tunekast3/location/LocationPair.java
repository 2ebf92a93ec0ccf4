/*
 * Both values are final, so a pair cannot change once built; LocationProvider fills it from the
 * newest last known Location.
 */
package com.mirabex.tunekast3.location;

/**
 * A latitude and longitude in degrees.
 */
public class LocationPair {

	private final double latitude;
	private final double longitude;

	public LocationPair(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
