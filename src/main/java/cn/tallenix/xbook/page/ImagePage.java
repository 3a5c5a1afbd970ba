/*
 * Image page. The constructor forwards the shared page fields to BasePage and then sets
 * readAudioItemId.
 */
package cn.tallenix.xbook.page;

/**
 * 图片页：背景图加若干项，由 ImagePageView 显示
 */
public class ImagePage extends BasePage {

	public ImagePage(int type, int thumbIndex, int bgImgIndex, String name, int bgImgOption, int scrDirection, int flipModo,
			int animaIn, int animaOut, int readAudioItemId) {
		super(type, thumbIndex, bgImgIndex, name, bgImgOption, scrDirection, flipModo, animaIn, animaOut);
		this.readAudioItemId = readAudioItemId;
	}
}
