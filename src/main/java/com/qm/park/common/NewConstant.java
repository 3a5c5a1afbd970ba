/*
 * Holds a second set of constants on the shared base class: two fixed identifier strings in a
 * nested class and a list of server endpoints, each formed by appending a relative path to
 * Constant.SERVER_URL_PREFIX.
 */
package com.qm.park.common;

/**
 * 一些常量
 *
 */
public class NewConstant extends com.qm.common.Constant{

    /**
     * Literal identifier values; unlike the URLs below, they do not depend on the inherited
     * prefix.
     */
    public static class group{

        /**
         * 群组（星币）
         */
        public final static String GROUP_ID_ACTIVE = "74458a07325a45889aa22d7094d39bdf";
        /**
         * 队组（兑换）
         */
        public final static String TOPIC_ID_MOREXINGBI = "9a93efa38fde48ff97d67c5e6fc7f276";
    }

    /**
     * Every endpoint here except the game list uses the r/ path segment and ends in .do, so a
     * change to the shared prefix moves all of them together.
     */
    public static final String SERVER_PARK_PH_URL = Constant.SERVER_URL_PREFIX + "r/ph.do";
    public static final String SERVER_PARK_JX_URL = Constant.SERVER_URL_PREFIX + "r/jx.do";
    public static final String SERVER_PARK_SS_URL = Constant.SERVER_URL_PREFIX + "r/ss.do";

    /**
     * The only endpoint under the game/ segment rather than r/.
     */
    public static final String SERVER_GAMELIST_URL = Constant.SERVER_URL_PREFIX + "game/gamelist.do";

    public static final String SERVER_PARK_XZ_URL = Constant.SERVER_URL_PREFIX + "r/xz.do";
    public static final String SERVER_PARK_XQ_URL = Constant.SERVER_URL_PREFIX + "r/xq.do";
    public static final String SERVER_PARK_XL_URL = Constant.SERVER_URL_PREFIX + "r/xl.do";
    public static final String SERVER_PARK_SY_URL = Constant.SERVER_URL_PREFIX + "r/sy.do";
    public static final String SERVER_PARK_DZ_URL = Constant.SERVER_URL_PREFIX + "r/dz.do";
    public static final String SERVER_PARK_MC_URL = Constant.SERVER_URL_PREFIX + "r/mc.do";
    public static final String SERVER_PARK_FX_URL = Constant.SERVER_URL_PREFIX + "r/fx.do";
    public static final String SERVER_PARK_SC_URL = Constant.SERVER_URL_PREFIX + "r/sc.do";
    public static final String SERVER_PARK_WD_URL = Constant.SERVER_URL_PREFIX + "r/wd.do";
    public static final String SERVER_PARK_GM_URL = Constant.SERVER_URL_PREFIX + "r/gm.do";
    public static final String SERVER_PARK_JR_URL = Constant.SERVER_URL_PREFIX + "r/jr.do";

    /**
     * Named PAGEURL rather than URL, but built the same way as its neighbours.
     */
    public static final String SERVER_PARK_SP_PAGEURL = Constant.SERVER_URL_PREFIX + "r/sp.do";
    public static final String SERVER_PARK_MG_URL = Constant.SERVER_URL_PREFIX + "r/mg.do";
}
