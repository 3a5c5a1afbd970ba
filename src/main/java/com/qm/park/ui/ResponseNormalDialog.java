/*
 * Holds int ids for custom dialogs and the two handlers called on confirm or cancel. Each handler
 * gets the id that tells which dialog fired.
 */
package com.qm.park.ui;

/**
 * 定义自定义对话框点击确定和取消点击处理事件
 */
public interface ResponseNormalDialog {
	public int REGISTER_TRANSTER_DIALOGID = 1;
	public int BOOKSHELF_DOWNLOAD_CHOICE_DIALOGID = 2;
	public int BOOKSTORE_PAY_INSUFFICIENT = 3; // 书币不足
	public int INDIVIDUALCENTER_UNBIND = 4; // 解绑
	public int INDIVIDUALCENTER_BINDING = 5; // 绑定
	public int INDIVIDUALCENTER_REGISTER = 6; // 立即注册
	public int BOOKSHELF_UPDATE_CHOICE = 7; // 更新选择框

	public void responseDialogCancle(int dialogid);

	public void responseDialogOK(int dialogid);
}
