/*
 * Mutable holder for a user's id, name and state; the state can be set but has no getter, and the
 * id stays 0 until set.
 */
package com.qm.bean;

/**
 * 用户基本信息
 */
public class User {

	private long userId;
	private String uName;
	private int userState;

	public User() {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}
}
