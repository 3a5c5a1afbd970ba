package com.qm.group.bean;

/**
 * 帖子内容中的非文字项：type 用旧资源类型编号，0 为图片（img 为文件id），其余为资源链接
 */
public class PostContentItem {
	public static final int TYPE_IMG = 0;

	public int type;
	/** 图片文件id */
	public String img;
	/** 链接资源id与名称 */
	public String id;
	public String name;
}
