/*
 * Action strings sent as commands to playback services, grouped by player; DownLoadActions
 * declares none.
 */
package com.qm.park.common;

public class ServiceActions {

	/**
	 * Commands for a separate player under the huiben namespace; the text of ACTION_PLAYURL
	 * repeats the ACTION_ prefix, and the full string is what must match.
	 */
	public static class HuibenAudioActions {
		public  final static String ACTION_PLAY 	= "com.xingpark.huiben.play.musicservice.action.PLAY";
		public  final static String ACTION_PAUSE	= "com.xingpark.huiben.play.musicservice.action.PAUSE";
		public  final static String ACTION_STOP 	= "com.xingpark.huiben.play.musicservice.action.STOP";
		public  final static String ACTION_PLAYURL 	= "com.xingpark.huiben.play.musicservice.action.ACTION_PLAYURL";
	}
	
	/**音频播放操作指令*/
	public static class AudioPlayActions {
		public  final static String ACTION_TOGGLE_PLAYBACK	= "com.xingpark.ting.play.musicservice.action.TOGGLE_PLAYBACK";
		public  final static String ACTION_PLAY 			= "com.xingpark.ting.play.musicservice.action.PLAY";
		public  final static String ACTION_PAUSE			= "com.xingpark.ting.play.musicservice.action.PAUSE";
		public  final static String ACTION_STOP 			= "com.xingpark.ting.play.musicservice.action.STOP";
		/**
		 * Field names and values differ here: ACTION_NEXT carries SKIP and ACTION_PREV carries
		 * REWIND, and intents match on those strings.
		 */
		public  final static String ACTION_NEXT 			= "com.xingpark.ting.play.musicservice.action.SKIP";
		public  final static String ACTION_PREV 			= "com.xingpark.ting.play.musicservice.action.REWIND";
		public  final static String ACTION_SHUTDOWN_DELAY 	= "com.xingpark.ting.play.musicservice.action.ACTION_SHUTDOWN_DELAY";
		/* 选择播放 */
		public  final static String ACTION_SELECTED 		= "com.xingpark.ting.play.musicservice.action.ACTION_SELECTED";
	}
	
	public static class DownLoadActions {
	}
}
