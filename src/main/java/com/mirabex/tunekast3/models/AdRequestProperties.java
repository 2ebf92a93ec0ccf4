/*
 * Holds the values of one ad request in plain fields that Gson fills from the JSON, which is how
 * StationSettings gets its optional page ad; a key missing from the JSON leaves its field null or
 * 0. The setters let the same values be filled or changed in code.
 */
package com.mirabex.tunekast3.models;

/**
 * What an ad request needs: its parameters, the ad size, the poll time and the ids (Gson POJO).
 */
public class AdRequestProperties {

	private String adParameters;
	private int width;
	private int height;
	private int pollTime;
	private String partnerId;
	private String siteId;

	public String getAdParameters() {
		return adParameters;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getPollTime() {
		return pollTime;
	}

	public void setPollTime(int pollTime) {
		this.pollTime = pollTime;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
}
