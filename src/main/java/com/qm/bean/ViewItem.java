package com.qm.bean;

/**
 * 系列（Series）中的一个显示项
 */
public class ViewItem {
}
