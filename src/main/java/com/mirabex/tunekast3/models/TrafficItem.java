/*
 * Holds one road's display and audio values in fields that Gson or the setters fill; an item is
 * identified by its id alone, both in hasSameId and in TrafficMaster's lookups by id.
 */
package com.mirabex.tunekast3.models;

import java.util.Objects;

/**
 * One road of the traffic list (Gson POJO).
 */
public class TrafficItem {

	private String id;
	private String audioUrl;
	private String imageUrl;
	private String imageMd5;
	private String line1;
	private String line2;
	/**
	 * Stays 0 when the JSON has no roadCondition key.
	 */
	private int roadCondition;

	/**
	 * Compares ids only, through Objects.equals, so two items that both lack an id count as the
	 * same; a null other throws NullPointerException.
	 */
	public boolean hasSameId(TrafficItem other) {
		return Objects.equals(id, other.id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageMd5() {
		return imageMd5;
	}

	public void setImageMd5(String imageMd5) {
		this.imageMd5 = imageMd5;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine2() {
		return line2;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public int getRoadCondition() {
		return roadCondition;
	}

	public void setRoadCondition(int roadCondition) {
		this.roadCondition = roadCondition;
	}
}
