/*
 * Builds the request for the server method shop/myCollection.do, with search conditions off, and
 * carries one integer "type" parameter. The constructor prepares an inner BaseRequest, and setType
 * stores the value there as a string. getType parses that string back, so the value survives
 * parceling. writeToParcel writes the inner parameter map, and CREATOR restores it through the
 * protected constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** 
 * 查询商铺中所有收藏的列表，服务器地址：shop/myCollection.do
*/
public class Request_QueryShopCollectionItem extends BaseRequest {

	/** 
	* isTest=false表示非测试数据
	*/ 
	private final boolean isTest = false;
	
	private BaseRequest baseRequest=null;
	
	public BaseRequest getBaseRequest() {
		return baseRequest;
	}


	
	/**
	 * @param baseRequest
	 *            the baseRequest to set
	 */
	public void setBaseRequest(BaseRequest baseRequest) {
		// Swapping the inner request changes what later calls to getType, setType and
		// writeToParcel read and write.
		this.baseRequest = baseRequest;
	}
	
	
	public Request_QueryShopCollectionItem(){
		baseRequest = new BaseRequest();
		baseRequest.setMethod("shop/myCollection.do");
		baseRequest.setNeedSearchCondition(false);
		
	}
	
	

	
	
	private void getMap(){
	    Field[] fs  = Request_QueryShopCollectionItem.class.getDeclaredFields() ;  
	    Method methods[] = Request_QueryShopCollectionItem.class.getDeclaredMethods();  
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
	
	
	
	
	protected Request_QueryShopCollectionItem(Parcel in) {
		super();
		baseRequest = new BaseRequest();
		// The parameter map read here replaces the new inner map wholesale, so any "type" written
		// before parceling comes back too.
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
    
    
    
    public static final Parcelable.Creator<Request_QueryShopCollectionItem> CREATOR = new Parcelable.Creator<Request_QueryShopCollectionItem>() {
        @Override
        public Request_QueryShopCollectionItem createFromParcel(Parcel in) {
            return new Request_QueryShopCollectionItem(in);
        }

        @Override
        public Request_QueryShopCollectionItem[] newArray(int size) {
            return new Request_QueryShopCollectionItem[size];
        }
    };
    
    /**
     * A cached copy only; the authoritative value is the "type" string in the inner map.
     */
    private int type;
	
	public boolean hasType(){return baseRequest.hasKey("type");}
	/**
	 * 获取
	 *@return type
	*/ 
	public int getType() {
		// Unless isTest(false) reports true, the cache is refreshed from the map. If the key is
		// absent, the result is default_int. A stored "3" gives 3, and a non-numeric string makes
		// parseInt throw NumberFormatException.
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
		// The value is stored as text, for example 3 becomes "3", which is the form getType parses
		// back.
		baseRequest.queryParams.put("type",String.valueOf(type) ); 
	} 
    
}
