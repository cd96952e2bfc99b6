/*
 * Tests the parsing and model rules that the screens depend on, calling STUDIONParsingHelper and
 * NotificationModel directly on handwritten JSON. channel() and category() build channel-list
 * JSON, where channel() can leave out twitter_link to make a channel missing a field. The last
 * test goes through NavigationActivity, since dropping an old push registration happens on its
 * start.
 */
package com.obrirex.studion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrirex.helpers.STUDIONParsingHelper;
import com.obrirex.model.NotificationModel;
import com.obrirex.model.StudioNCategory;
import com.obrirex.model.VideosModel;

import java.util.ArrayList;

import org.junit.Test;

/** The rules the screens rest on: parsing, dates and the push registration kept per app version. */
public class RulesTest extends AppTest {

	/**
	 * Builds a channel object with fields derived from the id, such as youtube_username "u3" and
	 * channel_yt_id "UC3" for id 3; withTwitter false leaves out twitter_link.
	 */
	private static String channel(int id, String name, boolean withTwitter) {
		return "{\"channelid\":" + id + ",\"channelname\":\"" + name + "\",\"youtube_username\":\"u" + id
				+ "\",\"channel_yt_id\":\"UC" + id + "\",\"image\":\"i\",\"link\":\"https://www.youtube.com/watch?v=v"
				+ id + "\"," + (withTwitter ? "\"twitter_link\":\"t\"," : "") + "\"facebook_link\":\"f\"}";
	}

	private static String category(int id, String... channels) {
		// Builds a category named "c" plus its id, holding the given channel objects joined by
		// commas.
		return "{\"categoryid\":" + id + ",\"categoryname\":\"c" + id + "\",\"status\":\"1\",\"channels\":["
				+ String.join(",", channels) + "]}";
	}

	@Test
	public void channelsParseIntoCategoriesAndAChannelMissingAFieldEndsTheParse() {
		ArrayList<StudioNCategory> all = STUDIONParsingHelper.getChannel("{\"Allchannels\":[" + category(1, channel(1, "Live", true))
				+ "," + category(2, channel(2, "Cinema", true), channel(3, "News", true)) + "]}");
		assertEquals(2, all.size());
		assertEquals("https://www.youtube.com/watch?v=v1", all.get(0).getCategoryChannels().get(0).getchannelLink());
		// The second category holds channels 2 and 3, so index 1 there is channel 3 with "UC3".
		assertEquals("UC3", all.get(1).getCategoryChannels().get(1).getChannelYTID());

		ArrayList<StudioNCategory> cut = STUDIONParsingHelper.getChannel("{\"Allchannels\":[" + category(1, channel(1, "Live", true))
				+ "," + category(2, channel(2, "Cinema", false)) + "," + category(3, channel(4, "Music", true)) + "]}");
		// Category 2's channel lacks twitter_link, so parsing stops there; category 3 is not
		// reached either and only the first category is kept.
		assertEquals(1, cut.size());
		// Null input gives an empty list rather than null or an exception.
		assertTrue(STUDIONParsingHelper.getChannel(null).isEmpty());
	}

	@Test
	public void youtubeItemsTakeTheIdObjectOrThePlainIdAndCarryTheNextPageToken() {
		String snippet = "\"snippet\":{\"publishedAt\":\"2015-06-01T10:00:00.000Z\",\"channelId\":\"UC1\",\"title\":\"T\","
				+ "\"description\":\"D\",\"thumbnails\":{\"high\":{\"url\":\"https://i.ytimg.com/vi/a/hqdefault.jpg\"}},"
				+ "\"channelTitle\":\"C\"}";
		// A search result's id is an object with a videoId, and the response carries a
		// nextPageToken that each parsed item keeps.
		ArrayList<VideosModel> search = STUDIONParsingHelper.parseYTVideos("{\"nextPageToken\":\"P20\","
				+ "\"pageInfo\":{\"totalResults\":45},\"items\":[{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"a\"},"
				+ snippet + "}]}");
		assertEquals("a", search.get(0).getVideoId());
		assertEquals("P20", search.get(0).getNextPageToken());
		assertEquals("https://i.ytimg.com/vi/a/hqdefault.jpg", search.get(0).getHighurl());
		// Only the high thumbnail is given, so the missing medium URL stays null.
		assertNull(search.get(0).getMediumurl());

		// A videos result uses a plain string id instead of an object.
		ArrayList<VideosModel> videos = STUDIONParsingHelper.parseYTVideos("{\"items\":[{\"id\":\"b\"," + snippet + "}]}");
		assertEquals("b", videos.get(0).getVideoId());
		assertTrue(STUDIONParsingHelper.parseYTVideos(null).isEmpty());
		// With no nextPageToken in the response, items hold an empty string rather than null.
		assertEquals("", videos.get(0).getNextPageToken());
	}

	@Test
	public void configsAreYesInAnyCaseAndNoOrMissingIsFalse() {
		String configs = "{\"CustomePlayer\":\"YES\",\"YoutubePlayer\":\"no\"}";
		// "YES" counts as true and "no" as false, so case does not matter; Browser is absent and
		// reads as false.
		assertTrue(STUDIONParsingHelper.parseConfigCustomPlayer(configs));
		assertFalse(STUDIONParsingHelper.parseConfigYoutubePlayer(configs));
		assertFalse(STUDIONParsingHelper.parseConfigBrowser(configs));
	}

	@Test
	public void notificationsOfEachKindAreKeptAndOneWithNeitherKeyIsDropped() {
		ArrayList<NotificationModel> list = STUDIONParsingHelper.ParseNotifications("["
				+ "{\"message\":\"M\",\"title\":\"Video\",\"url\":\"https://www.youtube.com/watch?v=a\","
				+ "\"Created_date\":\"2015-06-01 10:05:00\"},"
				+ "{\"title\":\"neither\"},"
				+ "{\"text_msg\":\"T\",\"text_title\":\"Message\",\"text_image\":\"https://i.ytimg.com/x.jpg\","
				+ "\"date\":\"2015-05-30 17:45:00\"}]");
		// Of three entries, the middle one has neither the video keys nor the text_ keys and is
		// dropped, leaving two.
		assertEquals(2, list.size());
		assertEquals("video", list.get(0).getType());
		assertEquals("Video", list.get(0).getVideoTitle());
		// "2015-06-01 10:05:00" is shown as "June 01, 2015".
		assertEquals("June 01, 2015", list.get(0).getDate());
		assertEquals("message", list.get(1).getType());
		assertEquals("Message", list.get(1).getTitletext());
		// For a message, text_image is returned by getVideoUrl.
		assertEquals("https://i.ytimg.com/x.jpg", list.get(1).getVideoUrl());
	}

	@Test
	public void notificationDatesReadAsMonthDayYearAndABadDateKeepsTheOldOne() {
		NotificationModel model = new NotificationModel();
		model.setDate("2015-03-07 10:20:00");
		assertEquals("March 07, 2015", model.getDate());
		model.setDate("07-Mar 10:20 AM");
		// "07-Mar 10:20 AM" does not match "yyyy-MM-dd HH:mm:ss", so the date set before is kept.
		assertEquals("March 07, 2015", model.getDate());
	}

	@Test
	public void theRegistrationIdIsDroppedWhenTheAppVersionChanges() throws Exception {
		// The stored version 0 differs from the version the app records on registering (1 in the
		// push test), so the kept id must be replaced.
		prefs().edit().putString("registration_id", "kept-id").putInt("appVersion", 0).commit();
		navigation();
		waitFor(() -> !"kept-id".equals(prefs().getString("registration_id", "")));
		assertEquals(1, backend.devices.size());
		// Exactly one registration is posted, carrying a new id rather than the stale one.
		assertNotEquals("kept-id", backend.devices.get(0).getString("registration_id"));
	}
}
