/*
 * Collects broadcast action strings and intent extra keys: resource collect and recommend actions
 * with their cancel counterparts, plus playback and list-refresh actions grouped in a nested
 * class. Senders and receivers match on the string values, so both sides must use these fields for
 * a message to arrive.
 */
package com.qm.park.common;

public class ReceiverActions {
	
	/**
	 * Keys for values put into or read from intent extras that go with the actions below.
	 */
	public static class ExtraNames{
		public final static String ORID = "orid";
		/* 资源类型名称 */
		public final static String XBRESOURCETYPE = "resType";
	}
	/* 资源收藏 */
	public  final static String ACTION_COLLECT 	= "com.qm.park.commom.Actions.ACTION_COLLECT";
	/* 取消资源收藏 */
	public  final static String ACTION_COLLECT_CANCEL 	= "com.qm.park.commom.Actions.ACTION_COLLECT_CANCEL";
	/* 收藏推荐 */
	public  final static String ACTION_RECOMMEND = "com.qm.park.commom.Actions.ACTION_RECOMMEND";
	/* 取消收藏推荐 */
	public  final static String ACTION_RECOMMEND_CANCEL = "com.qm.park.commom.Actions.ACTION_RECOMMEND_CANCEL";
	
	/**
	 * Not the same class as ServiceActions.AudioPlayActions; the START, STOP and PAUSE strings
	 * here share the musicservice.action namespace, and STOP and PAUSE hold exactly the same text
	 * as ServiceActions.AudioPlayActions.ACTION_STOP and ACTION_PAUSE, so a filter for one also
	 * matches the other.
	 */
	public static class AudioPlayActions {
		/* MusicService 启动 */
		public final static String ACTION_MUSICSERVICE_START 	= "com.xingpark.ting.play.musicservice.action.START";
		/* MusicService 停止 */
		public final static String ACTION_MUSICSERVICE_STOP   	= "com.xingpark.ting.play.musicservice.action.STOP";
		/* MusicService 暂停 */
		public final static String ACTION_MUSICSERVICE_PAUSE	= "com.xingpark.ting.play.musicservice.action.PAUSE";
		/* MusicPlayer 播放中 */
		public final static String ACTION_PLAYER_PLAYING 	= "com.xingpark.ting.play.musicplayer.action.PLAYING";
		/* MusicPlayer 暂停 */
		public final static String ACTION_PLAYER_PAUSED 	= "com.xingpark.ting.play.musicplayer.action.PAUSED";
		/* MusicPlayer 停止 */
		public final static String ACTION_PLAYER_STOPPED 	= "com.xingpark.ting.play.musicplayer.action.STOPPED";
		/* MusicPlayer 播放完成 */
		public final static String ACTION_PLAYER_COMPLETION 	= "com.xingpark.ting.play.musicplayer.action.COMPLETION";
		/* MusicPlayer 准备(等待) */
		public final static String ACTION_PLAYER_PREPARING 	= "com.xingpark.ting.play.musicplayer.action.PREPARING";
		/* MusicPlayer 取回(等到准备播放[已缓冲] ) */
		public final static String ACTION_PLAYER_RETRIEVING 	= "com.xingpark.ting.play.musicplayer.action.RETRIEVING";
		/* AudioView 选择(要播放的)改变 */
		public final static String ACTION_RETRIEVER_SELECTED_CHANGE 	= "com.xingpark.ting.play.cditem.action.change";

		/* 刷新音频的id列表 */
		public final static String ACTION_MAINDATA_AUDIOCOLLECTIDS_UPDATE = "com.xingpark.ting.maindate.action.AUDIOCOLLECTIDS_UPDATE";
		/* 刷新专辑的id列表 */
		public final static String ACTION_MAINDATA_ALBUMCOLLECTIDS_UPDATE = "com.xingpark.ting.maindate.action.ALBUMCOLLECTIDS_UPDATE";
	}
}
