/*
 * Holds one station of a multistation list as plain string fields, which Gson fills from the JSON,
 * leaving any absent key null. Each setter overwrites one field, so an entry can also be built in
 * code, and MultistationMaster keeps entries in list order and returns one by position.
 */
package com.mirabex.tunekast3.models;

/**
 * One station of a multistation list (Gson POJO).
 */
public class MultistationItem {

	private String city;
	private String displayStationName;
	private String genreName;
	private String genreNameSpa;
	private String state;
	private String icon;
	private String iconMd5;
	private String text1;
	private String text2;
	private String nxtSrnUrl;

	public void setCity(String city) {
		this.city = city;
	}

	public void setDisplayStationName(String displayStationName) {
		this.displayStationName = displayStationName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public void setGenreNameSpa(String genreNameSpa) {
		this.genreNameSpa = genreNameSpa;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIconMd5(String iconMd5) {
		this.iconMd5 = iconMd5;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public void setNxtSrnUrl(String nxtSrnUrl) {
		this.nxtSrnUrl = nxtSrnUrl;
	}
}
