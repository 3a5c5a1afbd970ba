package com.qm.baike.common;

/**
 * 百科模块常量，沿用公共常量（isChildApp 等）
 */
public class Constant extends com.qm.common.Constant {
}
