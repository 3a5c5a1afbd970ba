/*
 * Video item that streams from a URL; it passes TYPE_NETVIDEO and 0 as the in-book video index.
 */
package cn.tallenix.xbook.item;

/**
 * 网络视频项：视频地址和封面图
 */
public class NetVideoItem extends VideoItem {
	private final String url;

	public NetVideoItem(int itemId, String url, int imageIndex) {
		super(TYPE_NETVIDEO, itemId, 0, imageIndex);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
