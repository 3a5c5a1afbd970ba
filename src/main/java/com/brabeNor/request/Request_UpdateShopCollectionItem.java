/*
 * Builds the request for the server method shop/collection.do, with search conditions off, which
 * adds or removes collection entries. It carries three parameters in an inner BaseRequest: an
 * integer "type", an integer "mode" and an "idList". Each setter writes its value into the inner
 * map as a string, and each getter reads it back from there. Parceling moves only that map:
 * writeToParcel writes it, and CREATOR restores it through the protected constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** 
 * 向商铺中添加、移除一个收藏，服务器地址：shop/collection.do
*/
public class Request_UpdateShopCollectionItem extends BaseRequest {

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
		this.baseRequest = baseRequest;
	}
	
	
	public Request_UpdateShopCollectionItem(){
		baseRequest = new BaseRequest();
		baseRequest.setMethod("shop/collection.do");
		baseRequest.setNeedSearchCondition(false);
		
	}
	
	

	
	
	private void getMap(){
	    Field[] fs  = Request_UpdateShopCollectionItem.class.getDeclaredFields() ;  
	    Method methods[] = Request_UpdateShopCollectionItem.class.getDeclaredMethods();  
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
	
	
	
	
	protected Request_UpdateShopCollectionItem(Parcel in) {
		super();
		baseRequest = new BaseRequest();
		// The map read here replaces the new inner map, so type, mode and idList set before
		// parceling all come back.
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
    
    
    
    public static final Parcelable.Creator<Request_UpdateShopCollectionItem> CREATOR = new Parcelable.Creator<Request_UpdateShopCollectionItem>() {
        @Override
        public Request_UpdateShopCollectionItem createFromParcel(Parcel in) {
            return new Request_UpdateShopCollectionItem(in);
        }

        @Override
        public Request_UpdateShopCollectionItem[] newArray(int size) {
            return new Request_UpdateShopCollectionItem[size];
        }
    };
    
    /**
     * A cached copy only; getType overwrites it from the "type" entry in the map.
     */
    private int type;
	// type值，0为报刊，1为畅听吧，2为畅享吧。
    public final int k_type_book = 0;	
    public final int k_type_audio = 1;	
    public final int k_type_video = 2;	

	
	public boolean hasType(){return baseRequest.hasKey("type");}
	/**
	 * 获取
	 *@return type
	*/ 
	public int getType() {
		// Unless isTest(false) reports true, the value is parsed from the stored string. A missing
		// key yields default_int, and non-numeric text makes parseInt throw NumberFormatException.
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
		baseRequest.queryParams.put("type",String.valueOf(type) ); 
	} 
    
    private int mode;
    // 0代表删除，1为添加
    public final int k_mode_delete = 0;	
    public final int k_mode_add = 1;	
	public boolean hasMode(){return baseRequest.hasKey("mode");}
	/**
	 * 获取
	 *@return mode
	*/ 
	public int getMode() {
		// Same scheme as getType, using the "mode" key, for example a stored "0" gives 0.
		if(!isTest(false)) mode = hasMode() ? (int) Integer
    			.parseInt(baseRequest.queryParams.get("mode").toString()) : default_int;
		return mode;
	}

	/**
	 * 设置
	 *@param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
		baseRequest.queryParams.put("mode",String.valueOf(mode) ); 
	} 
    
    private List<String> idList;
	
	public boolean hasIdList(){return baseRequest.hasKey("idList");}
	/**
	 * 获取
	 *@return idList
	*/ 
	public List<String> getIdList() {
		// The stored value is one string, so the result is a one-element list. After
		// setIdList(["a","b"]) the map holds "[a, b]", and this returns ["[a, b]"], not the two
		// ids. The result is null when the key is absent.
		if(!isTest(false)) idList = hasIdList() ? Arrays.asList(baseRequest.queryParams.get("idList").toString()) : null;
		return idList;
	}

	/**
	 * 设置
	 *@param idList
	 */
	public void setIdList(List<String> idList) {
		this.idList = idList;
		// String.valueOf turns the list into its printed form, for example "[a, b]", and a null
		// list into "null".
		baseRequest.queryParams.put("idList",String.valueOf(idList) ); 
	} 
    
}
