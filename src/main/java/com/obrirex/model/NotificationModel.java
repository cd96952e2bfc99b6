/*
 * Carries one notification's text, title text and image, type, date and video fields as strings
 * with paired setters and getters. Only setDate changes its input; every other setter stores the
 * value as given.
 */
package com.obrirex.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationModel {
	
	String image,date;
	String msg;
	String titletext;
	String titleimage;
	String type;
	
	String videotitle,videourl,videomsg;
	
	
	
	public void setVideoTitle(String video_title){
		videotitle = video_title;
	}
	
	public String getVideoTitle(){
		return videotitle;
	}
	
	public void setVideoUrl(String video_url){
		videourl = video_url;
	}
	
	public String getVideoUrl(){
		return videourl;
	}
	
	
	/**
	 * The video image lives in the image field, which only this setter and its getter use.
	 */
	public void setVideoImage(String video_image){
		image = video_image;
	}
	
	public String getVideoImage(){
		return image;
	}
	
	
	public void setVideoMessage(String video_msg){
		videomsg = video_msg;
	}
	
	public String getVideoMessage(){
		return videomsg;
	}
	
	
	
	public void setTitletext(String titleText){
		titletext = titleText; 
	}
	
	public String getTitletext(){
		return titletext;
	}
	
	
	public void settitleimage(String titleImage){
		titleimage = titleImage; 
	}
	
	public String getTitleImage(){
		return titleimage;
	}
	
	public void setTextMessage(String message){
		msg = message; 
	}
	
	public String getTextMessage(){
		return msg;
	}
	
	
	/**
	 * Parses the input with the pattern yyyy-MM-dd HH:mm:ss and stores it as a full month name,
	 * two-digit day and four-digit year, using the default locale.
	 */
	public void setDate(String date) {
		
		SimpleDateFormat inputFormater = null;
		SimpleDateFormat postFormater = null;
		try {
			inputFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateObj = inputFormater.parse(date);
			postFormater = new SimpleDateFormat("MMMM dd, yyyy");
			this.date = postFormater.format(dateObj);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getDate() {
		return date;
	}
	
	
	public void setType(String type) {
		this.type = type;
	}
	
	
	public String getType() {
		return type;
	}
}
