/*
 * Holds one album or photo-series resource and fills in its details on demand. loading() queues a
 * single fetch on the shared thread pool, copies the fetched fields onto this object, sets isInit
 * and reports progress to an optional, weakly held listener. The isInit and loading flags are the
 * shared state: once parserData or a successful fetch sets isInit, later loading() calls skip the
 * network and report success at once. The remaining methods build a download bean for two resource
 * types and a content image URL chosen by app mode.
 */
package com.qm.bean;

import com.qm.common.Constant;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.service.download.DownloadResouceBean;

import java.lang.ref.WeakReference;

/**
 * 相簿，写真等系列对应的数据实体
 */
public class XBResourceInfo extends XbResource {

	private static final long serialVersionUID = -7896517556866948949L;
	public final int CONTENT_IMG_NUM = 3;
	public String groupName;
	public boolean isInit = false ;
	private volatile boolean loading = false ;
	public String xuanchuan;
	private String imgUrl;
	/**
	 * Held weakly so this entry never keeps its listener alive; null means no callbacks are made.
	 */
	private WeakReference<XBResInfoListener> listenerRef = null ;
	
	public String getImgUrl(boolean big) {
		// Falls back to the thumbnail URL when imgUrl is null or empty, passing big through.
		return imgUrl != null && !"".equals(imgUrl) ? imgUrl :getThumbUrl(big);
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setListener(XBResInfoListener li){
		if(li == null)
			listenerRef = null;
		else
			listenerRef=new WeakReference<XBResInfoListener>(li);
	}

	/**
	 * 开启线程，获取xb资源的详细信息
	 * @return 已经在加载时返回false
	 */
	public synchronized boolean loading(){
		boolean ret = true;
		// Together with synchronized, this flag allows at most one queued fetch per object; a
		// second call returns false and schedules nothing.
		if(loading){
			ret = false;
		}else{
			loading = true;
			ManagerInterface.threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
					// The listener is resolved once per run; if it has been collected, every
					// callback below is silently skipped.
					XBResInfoListener mListener = null;
					if(listenerRef != null)
						mListener = listenerRef.get();
					if(mListener != null)
						mListener.startInit();
					if(isInit){
						if(mListener != null)
							mListener.initSucceed();
					}else{
						ResponseMessage rm = NewParkService.xqData(XBResourceInfo.this.getResType(), XBResourceInfo.this.getOrid(), null);
						// A null response or non-success status reports a network failure;
						// otherwise a non-OK result or a non-XbResource payload reports the server
						// message.
						if(rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS){
							Object obj = rm.getObj();
							if(rm.getResult() == ResponseMessage.RESULT_OK){
								if (null != obj && obj instanceof XbResource) {
									XbResource tt = (XbResource)obj;
									setBrief(tt.getBrief()); 			//简介
									setCollectNum(tt.getCollectNum()); // 收藏成数
									setDownNum(tt.getDownNum()); 		// 下载成数
									setDownstate(tt.getDownstate()); 	// 下载状态
									setDuration(tt.getDuration()); // 如果是视频，设置视频时长
									setGender(tt.getGender()); // 性别
									setHot(tt.getHot()); 		// 热门程度
									setLanguage(tt.getLanguage()); // 语言
									setLikeNum(tt.getLikeNum()); // 赞成数
									setMaker(tt.getMaker()); 	// 声优
									setMaxAge(tt.getMaxAge()); // 适合的最大年龄
									setMember(tt.getMember()); // 主要演员
									setMi(tt.getMi()); 		// 是否是加密资源
									setMinAge(tt.getMinAge()); //适合的最小年龄
									setMyLastCTime(tt.getMyLastCTime()); // 我创建评论的最后时间
									setMyLastDTime(tt.getMyLastDTime()); // 我点踩的最后时间
									setMyLastLTime(tt.getMyLastLTime()); //我点赞的最后时间
									setMyLastPTime(tt.getMyLastPTime()); // 我收藏的最后时间
									setName(tt.getName()); 	// name(如果是声音，则是简介)
									setOd(tt.getOd()); 		//大小（视频和音频、MB为单位）
									setOwner(tt.getOwner());
									setPlayNum(tt.getPlayNum()); // 播放成数
									setPoint(tt.getPoint()); 	// 评价
									setPrice(tt.getPrice()); 	// 价格
									setPtime(tt.getPtime()); 	// 发布时间
									setQualityThumb(tt.isQualityThumb()); //是否显示各种等级的标志,
									setRefResInfos(tt.getRefResInfos());// 推荐资源信息
									setResType(tt.getResType()); // 资源类型
									setSprice(tt.getSprice()); 	// 原价
									setSummary(tt.getSummary()); // summary如果有这个传过来，就用这个
									setTags(tt.getTags()); 	// 资源的标签
									setThumb(tt.getThumb()); 	// 显示的图片
									setThumbHeight(tt.getThumbHeight());
									setThumbWidth(tt.getThumbWidth()); // 显示小图的宽度
									setVideoPlayParams(tt.getVideoPlayParams()); // 视频播放参数
									setVideoPlayType(tt.getVideoPlayType()); // 视频播放类型
									
									// Set only after every field is copied, so later loading()
									// calls short-circuit to initSucceed.
									isInit = true;
									if(mListener != null)
										mListener.initSucceed();
								}else{
									if(mListener != null)
										mListener.initFailed("加载失败："+rm.getMessage());
								}
							}else{
								if(mListener != null)
									mListener.initFailed("加载失败："+rm.getMessage());
							}
						}else{
							if(mListener != null)
								mListener.initFailed("由于网络原因加载失败");
						}
					}
					} finally {
						// Reset in finally so that an exception from a listener callback cannot
						// leave the object stuck as loading; volatile makes the reset visible to
						// the next caller.
						loading = false;
					}
				}
			});
		}
		return ret;
	}
	
	
	public interface XBResInfoListener{
		
		public void startInit();
		public void initSucceed();
		public void initFailed(String fail);
		
	}
	
	public XBResourceInfo(int outerType) {
		super(outerType);
	}
	
	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		int type = getResType();
		String id = getOrid();
		DownloadResouceBean bean = null;
		// Only these two types yield a bean; any other type returns null, so callers must handle
		// null.
		if(type == XbResourceType.XBRESTYPE_ERGE)
		{
			bean = new DownloadResouceBean(id, groupName, this.getDownUrl(), 4);
		}else if(type == XbResourceType.XBRESTYPE_TINGTING){
			bean = new DownloadResouceBean(id, groupName, this.getDownUrl(), 3);
		}
		
		return bean;
	}
	
	public static String getBookUrlContentImg(XBResourceInfo info, int index){
		String re = "";
	    // The four listed modes build a .png path, while ORI and every other mode build the same
	    // .jpg path. For example, with orid "abc" and index 1, the first gives CDN +
	    // "/sto/detail/abc/1.png" and the second gives CDN + "xb/yl/abc-1.jpg", with no slash
	    // after the CDN prefix.
	    switch (Constant.TJ_APPMODE) {
        case ENUM_APPMODE_DEV:
        case ENUM_APPMODE_PRO:
        case ENUM_APPMODE_PRO_DEMO:
        case ENUM_APPMODE_ALI:
        	StringBuilder sb = new StringBuilder();
			sb.append(XbResource.SERVER_CDN_DEFAULT).append("/").append("sto").append("/").append("detail").append("/").append(info.getOrid()).append("/").append(index).append(".png");
			re = sb.toString();
        	break;
        case ENUM_APPMODE_ORI:
        	sb = new StringBuilder();
			sb.append(XbResource.SERVER_CDN_DEFAULT).append("xb").append("/").append("yl").append("/").append(info.getOrid()).append("-").append(index).append(".jpg");
			re = sb.toString();
        	break;
        default:
        	sb = new StringBuilder();
			sb.append(XbResource.SERVER_CDN_DEFAULT).append("xb").append("/").append("yl").append("/").append(info.getOrid()).append("-").append(index).append(".jpg");
			re = sb.toString();
        	break;
	    }
		return re;	
	}

	@Override
	public void parserData(String doResourcePage) {
		super.parserData(doResourcePage);
		// Marks the entry initialized so a later loading() call does not fetch again.
		isInit = true;
	}
	
	@Override
	public void parserList13Data(String info) {
		if(null != info){
			// Only HUATI entries use the input, taking the third comma-separated field as
			// groupName; shorter input is ignored and groupName keeps its old value.
			String[] attrs = info.split(",");
			try {
				int rt = getResType();
				if(rt==XbResourceType.XBRESTYPE_HUATI)
					groupName = attrs[2];
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}

	@Override
	public void parserQita(String data) {
		// Uses filterParserData instead of parserData, so isInit is not set here.
		super.filterParserData(data);
	}
}
