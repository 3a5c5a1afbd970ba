package cn.tallenix.xbook;

/**
 * 制作信息
 */
public class MakeInfo {
}
