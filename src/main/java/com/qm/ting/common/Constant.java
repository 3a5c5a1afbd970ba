/*
 * Holds the audio module's constants on top of the base Constant class. These are two album ids,
 * the server endpoints for collecting and uncancelling-collection of an audio item, and the base
 * URL and suffix for audio cover images.
 */
package com.qm.ting.common;

public class Constant extends com.qm.common.Constant {
	
	public final static String ALBUM_ID_COLLECTAUDIOS = "2dd5497998894db6ab0e4a80faa17512";
	public final static String ALBUM_ID_LOCAL = "99b271dfcfbc447a9f7e9f4d71c290ae";
	
	/**收藏音频接口*/
	public static final String CD_COLLECT_AUDIO = SERVER_URL_PREFIX + "store/collectAudioContent.do";
	/**取消收藏音频接口*/
	public static final String CD_CANCELCOLLECT_AUDIO = SERVER_URL_PREFIX + "store/cancelAudioContentCollect.do";
	
	public static final String CD_IMG_SUFFIX = ".jpg";
	public static final String CD_URL_AUDIO_CIMG_BASE = SERVER_URL_STO
			+ "audiocontent/images/";
}
