/*
 * Keeps the current user's joined groups in static memory, with flags that tell list screens to
 * refresh and tell checkData whether to fetch again. join and leave change the list and can raise
 * needRefresh. isJoined and canLeave also treat ids starting with '#' as special. clear resets the
 * state, so the next checkData call asks GroupService again.
 */
package com.qm.group.helper;

import com.qm.group.bean.Group;
import com.qm.group.service.GroupService;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;

import java.util.ArrayList;

/**
 * desp:加入的群组
 * 
 */
public class JoinedGroup {

    private static ArrayList<Group> joineds; // 加入的群组
    public static boolean needRefresh = false; // 加入（离开）群组操作后，需要刷新列表页
    public static boolean isInit = false;// 是否大致init

    private static boolean needReload = true;// 是否需更新

    /**
     * 加入群组
     * 
     * @param group
     */
    public static void join(Group group, boolean refresh) {
        // The flag is set on the group passed in even when a group with that id is already listed.
        group.isJoin = true;
        // Ids that isJoined reports as joined without a list entry, such as those starting with
        // '#', are never added here.
        if (!isJoined(group.getOrid())) {
            if (joineds == null) {
                joineds = new ArrayList<Group>();
            }

            if (refresh) {
                needRefresh = refresh;
            }

            joineds.add(group);
        }
    }

    /**
     * 离开群组
     * 
     * @param oid
     */
    public static boolean leave(String oid, boolean refresh) {

        if (joineds == null || oid == null) {
            return false;
        }

        Group leave = null;
        for (Group joined : joineds) {
            if (oid.equals(joined.getOrid())) {
                leave = joined;
                break;
            }
        }

        if (leave != null) {

            // needRefresh is only ever set to true here and in join, and only when a matching
            // group was found and removed.
            if (refresh) {
                needRefresh = refresh;
            }

            return joineds.remove(leave);
        }

        return false;
    }

    /**
     * 是否已加入
     * 
     * @param oid
     * @return
     */
    public static boolean isJoined(String oid) {
        if (joineds != null && oid != null) {
			for (Group group : joineds) {
				if (oid.equals(group.getOrid())) {
					return true;
				}
			}
        }

        // Ids starting with '#', and the one fixed id below, count as joined whether or not they
        // are in the list.
        if (oid != null) {
            if (oid.length() > 0 && '#' == oid.charAt(0)) {
                return true;
            }

            if (oid != null && "74458a07325a45889aa22d7094d39bdf".equals(oid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取加入的群组
     * 
     * @return
     */
    public static ArrayList<Group> getJoineds() {
        if (joineds == null) {
            joineds = new ArrayList<Group>();
        }
        return joineds;
    }

    /**
     * 清空列表
     */
    public static void clear() {
        if (joineds != null) {
            joineds.clear();
        }

        isInit = false;
        needReload = true;
    }

    /**
     * 加载数据
     */
    public static boolean checkData() {

        // Fetches only after clear or before the first successful load. A failed fetch leaves both
        // flags unchanged and returns the previous isInit.
        if (needReload || !isInit) {
            GroupService service = GroupService.getInstance();
            ResponseMessage rm = service.getJoinedIds();

            int rc = HttpClient.analyzeResponseResult(rm);
            if (rc == ResponseMessage.ANALYZE_RESULT_OK) {
                isInit = true;
                needReload = false;
            } else if (rc == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                isInit = true;
            }
        }

        return isInit;

    }

    /**
     * 是否可离开
     * 
     * @param oid
     * @return
     */
    public static boolean canLeave(String oid) {
        // Null or empty ids may leave. Any id whose first character is '#' may not, which matches
        // the ids isJoined always treats as joined.
        if (oid == null || oid.length() <= 0) {
            return true;
        }

        return '#' != oid.charAt(0);
    }

}
