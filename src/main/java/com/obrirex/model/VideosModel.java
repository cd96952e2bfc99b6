/*
 * Holds one video's fields through plain setters and getters, together with a next page token and
 * a total count. The class is Serializable, so instances can be put into bundles and intents.
 */
package com.obrirex.model;

import java.io.Serializable;

/**
 * One YouTube video as parsed from a search or videos answer, with the paging state of the page
 * it came on.
 */
public class VideosModel implements Serializable {

	/**
	 * Kept fixed. Changing the fields without raising this number can break the reading of objects
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String videoId;
	private String publishedAt;
	private String channelId;
	private String title;
	private String description;
	private String defaulturl;
	/**
	 * Thumbnail URLs are kept in three sizes. Medium and high have getters, but defaulturl,
	 * channelId and channelTitle have setters only.
	 */
	private String mediumurl;
	private String highurl;
	private String channelTitle;
	private String nextPageToken;
	/**
	 * totalResult has only a setter, so nothing in this class reads it back.
	 */
	private int totalResult;

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDefaulturl(String defaulturl) {
		this.defaulturl = defaulturl;
	}

	public void setMediumurl(String mediumurl) {
		this.mediumurl = mediumurl;
	}

	public String getMediumurl() {
		return mediumurl;
	}

	public void setHighurl(String highurl) {
		this.highurl = highurl;
	}

	public String getHighurl() {
		return highurl;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public void setNextPageToken(String nextPageToken) {
		this.nextPageToken = nextPageToken;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void setTotalResult(int totalResult) {
		this.totalResult = totalResult;
	}
}
