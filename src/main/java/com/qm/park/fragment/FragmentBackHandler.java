package com.qm.park.fragment;

/**
 * fragment或fragment里嵌套的fragment返回键处理接口
 */
public interface FragmentBackHandler {
    /**
     * 处理返回键
     * @return 是否已处理返回键
     */
    boolean onBackPressed();
}
