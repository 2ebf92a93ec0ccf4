/*
 * Fields are set by Gson from the JSON keys of the same names when StationSettings loads the raw
 * resource, and have no setters, so code only reads them; a key left out of the file makes its
 * getter return null.
 */
package com.mirabex.tunekast3.models;

/**
 * The station's server addresses and logo (Gson POJO).
 */
public class StationProfile {

	private String streamUrl;
	private String adBeforeStreamUrl;
	private String breakingNewsUrl;
	private String weatherServiceUrl;
	private String trafficUrl;
	private String logoUrl;
	private String logoMd5;
	private String webSiteUrl;

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getAdBeforeStreamUrl() {
		return adBeforeStreamUrl;
	}

	public String getBreakingNewsUrl() {
		return breakingNewsUrl;
	}

	public String getWeatherServiceUrl() {
		return weatherServiceUrl;
	}

	public String getTrafficUrl() {
		return trafficUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getLogoMd5() {
		return logoMd5;
	}

	public String getWebSiteUrl() {
		return webSiteUrl;
	}
}
