/*
 * Plain holder for the level and experience values a sign-in returns.
 */
package com.qm.group.bean;

/**
 * 签到结果
 */
public class SignIn {
	public int level;
	public int experience;
	public int next;
	/** 是否升级 */
	public boolean upgrade;
	public String levelName;
}
