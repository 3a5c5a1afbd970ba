/*
 * Lets a grade-detail view hand user actions to its host. These cover opening course, topic,
 * group, encyclopedia and book pages, starting and pausing book downloads, marking content with
 * its list item view, and asking for the next page of data.
 */
package com.qm.ecloud.view;

import com.qm.ecloud.bean.ECloudContent;

public interface IECloudGradeDetailViewCallBack {
	/**课程详情*/
	void openCourseDetailAct(String courseId,String courseName,boolean isOpen);
	/**主题详情*/
	void openTopicDetailAct(String topicID);
	/**年级群详情*/
	void openGroupDetailAct(String id);
	/**打开百科*/
	void openBaike(boolean isCourse,String baikeName,String desc);
	/**打开电子书*/
	void openBook(ECloudContent content, boolean isOpen);
	/**开始下载*/
	void startDownBook(ECloudContent content);
	/**暂停下载*/
	void pauseDownBook(String bookId);
	/**标记*/
	void mark(ECloudContent content,ECloudCourseBookItemView itemView);
	/**加载更多数据*/
	void loadingMoreData();
}
