/*
 * Mutable holder for one playable item: a title, image and song URLs, a numeric image id, three
 * string ids and a playing flag. The string ids start as "0" and the image id as 0, so an item
 * that was never filled in still returns non-null ids. The playing flag starts false and changes
 * only through setPlaying.
 */
package com.quavidex.alicsmart.bean;

public class AliData {

	private String mTitle;
	private String mImgUrl;
	private String mSongUrl;
	private int mImgId = 0;
	private String mOutId = "0";
	private String mItemId = "0";
	private String mCollectionId = "0";
	private boolean mPlaying = false;
	
	public void setTitle(String name){
		this.mTitle = name;
	}
	
	public String getTitle(){
		return this.mTitle;
	}
	
	public void setImageUrl(String url){
		this.mImgUrl = url;
	}
	
	public String getImageUrl(){
		return this.mImgUrl;
	}
	
	public void setSongUrl(String url){
		this.mSongUrl = url;
	}
	
	public String getSongUrl(){
		return this.mSongUrl;
	}
	
	public void setImgId(int id){
		this.mImgId = id;
	}
	
	public int getImgId(){
		return this.mImgId;
	}
	
	public void setOutId(String id){
		this.mOutId = id;
	}
	
	public String getOutId(){
		return this.mOutId;
	}
	public void setItemId(String id){
		this.mItemId = id;
	}
	
	public String getItemId(){
		return this.mItemId;
	}
	public void setCollectionId(String id){
		this.mCollectionId = id;
	}
	
	public String getCollectionId(){
		return this.mCollectionId;
	}
	
	public void setPlaying(boolean bool){
		this.mPlaying = bool;
	}
	
	public boolean getPlaying(){
		return this.mPlaying;
	}

}
