package com.qm.ting.interfaces;

/**
 * Collecting and cancelling both take the same id and bookType pair, so a cancel names its target
 * the same way the collect did.
 */
public interface ITingCollect {
    /**
     * 收藏
     *
     * @param id
     * @param bookType
     */
    void collect(String id, int bookType);

    /**
     * 取消收藏
     *
     * @param id
     * @param bookType
     */
    void cancleCollect(String id, int bookType);

}
