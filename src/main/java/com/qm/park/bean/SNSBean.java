/*
 * Data holder for a user profile obtained from a third-party login. It has a no-argument
 * constructor and a getter/setter pair for every field, which is the shape that bean-style
 * serializers need to rebuild it.
 */
package com.qm.park.bean;

/**
 * 第三方登录（微信/微博/QQ）取得的用户信息，经 fastjson 在 Intent 中传递
 */
public class SNSBean {

	/**
	 * Set only by the one-argument constructor or setSnsType; it is 0 otherwise.
	 */
	private int snsType;
	private String openid;
	private String unionid;
	private String headimgurl;
	private String nickname;
	/** "1" 男，"2" 女 */
	private String gender;
	private String country;
	private String province;
	private String city;

	/**
	 * Leaves every field at its default, null or 0, until the setters fill it.
	 */
	public SNSBean() {
	}

	public SNSBean(int snsType) {
		this.snsType = snsType;
	}

	public int getSnsType() {
		return snsType;
	}

	public void setSnsType(int snsType) {
		this.snsType = snsType;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
