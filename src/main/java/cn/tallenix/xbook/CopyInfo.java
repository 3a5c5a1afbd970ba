package cn.tallenix.xbook;

/**
 * 版权信息。type 为图书类型：1、3 普通书（带控制条，1 可录音），2、4、7 播放按钮书，5 图画书，6 涂画书，8 游戏书。
 */
public class CopyInfo {
	private int type = 1;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
