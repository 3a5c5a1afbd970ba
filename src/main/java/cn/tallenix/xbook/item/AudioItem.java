/*
 * Audio item on a page: holds the audio media index, a start delay in milliseconds and an optional
 * image index. The constructor always fixes the type to TYPE_AUDIO.
 */
package cn.tallenix.xbook.item;

/**
 * 音频项：音频媒体序号（0 为无音频）、播放延时（毫秒）和可选的图标
 */
public class AudioItem extends BaseItem {
	private final int audioIndex;
	private final int audioDelay;
	private final int imageIndex;

	public AudioItem(int itemId, int audioIndex, int audioDelay, int imageIndex) {
		super(TYPE_AUDIO, itemId);
		this.audioIndex = audioIndex;
		this.audioDelay = audioDelay;
		this.imageIndex = imageIndex;
	}

	public int getAudioIndex() {
		return audioIndex;
	}

	public int getAudioDelay() {
		return audioDelay;
	}

	public int getImageIndex() {
		return imageIndex;
	}
}
