/*
 * Serializable record of one speech exchange: what the user asked, when, and the reply. The time
 * is kept as an unparsed String. The no-argument constructor leaves every field null for callers
 * that fill it through setters.
 */
package com.quavidex.alicsmart.bean;

import java.io.Serializable;

public class SpeechCtrHistoryEntity implements Serializable {

	private String userRequest;
	private String time;
	private String userResponse;

	public SpeechCtrHistoryEntity() {
		super();
	}

	public SpeechCtrHistoryEntity(String userRequest, String time, String userResponse) {
		super();
		this.userRequest = userRequest;
		this.time = time;
		this.userResponse = userResponse;
	}

	public String getUserRequest() {
		return userRequest;
	}

	public void setUserRequest(String userRequest) {
		this.userRequest = userRequest;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserResponse() {
		return userResponse;
	}

	public void setUserResponse(String userResponse) {
		this.userResponse = userResponse;
	}

}
