/*
 * Carries the song info page as fields filled by Gson; getSize and getSong together let a list
 * walk the songs by index.
 */
package com.mirabex.tunekast3.models;

import java.util.ArrayList;

/**
 * The song info page: links, cover art, seven text lines and a list of songs (Gson POJO).
 */
public class SongInfo {

	private String url;
	private String audioUrl;
	private String videoUrl;
	private String mercSongUrl;
	private String coverArt;
	private String line1;
	private String line2;
	private String line3;
	private String line4;
	private String line5;
	private String line6;
	private String line7;
	private ArrayList<String> songs;

	/**
	 * A missing songs key leaves the list null, which counts as 0, so a loop from 0 to getSize() -
	 * 1 runs no times.
	 */
	public int getSize() {
		return songs == null ? 0 : songs.size();
	}

	/**
	 * Unlike getSize this has no null check: with no list it throws NullPointerException, so
	 * positions must stay below getSize().
	 */
	public String getSong(int position) {
		return songs.get(position);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getMercSongUrl() {
		return mercSongUrl;
	}

	public String getCoverArt() {
		return coverArt;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getLine3() {
		return line3;
	}

	public String getLine4() {
		return line4;
	}

	public String getLine5() {
		return line5;
	}

	public String getLine6() {
		return line6;
	}

	public String getLine7() {
		return line7;
	}
}
