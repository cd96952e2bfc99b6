/*
 * Describes one channel with a numeric id, a display name, a YouTube name and id, an image, a
 * link, and Twitter and Facebook links, each stored and returned unchanged by its own setter and
 * getter. Implementing Serializable lets instances travel through Java serialization, such as an
 * Intent extra or a Bundle.
 */
package com.obrirex.model;

import java.io.Serializable;

public class StudioNChannels implements Serializable {

	/**
	 * Fixed version number; changing it makes data serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int channelID;
	
	private String channelName;
	
	private String channelYoutubeName;
	
	private String channelytid;
	
	private String channelImage;
	
	private String channelLink;
	
	private String twitterlink;
	
	private String facebooklink;
	
	
	public void setchannelID(int id){
		channelID = id;
	}
	
	public int getchannelID(){
		return channelID;
	}

	public void setchannelName(String cName){
		channelName = cName;
	}
	
	
	public String getchannelName(){
		return channelName;
	}
	
	
	public void setchannelYoutubeName(String yName){
		channelYoutubeName = yName;
	}
	
	
	public String getchannelYoutubeName(){
		return channelYoutubeName;
	}
	
	
	public void setChannelYTID(String ytid){
		channelytid = ytid;
	}
	
	
	public String getChannelYTID(){
		return channelytid;
	}
	
	public void setchannelImage(String cImage){
		channelImage = cImage;
	}
	
	public String getchannelImage(){
		return channelImage;
	}
	
	
	public void setchannelLink(String cLink){
		channelLink = cLink;
	}
	
	
	public String getchannelLink(){
		return channelLink;
	}
	
	public void setTwitterlink(String twitter){
		twitterlink = twitter;
	}
	
	
	public String getTwitterlink(){
		return twitterlink;
	}
	
	public void setFacebookLink(String facebook){
		facebooklink = facebook;
	}
	
	public String getFacebookLink(){
		return facebooklink;
	}
}
