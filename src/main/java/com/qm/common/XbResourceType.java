/*
 * Maps integer resource-type codes to display names, icons, default bean classes and the screen
 * that opens a resource. A current code packs a subtype in the low 4 bits and a base kind in bits
 * 4–11, with flag bits above them: 0x8000 marks a series and 0xC000 marks a mixed list. Legacy
 * codes 0–20 from OldType are translated by checkOldType, which getTypeName, getIconResId,
 * startResourceActivity, getSeriesType and getResourceBean call before they mask the value.
 * startResourceActivity branches on the normalized type and the series flag. It either calls a
 * target screen's own static starter or builds an Intent that it launches at the end.
 */
package com.qm.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.audio.activity.AudioAlbumDetailActivity;
import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.baike.activity.BaikeDetailActivity;
import com.qm.baike.bean.BaikeBean;
import com.qm.bean.WebBean;
import com.qm.bean.XBResourceInfo;
import com.qm.bean.XbResource;
import com.qm.bean.XbResourceSeries;
import com.qm.cinema.activity.XingVideoSeriesDetailActivity;
import com.qm.cinema.bean.VideoBean;
import com.qm.ecloud.activity.ECloudGradeDetailAct;
import com.qm.game.bean.GameListBean;
import com.qm.group.activity.GroupDetailActivity;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.group.bean.Group;
import com.qm.group.bean.Topic;
import com.qm.huiben.activity.OpenHuibenAct;
import com.qm.huiben.bean.HuibenBean;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.activity.VideoPlayStreamActivity;
import com.qm.park.activity.VideoPlayWebActivity;
import com.qm.park.activity.WebAct;
import com.qm.park.activity.XingbiAct;
import com.qm.park.bean.HuodongBean;
import com.qm.park.helper.DatabaseHelper;
import com.qm.ting.activity.TingPlayAct;
import com.qm.xingbook.activity.XingBookDetailActivity;
import com.qm.xingbook.activity.XingBookSeriesActivity;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookSeries;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;

import java.util.ArrayList;
import java.util.UUID;

public class XbResourceType
{
	// 0: 图片
	// 1：奇米书
	// 2：商品
	// 3：圈子
	// 4：话题
	// 5：听听
	// 6：视频
	// 7：电影
	// 8：奇米课
	// 9：百科
	// 10：听听Album
	// 11：绘本-转行
	// 12：绘本-中点
	// 13：网页
	// 14：活动
	// 15：奇米书Series
	// 16：听听Series-儿歌
	// 17：听听Series-故事
	// 18：听听Album_ER
	// 19：听听Album_GS
	// 20：绘本书

	public static class OldType
	{
		// 0: 图片
		public static final int XBRESTYPE_IMG = 0;

		// 1：奇米书
		public static final int XBRESTYPE_XINGBOOK = 1;
		// 2：商品
		public static final int XBRESTYPE_XINGGOODS = 2;
		// 3：圈子
		public static final int XBRESTYPE_GROUP = 3;
		// 4：话题
		public static final int XBRESTYPE_TOPIC = 4;
		// 5：听听
		public static final int XBRESTYPE_XINGTINGTING = 5;
		// 6：视频
		public static final int XBRESTYPE_XINGVIDEO = 6;
		// 7：电影
		public static final int XBRESTYPE_XINGCINEMA = 7;
		// 8：奇米课
		public static final int XBRESTYPE_XINGCOURSE = 8;
		// 9：百科
		public static final int XBRESTYPE_XINGBAIKE = 9;

		// 10：听听Album
		public static final int XBRESTYPE_TINGSERIAL = 10;
		// 11：绘本-转行
		public static final int XBRESTYPE_CHANGELINE = 11;
		// 12：绘本-中点
		public static final int XBRESTYPE_STRESS = 12;
		// 13：网页
		public static final int XBRESTYPE_WEB = 13;
		// 14：活动
		public static final int XBRESTYPE_ACTIVITY = 14;

		// 15：奇米书Series
		public static final int XBRESTYPE_XINGBOOKSERIES = 15;
		// 16：听听儿歌 子
		public static final int XBRESTYPE_BABYMUSIC = 16;
		// 17：听听故事 子
		public static final int XBRESTYPE_LISTENSTORY = 17;
		// 18：听听儿歌 专辑
		public static final int XBRESTYPE_BABYMUSICALBUM = 18;
		// 19：听听故事 专辑
		public static final int XBRESTYPE_LISTENSTORYALBUM = 19;
		// 20：绘本书
		public static final int XBRESTYPE_PICTUREAUDIO = 20;

	}

	/**
	 * Passing this value through checkOldType yields XBRESTYPE_IMG, because 0 is also the legacy
	 * image code.
	 */
	public static final int XBRESTYPE_DEFAULT = 0; // 默认类型
	/**
	 * All bits of -1 are set, so isSeriesType(-1) is true and getNormalType(-1) is 0xFFF.
	 * getTypeName(-1) therefore gives "未知资源", and getResourceBean(-1) falls back to an
	 * XbResourceSeries.
	 */
	public static final int XBRESTYPE_UNKOWN = -1; // 未知类型


	/**
	 * Masking with this keeps the base kind and the subtype and drops the series and mixed flags.
	 * For example, 0x8042 & 0xFFF is 0x042.
	 */
	public static final int XBRESTYPE_MARK_NORMAL = 0x00000FFF;		 // 普通状态
	/**
	 * Keeps only the low nibble, which is the subtype within a base kind. For example, 0x62 gives
	 * 2.
	 */
	public static final int XBRESTYPE_MARK_CHILD = 0x0000000F;		 // 子项状态
	/**
	 * Keeps bits 4–11, so every subtype collapses to its base kind. For example, 0x41, 0x42 and
	 * 0x40 all give 0x40.
	 */
	public static final int XBRESTYPE_MARK_BASE = 0x00000FF0;		 // 基础内容
	/**
	 * Contains the series bit 0x8000 as well as 0x4000, so any code marked mixed also tests true
	 * in isSeriesType.
	 */
	public static final int XBRESTYPE_MARK_MIXED = 0x0000C000;		 // 合并列表
	/**
	 * A single flag bit that sits above the 0xFFF normal range, so setting it never changes the
	 * base kind or the subtype.
	 */
	public static final int XBRESTYPE_MARK_SERIES = 0x00008000;		 // 系列类型


	/**
	 * The series bit is included here too, so isSeriesType(XBRESTYPE_ALL) is true and
	 * getNormalType gives 0xFFF, which no switch in this class handles.
	 */
	public static final int XBRESTYPE_ALL = 0x7FFFFFFF;				 		// 全部类型

	/**
	 * Every current code is at least 0x20, above the legacy range 0–20, so checkOldType returns
	 * current codes unchanged.
	 */
	public static final int XBRESTYPE_IMG = 0x00000020;			 			// 图片
	public static final int XBRESTYPE_XINGBAOKE = 0x00000080;				// 星宝课
	public static final int XBRESTYPE_ERGE = 0x00000040;					// 儿歌
	/**
	 * The subtypes 0x41 and 0x42 share base kind 0x40 with XBRESTYPE_ERGE, so getBaseType and
	 * sameBaseType treat the three as one kind.
	 */
	public static final int XBRESTYPE_ERGE_NORMAL = 0x00000041;				// 儿歌/普通
	public static final int XBRESTYPE_ERGE_DONGHUA = 0x00000042;			// 儿歌/动画
	public static final int XBRESTYPE_TINGTING = 0x00000050;				// 听听
	public static final int XBRESTYPE_WENBEN = 0x00000090;					// 文本
	public static final int XBRESTYPE_WENBEN_NORMAL = 0x00000091;			// 文本
	public static final int XBRESTYPE_WENBEN_HUANHANG = 0x00000092;			// 换行文本
	public static final int XBRESTYPE_WENBEN_ZHONGDIAN = 0x00000093;		// 重点文本


	public static final int XBRESTYPE_TOY = 0x00000120;						// 玩具
	public static final int XBRESTYPE_GAME = 0x00000110;					// 游戏
	public static final int XBRESTYPE_POST = 0x00000100;					// 通栏-系统推荐 推荐地址地址 网页id和图片
	public static final int XBRESTYPE_BAIKE = 0x000000D0;					// 百科
	public static final int XBRESTYPE_HUATI = 0x000000C0;					// 话题
	public static final int XBRESTYPE_QUANZI = 0x000000B0;					// 圈子
	public static final int XBRESTYPE_HUODONG = 0x000000F0;					// 活动
	public static final int XBRESTYPE_SHANGPIN = 0x000000A0;				// 商品
	public static final int XBRESTYPE_WEB = 0x000000E0;						// 网页
	public static final int XBRESTYPE_XINGBOOK = 0x00000030;				// 奇米书
	public static final int XBRESTYPE_HUIBEN = 0x00000070;					// 绘本书

	/**
	 * The three video subtypes below differ only in the low nibble. getResourceBean passes that
	 * nibble (1–3) to VideoBean.
	 */
	public static final int XBRESTYPE_VIDEO = 0x00000060;					// 奇米视频 -  不分视频类型id
	public static final int XBRESTYPE_VIDEO_DIANYING = 0x00000061;			// 奇米视频 - 电影
	public static final int XBRESTYPE_VIDEO_LIANXUJU = 0x00000062;			// 奇米视频 - 连续剧
	public static final int XBRESTYPE_VIDEO_XIAOSHIPIN = 0x00000063;		// 奇米视频 - 小视频剧集


	/**
	 * Lists 24 codes with no series or mixed flag. XBRESTYPE_POST does not appear in it.
	 */
	public static final int[] RESTYPES = new int[]
			{
					XBRESTYPE_IMG,
					XBRESTYPE_XINGBOOK,
					XBRESTYPE_ERGE,
					XBRESTYPE_ERGE_NORMAL,
					XBRESTYPE_ERGE_DONGHUA,

					XBRESTYPE_TINGTING,
					XBRESTYPE_VIDEO,
					XBRESTYPE_VIDEO_DIANYING,
					XBRESTYPE_VIDEO_LIANXUJU,
					XBRESTYPE_VIDEO_XIAOSHIPIN,

					XBRESTYPE_HUIBEN,
					XBRESTYPE_XINGBAOKE,
					XBRESTYPE_WENBEN,
					XBRESTYPE_WENBEN_NORMAL,
					XBRESTYPE_WENBEN_HUANHANG,

					XBRESTYPE_WENBEN_ZHONGDIAN,
					XBRESTYPE_SHANGPIN,
					XBRESTYPE_QUANZI,
					XBRESTYPE_HUATI,
					XBRESTYPE_BAIKE,

					XBRESTYPE_WEB,
					XBRESTYPE_HUODONG,
					XBRESTYPE_GAME,
					XBRESTYPE_TOY

			};


	/**
	 * 获取名称
	 * @param resType
	 * @return
	 */
	public static String getTypeName(int resType)
	{
		// A legacy code is converted first, so an old 15 becomes 0x8030 before the series test and
		// the mask.
		int newType = checkOldType(resType);
		boolean isSeries = isSeriesType(newType);
		String typeName = "";
		// The mask removes the series and mixed flags before the switch. For old 15, 0x8030 &
		// 0xFFF is 0x30, which matches XBRESTYPE_XINGBOOK and gives "[奇米书系列]".
		switch (newType&XBRESTYPE_MARK_NORMAL)
		{
			case XBRESTYPE_IMG:
			{
				if(isSeries) typeName = "[图片集]";
				else typeName = "[图片]";
			}
			break;
			case XBRESTYPE_XINGBOOK:
			{
				if(isSeries) typeName = "[奇米书系列]";
				else typeName = "[奇米书]";
			}
			break;
			case XBRESTYPE_XINGBAOKE:
			{
				if(isSeries) typeName = "[奇米课系列]";
				else typeName = "[奇米课]";
			}
			break;

			case XBRESTYPE_HUIBEN:
			{
				if(isSeries) typeName = "[绘本系列]";
				else typeName = "[绘本]";
			}
			break;
			case XBRESTYPE_ERGE:
			{
				if(isSeries) typeName = "[儿歌专辑]";
				else typeName = "[奇米儿歌]";
			}
			break;
			case XBRESTYPE_ERGE_NORMAL:
			{
				if(isSeries) typeName = "[儿歌专辑]";
				else typeName = "[奇米儿歌]";
			}
			break;
			case XBRESTYPE_ERGE_DONGHUA:
			{
				if(isSeries) typeName = "[动画儿歌专辑]";
				else typeName = "[动画儿歌]";
			}
			break;

			case XBRESTYPE_TINGTING:
			{
				if(isSeries) typeName = "[听听专辑]";
				else typeName = "[奇米听听]";
			}
			break;

			case XBRESTYPE_VIDEO:
			{
				if(isSeries) typeName = "[视频专辑]";
				else typeName = "[奇米视频]";
			}
				break;
			case XBRESTYPE_VIDEO_DIANYING:
			{
				if(isSeries) typeName = "[电影集合]";
				else typeName = "[奇米电影]";
			}
				break;
			case XBRESTYPE_VIDEO_LIANXUJU:
			{
				if(isSeries) typeName = "[连续剧]";
				else typeName = "[奇米视频]";
			}
				break;
			case XBRESTYPE_VIDEO_XIAOSHIPIN:
			{
				if(isSeries) typeName = "[小视频剧集]";
				else typeName = "[奇米小视频]";
			}
				break;

			case XBRESTYPE_SHANGPIN:
			{
				if(isSeries) typeName = "[商品套装]";
				else typeName = "[奇米商品]";
			}
				break;
			case XBRESTYPE_BAIKE:
			{
				if(isSeries) typeName = "[百科集合]";
				else typeName = "[奇米百科]";
			}
				break;
			case XBRESTYPE_HUATI:
			{
				if(isSeries) typeName = "[话题集合]";
				else typeName = "[奇米话题]";
			}
				break;
			case XBRESTYPE_QUANZI:
			{
				if(isSeries) typeName = "[圈子集合]";
				else typeName = "[奇米圈子]";
			}
				break;
			// All four text variants deliberately produce an empty label, whether or not they
			// carry the series flag.
			case XBRESTYPE_WENBEN:
			case XBRESTYPE_WENBEN_NORMAL:
			case XBRESTYPE_WENBEN_HUANHANG:
			case XBRESTYPE_WENBEN_ZHONGDIAN:
			{
				typeName = "";
			}
			break;
			case XBRESTYPE_WEB:
			{
				if(isSeries) typeName = "[网页列表]";
				else typeName = "[网页]";
			}
			break;
			case XBRESTYPE_HUODONG:
			{
				if(isSeries) typeName = "[活动列表]";
				else typeName = "[活动]";
			}
			break;

			// This branch is reached by game, toy and post codes, and by any unlisted value such
			// as 0xFFF.
			default:
			{
				typeName = "未知资源";
			}break;
		}
		return typeName;
	}

	/**
	 * 获取资源图标
	 * @param resType
	 * @return
	 */
	public static int getIconResId(int resType)
	{
		// This stays the result for every case below that leaves it untouched, such as image,
		// picture book, group, text, web, activity and unknown codes.
		int iconId = R.drawable.icon;
		int newType = checkOldType(resType);
		// The series flag is ignored here, so a series and its items get the same icon.
		switch (newType&XBRESTYPE_MARK_NORMAL)
		{
			case XBRESTYPE_IMG:
			{
			}break;
			case XBRESTYPE_XINGBAOKE:
			{
			}break;
			case XBRESTYPE_HUIBEN:
			{
			}break;
			case XBRESTYPE_ERGE:
			{
				iconId = R.drawable.emoji_xingtingting;
			}
			break;
			case XBRESTYPE_ERGE_NORMAL:
			{
				iconId = R.drawable.emoji_xingtingting;
			}
			break;
			case XBRESTYPE_ERGE_DONGHUA:
			{
				iconId = R.drawable.emoji_xingvideo;
			}
			break;
			case XBRESTYPE_TINGTING:
			{
				iconId = R.drawable.emoji_xingtingting;
			}
			break;
			case XBRESTYPE_VIDEO:
			{
				iconId = R.drawable.emoji_xingvideo;
			}
			break;
			case XBRESTYPE_VIDEO_DIANYING:
			{
				iconId = R.drawable.emoji_xingvideo;
			}
			break;
			case XBRESTYPE_VIDEO_LIANXUJU:
			{
				iconId = R.drawable.emoji_xingvideo;
			}
			break;
			case XBRESTYPE_VIDEO_XIAOSHIPIN:
			{
				iconId = R.drawable.emoji_xingvideo;
			}
			break;
			case XBRESTYPE_XINGBOOK:
			{
				iconId = R.drawable.emoji_xingbook;
			}break;
			case XBRESTYPE_SHANGPIN:
			{
				iconId = R.drawable.emoji_xinggoods;
			}
			break;
			case XBRESTYPE_BAIKE:
			{
				iconId = R.drawable.emoji_xingbaike;
			}
			break;
			case XBRESTYPE_HUATI:
			{
				iconId = R.drawable.emoji_xingtopic;
			}
			break;
			case XBRESTYPE_QUANZI:
			{
			}
			break;
			case XBRESTYPE_WENBEN:
			case XBRESTYPE_WENBEN_NORMAL:
			case XBRESTYPE_WENBEN_HUANHANG:
			case XBRESTYPE_WENBEN_ZHONGDIAN:
			{
			}
			break;
			case XBRESTYPE_WEB:
			{
			}
			break;
			case XBRESTYPE_HUODONG:
			{
			}
			break;

			default:
			{

			}break;
		}
		return iconId;
	}

	/**
	 * 打开资源
	 * @param context
	 * @param bean
	 */
	public static void startResourceActivity(Context context, XbResource bean)
	{
		// A null context or bean makes the method return without starting anything and without any
		// message.
		if(context == null) return;
		if(bean == null) return;

		Intent intent = null;
		// The second checkOldType call on the next line leaves the value unchanged, because
		// current codes lie outside the legacy range.
		int resType = checkOldType(bean.getResType());
		int newType = checkOldType(resType);
		boolean isSeries = isSeriesType(newType);
		// After this line newType holds no series flag. The series choice relies only on isSeries,
		// which was taken before the mask.
		newType = getNormalType(newType);
		switch (newType)
		{
			case XBRESTYPE_XINGBAOKE:
			{
				// This Intent carries no extras and is started at the bottom of the method.
				intent = new Intent(context, ECloudGradeDetailAct.class);
			}break;
			case XBRESTYPE_HUIBEN:
			{
				// A picture-book series leaves intent null, so nothing opens for it.
				if(isSeries)
				{
				}
				else
					{
						// Launches directly through the target screen's own starter. intent stays
						// null, so the common launch code at the end is skipped.
						OpenHuibenAct.open(context, bean.getOrid());
				}
			}break;
			case XBRESTYPE_ERGE:
			case XBRESTYPE_ERGE_NORMAL:
			case XBRESTYPE_TINGTING:
			{
				if(isSeries)
				{
					// The audio-series behaviour depends on the app-wide mode. The DEV, PRO,
					// PRO_DEMO and ALI modes play the bean in place, and ORI and any other mode
					// open the album detail screen.
					switch (Constant.TJ_APPMODE)
					{
						case ENUM_APPMODE_DEV:{
							// The cast requires bean to be an AudioAlbum when it carries a series
							// audio type.
							AudioAlbum album = (AudioAlbum)bean;
							TingPlayAct.startInsetAudio(album, 0, context, false,true);
						}
						break;
						case ENUM_APPMODE_PRO:
						case ENUM_APPMODE_PRO_DEMO:
						case ENUM_APPMODE_ALI:
						{
							AudioAlbum album = (AudioAlbum)bean;
							TingPlayAct.startInsetAudio(album, 0, context, false,true);
						}
						break;
						case ENUM_APPMODE_ORI:
						{
							// getSeriesType restores the series flag that getNormalType removed.
							// For example, a bean of type 0x8050 gives newType 0x50, and passing
							// 0x50 here gives back 0x8050.
							AudioAlbumDetailActivity.startAlbumDetailActivity(context, bean.getOrid(), bean.getName(),XbResourceType.getSeriesType(newType));
						}
						break;
						default: AudioAlbumDetailActivity.startAlbumDetailActivity(context, bean.getOrid(), bean.getName(),XbResourceType.getSeriesType(newType));
					}
				}
				else
				{
					// A single track is wrapped into a one-item album named "单曲" with a fixed
					// album id, so that the player, which takes albums, can play it. A bean that
					// is neither XBResourceInfo nor AudioBean opens nothing.
					if( bean instanceof XBResourceInfo)
					{
						XBResourceInfo info = (XBResourceInfo)bean;
						AudioAlbum album = new AudioAlbum(-1);
						album.setName("单曲");
						album.setOrid("f2bad3d750e04cfc9907284c5d381d38");
						// The new AudioBean is filled from the info bean's type, id, name and
						// duration, and it takes the album name "单曲".
						AudioBean audioBean = new AudioBean(info.getResType(), info.getOrid(),info.getName(),album.getName(), info.getDuration());
						album.addItem(audioBean);
						TingPlayAct.startInsetAudio(album, 0, context, false,true);
					}
					else if( bean instanceof AudioBean)
					{
						AudioBean audioBean = (AudioBean)bean;
						AudioAlbum album = new AudioAlbum(-1);
						album.setName("单曲");
						album.setOrid("f2bad3d750e04cfc9907284c5d381d38");
						album.addItem(audioBean);
						TingPlayAct.startInsetAudio(album, 0, context, false,true);
					}
				}
			}break;
			case  XBRESTYPE_ERGE_DONGHUA:
			{
				if(isSeries)
				{
					// Unlike plain audio series, an animated nursery-rhyme series always goes to
					// the album detail screen, whatever the app mode.
					AudioAlbumDetailActivity.startAlbumDetailActivity(context, bean.getOrid(), bean.getName(),XbResourceType.getSeriesType(newType));
				}
				else
				{
					startVideo(context, bean, -1, null);
				}
			}
			break;

			case XBRESTYPE_VIDEO:
			case XBRESTYPE_VIDEO_DIANYING:
			case XBRESTYPE_VIDEO_LIANXUJU:
			case XBRESTYPE_VIDEO_XIAOSHIPIN:
			{
				if(isSeries)
				{
					// This passes the bean's raw type, with the series flag still set, and not the
					// masked newType.
					XingVideoSeriesDetailActivity.startCurActivity(context, bean.getResType(),bean.getOrid(), bean.getName());
				}
				else
				{
					startVideo(context, bean, -1, null);
				}
			}
				break;

			case XBRESTYPE_XINGBOOK:
			{
				if(isSeries)
				{
					intent = new Intent(context, XingBookSeriesActivity.class);
					// The extras use string keys that carry another activity's name.
					// XingBookSeriesActivity must read them under exactly these names.
					intent.putExtra("com.qm.park.activity.TellStorySeriesActivity.INTENT_SERIESID", bean.getOrid());
					intent.putExtra("com.qm.park.activity.TellStorySeriesActivity.INTENT_SERIESNAME", bean.getName());
				}
				else
				{
					if(bean instanceof XingBookBean)
					{
						// A book that has finished downloading opens straight in the reader. Any
						// other book, including one that is not a XingBookBean, opens on its
						// detail page.
						if(((XingBookBean) bean).isDownloadComplete()){
							OpenBookAct.startCurActivity(context, bean.getOrid(), true);
						}else{
							XingBookDetailActivity.startCuActivity(context, bean.getOrid(), false);
						}
					}
					else
					{
						XingBookDetailActivity.startCuActivity(context, bean.getOrid(), false);
					}
				}
			}break;
			case XBRESTYPE_SHANGPIN:
			{
				// A product series leaves intent null, so nothing opens for it.
				if(isSeries)
				{
				}
				else
				{
					intent = new Intent(context, WebAct.class);
					intent.putExtra("title", "宝贝详情");
					intent.putExtra("jsEnabled", true);
					intent.putExtra("finishAni", 5);
					StringBuilder builder = new StringBuilder(com.qm.ting.common.Constant.SERVER_URL_PREFIX);
					// The product page URL is the server prefix plus the resource id plus ".html".
					intent.putExtra("url",builder.append(bean.getOrid()).append(".html").toString());
					intent.putExtra("optionTitle", "我的订单");
					long curTime = System.currentTimeMillis();
					// Builds the "我的订单" option URL. It carries the user id u, the current time t
					// in milliseconds, and c, which is the MD5 of a fixed prefix joined with the
					// user id and the time, using "`" and "*" as separators.
					long userID = Manager.getIdentify().getUid();
					builder = new StringBuilder(com.qm.ting.common.Constant.MY_ORDERS_URL);
					String data = builder.append("?u=").append(userID).append("&t=").append(curTime).append("&c=").append(StringUtil.MD5("YOUR_WECHAT_APP_ID`"+ userID +"*"+curTime)).toString();

					intent.putExtra("optionUrl", data);
					intent.putExtra("titleColor", 0xFFFF6600);
				}

			}
			break;
			case XBRESTYPE_BAIKE:
			{
				// Encyclopedia entries open the same detail screen whether or not the series flag
				// is set.
				intent = new Intent(context, BaikeDetailActivity.class);
				intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID", bean.getOrid());
			}
			break;
			case XBRESTYPE_HUATI:
			{
				// A topic series, and further down a group series and an activity series, leave
				// intent null, so nothing opens for them.
				if(isSeries)
				{
				}
				else
				{
					intent = new Intent(context, GroupTopicDetail.class);
					intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", bean.getOrid());
				}
			}
			break;
			case XBRESTYPE_QUANZI:
			{
				if(isSeries)
				{
				}
				else
				{
					intent = new Intent(context, GroupDetailActivity.class);
					intent.putExtra("com.qm.group.activity.INTENT_GROUPID", bean.getOrid());
				}
			}
			break;
			case XBRESTYPE_WEB:
			{
				// Any bean that is not a WebBean uses open type 0, the in-app web page.
				int openType = 0;
				if(bean instanceof WebBean)
				{
					openType = ((WebBean) bean).getOpenType();
				}
				//打开方式
				if(openType == 0){
					intent = new Intent(context, WebAct.class);
					intent.putExtra("title", bean.getName());
					intent.putExtra("jsEnabled", true);
					intent.putExtra("finishAni", 5);
					intent.putExtra("url", bean.getWebOpenUrl());
					intent.putExtra("titleColor", 0xFF18B4ED);
				}else{
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(bean.getWebOpenUrl());
					intent.setData(content_url);
				}
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// context that is not an Activity.
				if(!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// When no app can handle the Intent, the failure is shown to the user. The
					// generic path at the end of the method ignores this case silently instead.
					Toast.makeText(context, "浏览器打开失败！", Toast.LENGTH_SHORT).show();
				}
				// Returning here keeps the web Intent out of the shared launch block below,
				// because it has already been started.
				return;
			}
			case XBRESTYPE_HUODONG:
			{
				if(isSeries)
				{
				}
				else
				{
					// Activities open the topic detail screen, and the resource id is passed as
					// the topic id.
					intent = new Intent(context, GroupTopicDetail.class);
					intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", bean.getOrid());
				}
			}
			break;
			default:
			{
				// This branch is reached by image, text, game, toy and post codes and by any
				// unknown code.
				Toast.makeText(context, "暂不支持该类型", Toast.LENGTH_SHORT).show();
			}break;
		}
		// intent is still null here for every branch that launched directly or opened nothing.
		if(intent != null)
		{
			if(!(context instanceof Activity))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// 没有可处理该 Intent 的界面时忽略
			}
		}
	}


	/**
	 * Picks the player from the bean's video play type. Type 0 opens the streaming player and
	 * receives seriesType and seriesId. Types 1 and 2 open the web player, which receives neither.
	 * Any other type only shows a toast.
	 */
	public static void startVideo(Context context,XbResource bean,int seriesType,String seriesId)
	{
		if(bean.getVideoPlayType() == 0){
			Intent mIntent = new Intent();
			// The STOP action goes to this app's own music service before the video player opens,
			// because setPackage limits it to this package.
			mIntent.setAction("com.xingpark.ting.play.musicservice.action.STOP");
			mIntent.setPackage(context.getPackageName());
			context.startService(mIntent);

			VideoPlayStreamActivity.startCurActivity(context, bean.getResType(), bean.getOrid(),bean.getName(),seriesType, seriesId);
		}
		else if(bean.getVideoPlayType() == 2 || bean.getVideoPlayType() == 1)
		{
			Intent mIntent = new Intent();
			mIntent.setAction("com.xingpark.ting.play.musicservice.action.STOP");
			mIntent.setPackage(context.getPackageName());
			context.startService(mIntent);

			VideoPlayWebActivity.startCurActivity(context, bean.getResType(), bean.getOrid(), bean.getName());
		}
		else
		{
			Toast.makeText(context, "当前版本不支持该类型视频", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plays a list that was built on the spot, such as search results, starting at items[index].
	 * The temporary album gets the name "搜索列表" and a new random 32-character id, since the dashes
	 * are removed from the UUID.
	 */
	public static void startTingTingActivity(Context context,int albumType,ArrayList<AudioBean> items, int index){
		AudioAlbum album = new AudioAlbum(albumType);
		album.setName("搜索列表");
		album.setOrid(UUID.randomUUID().toString().replace("-",""));
		album.setAudios(items);
		TingPlayAct.startPlay(album, index, context, false,true);
	}

	/**
	 * 打开 XingbiAct
	 * @param context
	 */
	public static void startXingbiAct(Context context)
	{
		// Adds the new-task flag for contexts that are not Activities. Unlike
		// startResourceActivity, this method does not catch ActivityNotFoundException.
		Intent intent = new Intent(context, XingbiAct.class);
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开圈子，用于活动
	 * @param context
	 */
	public static void openActivitys(Context context){

		Intent intent  = new Intent(context, GroupDetailActivity.class);
		// Always opens one fixed group, whose id is hard-coded here, and ignores any resource.
		intent.putExtra("com.qm.group.activity.INTENT_GROUPID", "74458a07325a45889aa22d7094d39bdf");
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Converts a legacy code and then sets the series flag. For example, old 5 becomes 0x50 and
	 * then 0x8050, and a code that already carries the flag is unchanged.
	 */
	public static int getSeriesType(int resType)
	{
		return checkOldType(resType)|XBRESTYPE_MARK_SERIES;
	}

	/**
	 * Translates legacy codes 0–20 to current codes and returns every other value unchanged. Some
	 * legacy codes become series codes, for example old 7 becomes 0x8060 and old 19 becomes
	 * 0x8050.
	 */
	public static int checkOldType(int resType)
	{
		int newType = resType;
		switch (resType)
		{
			case OldType.XBRESTYPE_IMG: newType = XBRESTYPE_IMG;break;
			case OldType.XBRESTYPE_XINGBOOK: newType = XBRESTYPE_XINGBOOK;break;
			case OldType.XBRESTYPE_XINGGOODS: newType = XBRESTYPE_SHANGPIN;break;
			case OldType.XBRESTYPE_GROUP: newType = XBRESTYPE_QUANZI;break;
			case OldType.XBRESTYPE_TOPIC: newType = XBRESTYPE_HUATI;break;

			case OldType.XBRESTYPE_XINGTINGTING: newType = XBRESTYPE_TINGTING;break;
			case OldType.XBRESTYPE_XINGVIDEO: newType = XBRESTYPE_VIDEO;break;
			case OldType.XBRESTYPE_XINGCINEMA: newType = XBRESTYPE_VIDEO|XBRESTYPE_MARK_SERIES;break;
			case OldType.XBRESTYPE_XINGCOURSE: newType = XBRESTYPE_XINGBAOKE;break;
			case OldType.XBRESTYPE_XINGBAIKE: newType = XBRESTYPE_BAIKE;break;

			case OldType.XBRESTYPE_TINGSERIAL: newType = XBRESTYPE_TINGTING|XBRESTYPE_MARK_SERIES;break;
			case OldType.XBRESTYPE_CHANGELINE: newType = XBRESTYPE_WENBEN_HUANHANG;break;
			case OldType.XBRESTYPE_STRESS: newType = XBRESTYPE_WENBEN_ZHONGDIAN;break;
			case OldType.XBRESTYPE_WEB: newType = XBRESTYPE_WEB;break;
			case OldType.XBRESTYPE_ACTIVITY: newType = XBRESTYPE_HUODONG;break;

			case OldType.XBRESTYPE_XINGBOOKSERIES: newType = XBRESTYPE_XINGBOOK|XBRESTYPE_MARK_SERIES;break;
			case OldType.XBRESTYPE_BABYMUSIC: newType = XBRESTYPE_ERGE_NORMAL;break;
			// Legacy story items and legacy general audio (old 5) both map to the same
			// XBRESTYPE_TINGTING code, so the two can't be told apart after conversion.
			case OldType.XBRESTYPE_LISTENSTORY: newType = XBRESTYPE_TINGTING;break;
			case OldType.XBRESTYPE_BABYMUSICALBUM: newType = XBRESTYPE_ERGE_NORMAL|XBRESTYPE_MARK_SERIES;break;
			case OldType.XBRESTYPE_LISTENSTORYALBUM: newType = XBRESTYPE_TINGTING|XBRESTYPE_MARK_SERIES;break;
			case OldType.XBRESTYPE_PICTUREAUDIO: newType = XBRESTYPE_HUIBEN;break;

			default:break;
		}
		return newType;
	}


	/**
	 * 根据资源类型创建默认数据对象
	 * @param resType
	 * @return
	 */
	public static XbResource getResourceBean(int resType, boolean netData)
	{
		// Builds an empty bean of the class that fits the type, for a caller to fill. Old 0
		// (image), 0x80, 0xA0 and unknown codes without the series flag return null.
		int newType = checkOldType(resType);
		boolean isSeries = isSeriesType(newType);
		// The switch uses the base kind, so subtypes collapse before matching. For example,
		// ERGE_NORMAL 0x41 and ERGE_DONGHUA 0x42 both take the 0x40 branch.
		int typeId = getBaseType(newType);
		int childType = getChildType(newType);
		XbResource bean = null;
		switch (typeId)		// 此处只是某种类型的默认数据，在实际资源列表中资源类型是不固定的
		{
			case XBRESTYPE_IMG:
			{
			}break;
			case XBRESTYPE_XINGBAOKE:
			{
			}break;
			case XBRESTYPE_HUIBEN:
			{
				if(isSeries)
				{
					bean = new Topic();
				}
				else
				{
					bean = new HuibenBean(newType);
				}
			}break;
			case XBRESTYPE_ERGE:
			{
				if(isSeries)
				{
					bean = new AudioAlbum(newType);
				}
				else
				{
					bean = new AudioBean(newType);
				}
			}
			break;
			case XBRESTYPE_TINGTING:
			{

				if(isSeries)
				{
					bean = new AudioAlbum(newType);
				}
				else
				{
					bean = new AudioBean(newType);
				}
			}break;
			case XBRESTYPE_VIDEO:
			case XBRESTYPE_VIDEO_DIANYING:
			case XBRESTYPE_VIDEO_LIANXUJU:
			case XBRESTYPE_VIDEO_XIAOSHIPIN:
			{

				if(isSeries)
				{
					bean = new XbResourceSeries(newType);
				}
				else
				{
					// VideoBean receives only the subtype nibble. For example, type 0x62 gives
					// VideoBean(2).
					bean = new VideoBean(childType);
				}
			}break;
			case XBRESTYPE_XINGBOOK:
			{
				if(isSeries)
				{
					bean = new XingBookSeries();
				}
				else
				{
					// netData chooses the store bean for data from the network and the shelf bean
					// otherwise.
					if(netData)
					{
						bean = new XingBookStoreBean(newType);
					}
					else
					{
						bean = new XingBookShelfBean(newType);
					}
				}
			}
			break;
			case XBRESTYPE_SHANGPIN:
			{

			}
			break;
			case XBRESTYPE_QUANZI:
			{
				bean = new Group();
			}
			break;
			case XBRESTYPE_HUATI:
			{
				bean = new Topic();
			}
			break;
			case XBRESTYPE_BAIKE:
			{
				bean = new BaikeBean(newType);
			}
			break;
			case XBRESTYPE_WEB:
			{
				bean = new WebBean(newType);
			}
			break;
			case XBRESTYPE_HUODONG:
			{
				bean = new HuodongBean(newType);
			}
			break;
			case XBRESTYPE_GAME:
			{
				bean = new GameListBean(newType);
			}
			break;
			default:
			{

			}break;
		}
		// Any series type that no branch handled, including -1 and XBRESTYPE_ALL, still gets a
		// generic series bean, so series types never return null.
		if(isSeries&&bean == null)
		{
			bean = new XbResourceSeries(newType);
		}

		return bean;
	}

	/**
	 * 是否为专辑（系列）类型
	 * @param resType
	 * @return
	 */
	public static boolean isSeriesType(int resType)
	{
		// This is also true for mixed codes, because 0xC000 includes the series bit.
		return ((resType&XbResourceType.XBRESTYPE_MARK_SERIES)==XbResourceType.XBRESTYPE_MARK_SERIES);
	}

	/**
	 * 获取普通类型（去掉系列、合并标记）
	 * @param resType
	 * @return
	 */
	public static int getNormalType(int resType)
	{
		return resType&XBRESTYPE_MARK_NORMAL;
	}

	/**
	 * 获取基础类型（去掉子项类型）
	 * @param resType
	 * @return
	 */
	public static int getBaseType(int resType)
	{
		return resType&XBRESTYPE_MARK_BASE;
	}

	/**
	 * 获取子项类型
	 * @param resType
	 * @return
	 */
	public static int getChildType(int resType)
	{
		return resType&XBRESTYPE_MARK_CHILD;
	}

	/**
	 * 获取下载状态
	 * @param helper
	 * @param newType
	 * @param orid
	 * @return
	 */
	public static int getDownstate(DatabaseHelper helper, int newType, String orid)
	{
		// The type is compared by exact value and checkOldType is not applied. A legacy code, a
		// series code or a subtype such as ERGE_DONGHUA therefore returns -1 without querying the
		// helper.
		int downState = -1;
		if(newType == XbResourceType.XBRESTYPE_XINGBOOK)
		{
			downState = helper.getShelfBookDownState(orid);
		}
		else if(newType == XbResourceType.XBRESTYPE_ERGE)
		{
			downState = helper.getLocalAudiodownState(orid, newType);
		}
		else if(newType == XbResourceType.XBRESTYPE_ERGE_NORMAL)
		{
			downState = helper.getLocalAudiodownState(orid, newType);
		}
		else if(newType == XbResourceType.XBRESTYPE_TINGTING)
		{
			downState = helper.getLocalAudiodownState(orid, newType);
		}
		return downState;
	}

	/**
	 * 判断两个是否是同一个基础类型
	 */
	public static boolean sameBaseType(int type,int other)
	{
		// Subtype and flag bits are ignored. For example, 0x41 and 0x8042 both have base 0x40 and
		// match.
		return (getBaseType(type) == getBaseType(other));
	}

	/**
	 * 子类型是否被包含在之内
	 * @param parent
	 * @param child
	 * @return
	 */
	public static boolean isInclude(int parent,int child)
	{
		// Both values must agree on the series flag, and the parent without that flag must equal
		// the child's base kind. For example, parent 0x8040 includes child 0x8042. Parent 0x8041
		// does not include child 0x8041, because 0x41 differs from the child's base 0x40, and a
		// mixed parent 0xC040 never matches because 0x4040 stays after clearing the series bit.
		return (isSeriesType(parent) == isSeriesType(child))&&((parent&~XBRESTYPE_MARK_SERIES) == getBaseType(child));
	}


	public static int getMixedType(int newType)
	{
		// The result also counts as a series in isSeriesType, and getNormalType removes the mixed
		// flag again.
		return newType|XBRESTYPE_MARK_MIXED;
	}
}
