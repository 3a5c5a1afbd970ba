package cn.tallenix.xbook.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.qm.anima.DecelerateAccelerateInterpolator;
import com.qm.anima.Point;

import java.util.ArrayList;

/**
 * Wraps an Android Animation with extra playback settings read from book data and keeps a list of
 * child animations. Those settings are type, auto-play, delay, end point, alpha entry, shake and
 * end handling. Several setters forward to the wrapped animation and rescale their arguments: time
 * values are multiplied by 50, and repeat values are shifted by one and also copied to every
 * child. setAnimation must be called before any forwarding setter, and setHasShake before
 * setInterpolator for the shake flag to take effect.
 */
public class PreinstallAnima {
	
	/**动画集合*/
	public static final int ANI_TYPE_SET = 0;
	/**淡入淡出*/
	public static final int ANI_TYPE_ALPHA = 1;
	/**位移动画*/
	public static final int ANI_TYPE_TRANSLATE = 2;
	/**缩放动画*/
	public static final int ANI_TYPE_SCALE = 3;
	/**旋转动画*/
	public static final int ANI_TYPE_ROTATE = 4;
	/**三维旋转*/
	public static final int ANI_TYPE_3DROTATE = 5;
	/**路径动画*/
	public static final int ANI_TYPE_PATH = 6;
	
	/**
	 * 线路动画线类型
	 * 折线
	 */
	public static final int PATH_TYPE_POLYLINE = 0x0000;
	/**曲线*/
	public static final int PATH_TYPE_CURVELINE = 0x0001;
	/**圆（圈）*/
	public static final int PATH_TYPE_ROUND = 0x0002;
	
	/**处理结束：不可视*/
	public static final int DEALEND_INVISIBLE = 0x0001;
	/**处理结束：可视*/
	public static final int DEALEND_VISIBLE = 0x0002;
    
    /**
     * 速度类型
     * 恒定不变*/
    public static final int SPEED_CONSTANT = 0;
    /**先加快后减慢变化*/
    public static final int SPEED_UP_DOWN = 1;
    /**先减慢后加快变化*/
    public static final int SPEED_DOWN_UP = 2;
    /**加速运动*/
    public static final int SPEED_UP = 3;
    /**减速运动*/
    public static final int SPEED_DOWN = 4;
	
    private int id;
    
    /**动画类型*/
	private int pAniType;
	/**自动播放*/
	private boolean autoPlay = false;
	/**延迟时间,单位（*毫秒）*/
	private int delayTime;
	/**结束位移位置*/
	private Point endPoint = null;
	/**入场渐变透明度*/
	private boolean alphaIn = false;
	
	/**
	 * Null until setAnimation is called. setFillBefore, setFillAfter, setInterpolator,
	 * setRepeatMode, setRepeatCount and setDuration all dereference it.
	 */
	private Animation animation = null;
	/** 抖动动画 */
	private boolean hasShake;
	/**子动画*/
	private final ArrayList<Animation> childAnimations;
	/**结束处理方式，按位组合*/
	private int dealEnd;

	
	public PreinstallAnima(){
		childAnimations = new ArrayList<>();
	}
	
	/**
	 * Only the type is stored, and the child list starts empty.
	 */
	public PreinstallAnima(int type,String[] params) {
		this.pAniType = type;
		childAnimations = new ArrayList<>();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getpAniType() {
		return pAniType;
	}

	public void setpAniType(int pAniType) {
		this.pAniType = pAniType;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}
	
	public void addAnimation(Animation animation){
		childAnimations.add(animation);
	}

	public ArrayList<Animation> getChildAnimations() {
		return childAnimations;
	}
	
	public int getDelayTime() {
		return delayTime;
	}
	
	public void setDelayTime(int delayTime) {
		// The value is stored in milliseconds, so an input of 4 becomes 200.
		this.delayTime = delayTime * 50;
	}
	
	public void setFillBefore(boolean fillBefore){
		animation.setFillBefore(fillBefore);
	}

	public void setFillAfter(boolean fillAfter){
		animation.setFillAfter(fillAfter);
	}

	/**播放完毕位移位置*/
	public Point getEndPoint() {
		return endPoint;
	}
	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}
	
	/**
	 * 渐变透明进入
	 * @return
	 */
	public boolean hasAlphaIn(){
		return alphaIn;
	}
	public void setAlphaIn(boolean hasAlphaUp) {
		this.alphaIn = hasAlphaUp;
	}
	/**
	 * 速度变换
	 * @param interpolatorId
	 */
	public void setInterpolator(int interpolatorId){
		/*不抖动时才设置速度*/
		if(!hasShake){
			// When hasShake is true, no interpolator is set at all. Unknown ids fall back to
			// linear, the same as SPEED_CONSTANT.
			switch (interpolatorId) {
			case SPEED_CONSTANT:
				animation.setInterpolator(new LinearInterpolator());
				break;
			case SPEED_UP_DOWN:
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			case SPEED_DOWN_UP:
				animation.setInterpolator(new DecelerateAccelerateInterpolator());
				break;
			case SPEED_UP:
				animation.setInterpolator(new AccelerateInterpolator());
				break;
			case SPEED_DOWN:
				animation.setInterpolator(new DecelerateInterpolator());
				break;
			default:
				animation.setInterpolator(new LinearInterpolator());
				break;
			}
		}
	}
	
	public void setRepeatMode(int repeatModo){
		// Adding 1 maps input 0 to Animation.RESTART (1) and input 1 to Animation.REVERSE (2).
		animation.setRepeatMode(repeatModo + 1);
		if(childAnimations.size() > 0)
			for(Animation ani : childAnimations)
				ani.setRepeatMode(repeatModo + 1);
	}
	
	public void setRepeatCount(int repeatCount) {
		// Android's repeat count is the number of extra plays, so an input of 3 plays three times
		// in all. An input of 0 gives -1, which Android treats as Animation.INFINITE.
		animation.setRepeatCount(repeatCount - 1);
		if(childAnimations.size() > 0)
			for(Animation ani : childAnimations)
				ani.setRepeatCount(repeatCount - 1);
	}
	
	public void setDuration(int duration){
		// Only the wrapped animation gets the duration, not the children. An input of 10 becomes
		// 500 ms.
		animation.setDuration(duration * 50);
	}
	
	/**空实现*/
	public void setZAdjustment(int adjustment) {}

	public int getDealEnd() {
		return dealEnd;
	}
	public void setDealEnd(int mode) {
		// Bits accumulate and are never cleared: calling with DEALEND_INVISIBLE and then
		// DEALEND_VISIBLE leaves 3.
		dealEnd |= mode;
	}
	public void setHasShake(boolean hasShake) {
		this.hasShake = hasShake;
	}
}
