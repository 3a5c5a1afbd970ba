/*
 * Page item that shows a web page from the stored URL.
 */
package cn.tallenix.xbook.item;

/**
 * 网页项
 */
public class WebItem extends BaseItem {
	private final String url;

	public WebItem(int itemId, String url) {
		super(TYPE_WEB, itemId);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
