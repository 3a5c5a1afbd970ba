/*
 * Builds the request for the server method shop/recommendation.do, with search conditions off,
 * filtered by an integer "type" parameter. The constructor prepares an inner BaseRequest that owns
 * the method name and parameters. setType writes the type as a string into that map, and getType
 * parses it back. Parceling moves only that map: writeToParcel writes it, and CREATOR restores it
 * through the protected constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** 
 * 查询商铺中所有推荐列表，服务器地址：shop/recommendation.do
*/
public class Request_QueryShopRecommendItem extends BaseRequest {

	/** 
	* isTest=false表示非测试数据
	*/ 
	private final boolean isTest = false;
	
	/**
	 * Every accessor and the Parcel methods use this inner request. Replacing it through
	 * setBaseRequest discards any type set before the swap.
	 */
	private BaseRequest baseRequest=null;
	
	public BaseRequest getBaseRequest() {
		return baseRequest;
	}


	
	/**
	 * @param baseRequest
	 *            the baseRequest to set
	 */
	public void setBaseRequest(BaseRequest baseRequest) {
		this.baseRequest = baseRequest;
	}
	
	
	public Request_QueryShopRecommendItem(){
		baseRequest = new BaseRequest();
		baseRequest.setMethod("shop/recommendation.do");
		baseRequest.setNeedSearchCondition(false);
		
	}
	
	

	
	
	private void getMap(){
	    Field[] fs  = Request_QueryShopRecommendItem.class.getDeclaredFields() ;  
	    Method methods[] = Request_QueryShopRecommendItem.class.getDeclaredMethods();  
	    for(Field f : fs){
	        System.out.println("字段:"+f.getName()) ;  
	    }  
	    for(Method method:methods)  
	    {  
	        String m = method.getName();  
	        if(m.contains("set"))  
	        {  
	            System.out.println("方法:"+m+"()");  
	        }  
	    }  

	}
	
	
	
	
	protected Request_QueryShopRecommendItem(Parcel in) {
		super();
		baseRequest = new BaseRequest();
		// The map read here becomes the inner request's parameters, so a type set before
		// writeToParcel reads back the same afterwards.
		baseRequest.queryParams=in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
	}


	

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(baseRequest.queryParams);
	}
    
    
    
    public static final Parcelable.Creator<Request_QueryShopRecommendItem> CREATOR = new Parcelable.Creator<Request_QueryShopRecommendItem>() {
        @Override
        public Request_QueryShopRecommendItem createFromParcel(Parcel in) {
            return new Request_QueryShopRecommendItem(in);
        }

        @Override
        public Request_QueryShopRecommendItem[] newArray(int size) {
            return new Request_QueryShopRecommendItem[size];
        }
    };
    
    private int type;
	// 请求所有推荐的type值，0为报刊，1为畅听吧，2为畅享吧。
    public final int k_TYPE_BOOK = 0;	
    public final int k_TYPE_AUDIO = 1;	
    public final int k_TYPE_VIDEO = 2;	

	
	public boolean hasType(){return baseRequest.hasKey("type");}
	/**
	 * 获取
	 *@return type
	*/ 
	public int getType() {
		// Unless isTest(false) reports true, the cached field is overwritten from the map. A
		// missing key yields default_int, and a non-numeric stored value makes parseInt throw
		// NumberFormatException.
		if(!isTest(false)) type = hasType() ? (int) Integer
    			.parseInt(baseRequest.queryParams.get("type").toString()) : default_int;
		return type;
	}

	/**
	 * 设置
	 *@param type
	 */
	public void setType(int type) {
		this.type = type;
		// Stored as its decimal string, for example 2 becomes "2", matching what getType parses.
		baseRequest.queryParams.put("type",String.valueOf(type) ); 
	} 
    
}
