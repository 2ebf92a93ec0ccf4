package com.mirabex.tunekast3.models;

/**
 * One download: its id, the URL it comes from, the file it goes to and the bytes written so far.
 */
public class DownloadItem {

	private String id;
	private String url;
	private String file;
	private int bytes;

	public DownloadItem(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}
}
