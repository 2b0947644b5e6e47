/*
 * Bean carrying the location fields of one IPv4 range. Every field is a String, so numeric columns
 * such as latitude and longitude are held as text.
 */
package com.wellato.metrics.schema;

/**
 * Geo columns of one geolocations_ip4 range, as text; a lookup that finds no range leaves them
 * null.
 */
public class GeolocationsIP4 {

	private String country;
	private String region;
	private String city;
	private String postalCode;
	/**
	 * Kept as strings, so a lookup that finds no range leaves latitude and longitude null rather
	 * than reading as zero.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Text keeps codes with leading zeros intact, such as an area code of 019, which a numeric
	 * type would shorten to 19.
	 */
	private String dmaCode;
	private String areaCode;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDmaCode() {
		return dmaCode;
	}

	public void setDmaCode(String dmaCode) {
		this.dmaCode = dmaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
