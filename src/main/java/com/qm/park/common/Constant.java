/*
 * Extends the shared base constants with park values: an audio directory under the inherited
 * ROOT_DIRECTORY, its file suffix, three endpoints under the inherited SERVER_URL_PREFIX, and a
 * title color.
 */
package com.qm.park.common;

public class Constant extends com.qm.common.Constant {
    public static class AUDIOFILE {

        /**
         * 音频文件目录
         */
        public final static String FILE_AUDIO_DIR = ROOT_DIRECTORY + "cd_audio/";
        /**
         * 音频文件下缀
         */
        public final static String FILE_AUDIO_SUFFIX = ".mp4";
    }

	public static final String SERVER_PARK_LISTUSERRECOMMENDS_URL = Constant.SERVER_URL_PREFIX + "v2/getAllLikes.do";


	public static final String SERVER_PARK_GETSUBERMUTILINTEL_URL = Constant.SERVER_URL_PREFIX + "v2/getSuberMutilIntel.do";


	public static final String SERVER_PARK_HOTKEYS_URL = Constant.SERVER_URL_PREFIX + "v2/hotKeys.do";


	public static class PARKCOLOR {
		/**
		 * Packed ARGB; the leading FF byte makes the color fully opaque.
		 */
		public final static int COLOR_TITLE_BG = 0xFF18B4ED;    //标题背景色
	}
}
