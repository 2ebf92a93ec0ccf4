package com.mirabex.tunekast3.controllers;

/**
 * An episode given to AudioServiceController.changeEpisodeUrl, and where its pre-roll is: request 0
 * not played, 4 playing, 5 played (or none, and the episode itself is playing).
 */
public class EpisodeInfo {

	private final String episodeId;
	private final String episodeUrl;
	private final String prerollUrl;
	private int prerollRequest;

	EpisodeInfo(String episodeId, String episodeUrl, String prerollUrl) {
		this.episodeId = episodeId;
		this.episodeUrl = episodeUrl;
		this.prerollUrl = prerollUrl;
	}

	public String getEpisodeId() {
		return episodeId;
	}

	String getEpisodeUrl() {
		return episodeUrl;
	}

	String getPrerollUrl() {
		return prerollUrl;
	}

	public int getPrerollRequest() {
		return prerollRequest;
	}

	public void setPrerollRequest(int prerollRequest) {
		this.prerollRequest = prerollRequest;
	}
}
