package com.mirabex.tunekast3.models;

/**
 * One button of the main menu: its images, the screen it opens and, for the "ad" item, the ad
 * settings (Gson POJO).
 */
public class MenuItem {

	private String name;
	private String enableUrl;
	private String enableMd5;
	private String focusUrl;
	private String focusMd5;
	private String nextScreenUrl;
	private String nextScreenTitle;
	private String viewType;
	private String adParameters;
	private String adSiteId;
	private String adPartnerId;

	public String getName() {
		return name;
	}

	public String getEnableUrl() {
		return enableUrl;
	}

	public String getEnableMd5() {
		return enableMd5;
	}

	public String getFocusUrl() {
		return focusUrl;
	}

	public String getFocusMd5() {
		return focusMd5;
	}

	public String getNextScreenUrl() {
		return nextScreenUrl;
	}

	public String getNextScreenTitle() {
		return nextScreenTitle;
	}

	public String getViewType() {
		return viewType;
	}

	public String getAdParameters() {
		return adParameters;
	}

	public String getAdSiteId() {
		return adSiteId;
	}

	public String getAdPartnerId() {
		return adPartnerId;
	}
}
