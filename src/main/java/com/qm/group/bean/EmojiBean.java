package com.qm.group.bean;

/**
 * @desc emoji表情实例对象
 * 
 */
public class EmojiBean {
	/**
	 * 表情图片资源ID
	 */
	public int id;
	/**
	 * 表情字符串
	 */
	public String character;
}
