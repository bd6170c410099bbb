/*
 * Carries the result of a login on top of BaseModel: a session id, a token and the User object.
 * Each is stored and returned unchanged through plain getters and setters.
 */
package com.lanmevik.aa.logic.model.login;

import com.lanmevik.aa.logic.model.base.BaseModel;
import com.lanmevik.aa.logic.model.user.User;

public class LoginSession extends BaseModel {
	
	private String sessionId;
	
	private String token;
	
	private User user;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
