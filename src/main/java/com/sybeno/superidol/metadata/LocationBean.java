/*
 * Plain holder for a city name, coordinates, and a location id and name.
 */
package com.sybeno.superidol.metadata;

public class LocationBean {

	public String	city;

	public double	lontitude;

	public double	latitude;

	public String	locatinoId;
	public String	locationName;
}
