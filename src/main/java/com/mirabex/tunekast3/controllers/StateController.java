package com.mirabex.tunekast3.controllers;

/**
 * Where the start sequence is: the breaking news or the ad before the stream being processed, and
 * whether the ad has been played.
 */
public class StateController {

	private boolean processingBreakingNews;
	private boolean processingPreRollAudio;
	private boolean audioAdPlayed;

	public boolean isProcessingBreakingNews() {
		return processingBreakingNews;
	}

	void setProcessingBreakingNews(boolean processingBreakingNews) {
		this.processingBreakingNews = processingBreakingNews;
	}

	public boolean isProcessingPreRollAudio() {
		return processingPreRollAudio;
	}

	void setProcessingPreRollAudio(boolean processingPreRollAudio) {
		this.processingPreRollAudio = processingPreRollAudio;
	}

	boolean isAudioAdPlayed() {
		return audioAdPlayed;
	}

	public void setAudioAdPlayed(boolean audioAdPlayed) {
		this.audioAdPlayed = audioAdPlayed;
	}
}
