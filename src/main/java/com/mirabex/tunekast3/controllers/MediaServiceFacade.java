package com.mirabex.tunekast3.controllers;

/**
 * What the media service holds as its episode. The value is the episode id that changeEpisodeUrl was
 * given (AudioUiController compares it with episode ids); the episode filter clears it when the
 * episode ends.
 */
public class MediaServiceFacade {

	private String episodeAudioUrl;

	public String getEpisodeAudioUrl() {
		return episodeAudioUrl;
	}

	public void setEpisodeAudioUrl(String episodeAudioUrl) {
		this.episodeAudioUrl = episodeAudioUrl;
	}
}
