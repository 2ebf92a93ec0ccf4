package com.mirabex.tunekast3.models;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic page: its titles, the roads and the ad settings of the list (Gson POJO).
 */
public class TrafficMaster {

	private String pageTitle;
	private String city;
	private ArrayList<TrafficItem> items;
	private String playAllUrl;
	private String adListParameters;
	private int adListWidth;
	private int adListHeight;
	private String adListPartnerId;
	private String adListSiteId;

	public static boolean hasItemWithId(List<TrafficItem> items, String id) {
		for (TrafficItem item : items) {
			if (id.equals(item.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * playAllUrl + "?ids=" + the item ids in list order, each URL-encoded, joined by ",".
	 */
	public String generatePlayAllUrl() {
		StringBuilder url = new StringBuilder(playAllUrl).append("?ids=");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				url.append(',');
			}
			url.append(Uri.encode(items.get(i).getId()));
		}
		return url.toString();
	}

	public TrafficItem getTrafficItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns the item with this id, or null when there is none.
	 */
	public TrafficItem getTrafficItem(String id) {
		for (TrafficItem item : items) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getCity() {
		return city;
	}

	public ArrayList<TrafficItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<TrafficItem> items) {
		this.items = items;
	}

	public String getAdListParameters() {
		return adListParameters;
	}

	public int getAdListWidth() {
		return adListWidth;
	}

	public int getAdListHeight() {
		return adListHeight;
	}

	public String getAdListPartnerId() {
		return adListPartnerId;
	}

	public String getAdListSiteId() {
		return adListSiteId;
	}
}
