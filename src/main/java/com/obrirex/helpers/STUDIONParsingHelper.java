/*
 * Turns JSON text from the network into model lists and flags: a channel catalog grouped by
 * category, pages of YouTube-style video items, notification entries, and yes/no player settings.
 * Every method is static and catches its parse errors, printing the stack trace and returning an
 * empty or partial list, or false, instead of throwing. The video parser first writes the page
 * token and total count into two static fields and then copies them onto each video it builds.
 * Those values are therefore shared by all callers and last until the next video parse.
 */
package com.obrirex.helpers;

import android.util.Log;

import com.obrirex.model.NotificationModel;
import com.obrirex.model.StudioNCategory;
import com.obrirex.model.StudioNChannels;
import com.obrirex.model.VideosModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STUDIONParsingHelper {

    /**
     * Set by parseYTVideos from the current response; an empty string means the response carried
     * no nextPageToken.
     */
    private static String nextPageToken;
    /**
     * Filled from pageInfo.totalResults and zero until first set; a response lacking that field
     * leaves the value from the previous call in place.
     */
    private static int totalresult;

    /**
     * Expects an object with an Allchannels array whose entries hold category fields and a nested
     * channels array. Null or empty input gives an empty list. A missing key or wrong type throws
     * inside the try, so parsing stops there: categories finished before that point are returned,
     * and the category being built is dropped.
     */
    public static ArrayList<StudioNCategory> getChannel(String JsonString) {
        ArrayList<StudioNCategory> categoryList = new ArrayList<>();

        if (JsonString != null && !"".equals(JsonString)) {

            try {

                JSONObject jsonObject = new JSONObject(JsonString);
                JSONArray categoriesArray = jsonObject.getJSONArray("Allchannels");
                if (categoriesArray != null) {
                    int categoriesCount = categoriesArray.length();

                    for (int i = 0; i < categoriesCount; i++) {
                        JSONObject Categorychild = categoriesArray.getJSONObject(i);
                        StudioNCategory category = new StudioNCategory();
                        // A new list per category, so no two categories share channel entries.
                        ArrayList<StudioNChannels> channelList = new ArrayList<>();

                        // getInt and getString throw when a key is absent, so one missing field
                        // ends the whole parse, not just this category.
                        int categoryid = Categorychild.getInt("categoryid");
                        String categoryname = Categorychild.getString("categoryname");
                        String categorystatus = Categorychild.getString("status");
                        JSONArray channelarray = Categorychild.getJSONArray("channels");

                        for (int j = 0; j < channelarray.length(); j++) {
                            JSONObject channelchild = channelarray.getJSONObject(j);
                            StudioNChannels channel = new StudioNChannels();
                            // All eight channel fields are required; getString turns non-string
                            // values into text, so a numeric link value still comes back as a
                            // string.
                            int channelid = channelchild.getInt("channelid");
                            String channelName = channelchild.getString("channelname");
                            String channelYoutubeName = channelchild.getString("youtube_username");
                            String channelYTID = channelchild.getString("channel_yt_id");
                            String channelImage = channelchild.getString("image");
                            String channelyoutubelink = channelchild.getString("link");
                            String channeltwitter = channelchild.getString("twitter_link");
                            String channelfacebook = channelchild.getString("facebook_link");

                            channel.setchannelID(channelid);
                            channel.setchannelName(channelName);
                            channel.setchannelYoutubeName(channelYoutubeName);
                            channel.setChannelYTID(channelYTID);
                            channel.setchannelImage(channelImage);
                            channel.setchannelLink(channelyoutubelink);
                            channel.setTwitterlink(channeltwitter);
                            channel.setFacebookLink(channelfacebook);

                            channelList.add(channel);
                        }

                        category.setCategoryID(categoryid);
                        category.setCategoryName(categoryname);
                        category.setCategoryChannels(channelList);

                        // A category is added only once all of its channels have parsed.
                        categoryList.add(category);
                    }
                }
            } catch (Exception e) {
                // The catch takes every Exception type, so a malformed catalog never throws out of
                // this method.
                e.printStackTrace();
            }

        }

        return categoryList;
    }

    /**
     * Reads nextPageToken, pageInfo.totalResults and an items array. Null input returns an empty
     * list at once, while an empty string fails in the JSONObject constructor and also gives an
     * empty list. A failure partway through the items returns the videos already added.
     */
    public static ArrayList<VideosModel> parseYTVideos(String response) {

        ArrayList<VideosModel> videoslist = new ArrayList<>();
        if (response == null) {
            return videoslist;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);

            // The token is reset to empty on each call, so a last page does not keep the token of
            // the page before it.
            if (jsonObject.has("nextPageToken")) {
                nextPageToken = jsonObject.getString("nextPageToken");
            } else {
                nextPageToken = "";
            }

            if (jsonObject.has("pageInfo")) {
                JSONObject pageObject = jsonObject.getJSONObject("pageInfo");
                if (pageObject.has("totalResults")) {
                    totalresult = pageObject.getInt("totalResults");
                }
            }

            if (jsonObject.has("items")) {
                JSONArray itemsarray = jsonObject.getJSONArray("items");

                if (itemsarray.length() > 0) {

                    for (int i = 0; i < itemsarray.length(); i++) {

                        VideosModel videosModel = new VideosModel();
                        JSONObject childObject = itemsarray.getJSONObject(i);

                        // An item without an id is still added, just with no video id set.
                        if (childObject.has("id")) {

                            // "id" is either an object holding "videoId" or the plain video id
                            JSONObject idobject = childObject.optJSONObject("id");

                            // optJSONObject returns null when id is a plain string, which selects
                            // the else branch; {"id":"abc"} and {"id":{"videoId":"abc"}} both
                            // store abc.
                            if (idobject != null) {
                                // An id object without videoId throws and ends the loop; items
                                // already in the list are kept.
                                String videoid = idobject.getString("videoId");
                                videosModel.setVideoId(videoid);
                            } else {
                                String videoid = childObject.getString("id");
                                videosModel.setVideoId(videoid);
                            }
                        }

                        if (childObject.has("snippet")) {

                            JSONObject snippetobject = childObject.getJSONObject("snippet");
                            // These four keys and channelTitle are required inside a snippet,
                            // while thumbnails and each of its three sizes are optional.
                            String publishedAt = snippetobject.getString("publishedAt");
                            String channelId = snippetobject.getString("channelId");
                            String title = snippetobject.getString("title");
                            String description = snippetobject.getString("description");
                            videosModel.setPublishedAt(publishedAt);
                            videosModel.setChannelId(channelId);
                            videosModel.setTitle(title);
                            videosModel.setDescription(description);

                            if (snippetobject.has("thumbnails")) {

                                JSONObject thumbnailobject = snippetobject.getJSONObject("thumbnails");

                                if (thumbnailobject.has("default")) {

                                    JSONObject urldefault = thumbnailobject.getJSONObject("default");
                                    String defaulturl = urldefault.getString("url");
                                    videosModel.setDefaulturl(defaulturl);

                                }

                                if (thumbnailobject.has("medium")) {

                                    JSONObject urlmedium = thumbnailobject.getJSONObject("medium");
                                    String mediumurl = urlmedium.getString("url");
                                    videosModel.setMediumurl(mediumurl);

                                }

                                if (thumbnailobject.has("high")) {
                                    JSONObject urlhigh = thumbnailobject.getJSONObject("high");
                                    String highurl = urlhigh.getString("url");
                                    videosModel.setHighurl(highurl);
                                }
                            }
                            String channeltitle = snippetobject.getString("channelTitle");

                            videosModel.setChannelTitle(channeltitle);
                            // Page token and total are copied only onto items that have a snippet;
                            // items without one keep the model's defaults.
                            videosModel.setNextPageToken(nextPageToken);
                            videosModel.setTotalResult(totalresult);
                        }

                        videoslist.add(videosModel);
                    }//end of fors

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
        }

        return videoslist;
    }

    /**
     * Returns true only when CustomePlayer holds yes in any letter case, so "YES" gives true and
     * "no" gives false; a missing key or invalid JSON also gives false.
     */
    public static boolean parseConfigCustomPlayer(String data) {
        boolean isCustomPlayer = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("CustomePlayer").equalsIgnoreCase("yes")) {
                isCustomPlayer = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isCustomPlayer;
    }

    /**
     * Same rule as parseConfigCustomPlayer but for the YoutubePlayer key; each config method
     * parses the string again on its own.
     */
    public static boolean parseConfigYoutubePlayer(String data) {
        boolean isYoutubePlayer = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("YoutubePlayer").equalsIgnoreCase("yes")) {
                isYoutubePlayer = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isYoutubePlayer;
    }

    /**
     * Same yes-in-any-case rule for the Browser key, with false on a missing key or bad JSON.
     */
    public static boolean parseConfigBrowser(String data) {
        boolean isBrowser = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("Browser").equalsIgnoreCase("yes")) {
                isBrowser = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isBrowser;
    }

    /**
     * Expects a JSON array of notification objects and sorts each one by key: objects with message
     * become type video, others with text_msg become type message, and objects with neither are
     * skipped. Null or empty input gives an empty list; a parse error returns the entries built so
     * far.
     */
    public static ArrayList<NotificationModel> ParseNotifications(String responsestring) {
        ArrayList<NotificationModel> messageslist = new ArrayList<>();
        //[{"message":"...","title":"","imglink":"...","url":"...","Created_date":"22-May 05:43 PM"}]

        if (responsestring != null && responsestring.length() > 0) {

            try {
                JSONArray jsonarray = new JSONArray(responsestring);

                if (jsonarray.length() > 0) {

                    for (int i = 0; i < jsonarray.length(); i++) {
                        NotificationModel messagemodel = new NotificationModel();
                        JSONObject messageobject = jsonarray.getJSONObject(i);

                        // message is tested before text_msg, so an object carrying both keys is
                        // treated as a video notification.
                        if (messageobject.has("message")) {
                            messagemodel.setType("video");

                            if (messageobject.has("title")) {
                                String title = messageobject.getString("title");
                                messagemodel.setVideoTitle(title);
                            }

                            if (messageobject.has("message")) {
                                String message = messageobject.getString("message");
                                messagemodel.setVideoMessage(message);
                            }

                            if (messageobject.has("url")) {
                                String url = messageobject.getString("url");
                                messagemodel.setVideoUrl(url);
                            }

                            if (messageobject.has("imglink")) {
                                String imglink = messageobject.getString("imglink");
                                messagemodel.setVideoImage(imglink);
                            }

                            if (messageobject.has("Created_date")) {
                                String Created_date = messageobject.getString("Created_date");
                                messagemodel.setDate(Created_date);
                            }

                            messageslist.add(messagemodel);

                        } else if (messageobject.has("text_msg")) {

                            messagemodel.setType("message");

                            if (messageobject.has("text_title")) {
                                String texttitle = messageobject.getString("text_title");
                                messagemodel.setTitletext(texttitle);
                            }

                            if (messageobject.has("text_msg")) {
                                String textmsg = messageobject.getString("text_msg");
                                messagemodel.setTextMessage(textmsg);
                            }

                            if (messageobject.has("text_image")) {
                                String text_image = messageobject.getString("text_image");
                                messagemodel.setVideoUrl(text_image);
                            }

                            // Text notifications take their date from date and video ones from
                            // Created_date; both end up in the same date field.
                            if (messageobject.has("date")) {
                                String text_date = messageobject.getString("date");
                                messagemodel.setDate(text_date);
                            }
                            messageslist.add(messagemodel);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return messageslist;
    }
}
