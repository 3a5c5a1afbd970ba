/*
 * A rule linking a source item's event to an action on a target item. Every field is set once in
 * the constructor and is exposed only through getters, so a rule cannot change after it is built.
 * Which of the navigation, language, URL, hide-level and recommendation fields a rule uses depends
 * on its action.
 */
package cn.tallenix.xbook.util;

/**
 * 项事件：源项(itemId)发生 eventType 时，对目标项(targetId)执行 eventAction。
 * 事件类型：0 点击，7 媒体播放完毕，8 动画开始，9 动画结束，12 媒体播放到时间点(timePoint 毫秒)。
 */
public class ItemEvent {
	private final int itemId;
	private final int eventType;
	private final int sourceAniId;
	private final int timePoint;
	private final int eventAction;
	private final int targetId;
	private final int targetAniId;
	private final int pagenavGroupId;
	private final int pagenavPageId;
	private final int langId;
	/**
	 * url and recommendId are the only reference fields; they are stored exactly as passed,
	 * including null.
	 */
	private final String url;
	private final int hideLevels;
	private final String recommendId;

	/**
	 * The thirteen parameters follow the field order. Several neighbouring ints have the same
	 * type, so swapping two of them still compiles and builds a wrong rule silently.
	 */
	public ItemEvent(int itemId, int eventType, int sourceAniId, int timePoint, int eventAction, int targetId, int targetAniId,
			int pagenavGroupId, int pagenavPageId, int langId, String url, int hideLevels, String recommendId) {
		this.itemId = itemId;
		this.eventType = eventType;
		this.sourceAniId = sourceAniId;
		this.timePoint = timePoint;
		this.eventAction = eventAction;
		this.targetId = targetId;
		this.targetAniId = targetAniId;
		this.pagenavGroupId = pagenavGroupId;
		this.pagenavPageId = pagenavPageId;
		this.langId = langId;
		this.url = url;
		this.hideLevels = hideLevels;
		this.recommendId = recommendId;
	}

	public int getItemId() {
		return itemId;
	}

	public int getEventType() {
		return eventType;
	}

	public int getSourceAniId() {
		return sourceAniId;
	}

	public int getTimePoint() {
		return timePoint;
	}

	public int getEventAction() {
		return eventAction;
	}

	public int getTargetId() {
		return targetId;
	}

	public int getTargetAniId() {
		return targetAniId;
	}

	public int getPagenavGroupId() {
		return pagenavGroupId;
	}

	public int getPagenavPageId() {
		return pagenavPageId;
	}

	public int getLangId() {
		return langId;
	}

	public String getUrl() {
		return url;
	}

	public int getHideLevels() {
		return hideLevels;
	}

	public String getRecommendId() {
		return recommendId;
	}
}
