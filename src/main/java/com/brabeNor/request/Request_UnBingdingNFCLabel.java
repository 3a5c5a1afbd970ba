/*
 * Builds the request for the server method nfc/unBingdingNFCLabel.do, with search conditions off,
 * carrying one string parameter keyed "NFCID". The constructor prepares an inner BaseRequest that
 * owns the method name and parameters. setnFCID writes the id into that map, and getnFCID reads it
 * back. Parceling moves only that map: writeToParcel writes it, and CREATOR restores it through
 * the protected constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** 
 * 解绑玩具,服务器地址：nfc/unBingdingNFCLabel.do
*/
public class Request_UnBingdingNFCLabel extends BaseRequest {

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
	
	
	public Request_UnBingdingNFCLabel(){
		baseRequest = new BaseRequest();
		baseRequest.setMethod("nfc/unBingdingNFCLabel.do");
		baseRequest.setNeedSearchCondition(false);
		
	}
	
	

	
	
	private void getMap(){
	    Field[] fs  = Request_UnBingdingNFCLabel.class.getDeclaredFields() ;  
	    Method methods[] = Request_UnBingdingNFCLabel.class.getDeclaredMethods();  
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
	
	
	
	
	protected Request_UnBingdingNFCLabel(Parcel in) {
		super();
		baseRequest = new BaseRequest();
		// The parameter map read here replaces the new inner map, so an NFCID set before
		// writeToParcel is present again afterwards.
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
    
    
    
    public static final Parcelable.Creator<Request_UnBingdingNFCLabel> CREATOR = new Parcelable.Creator<Request_UnBingdingNFCLabel>() {
        @Override
        public Request_UnBingdingNFCLabel createFromParcel(Parcel in) {
            return new Request_UnBingdingNFCLabel(in);
        }

        @Override
        public Request_UnBingdingNFCLabel[] newArray(int size) {
            return new Request_UnBingdingNFCLabel[size];
        }
    };
    
    private String nFCID;
	
	/**
	 * The key is the upper-case "NFCID", while the field and the accessors use the spelling nFCID.
	 */
	public boolean hasNFCID(){return baseRequest.hasKey("NFCID");}
	/**
	 * 获取
	 *@return nFCID
	*/ 
	public String getnFCID() {
		// Unless isTest(false) reports true, the field is refreshed from the map. The stored
		// string is returned as is, and an empty string is returned when the key is absent.
		if(!isTest(false)) nFCID = hasNFCID() ? 
    			baseRequest.queryParams.get("NFCID") : "";
		return nFCID;
	}

	/**
	 * 设置
	 *@param nFCID
	 */
	public void setnFCID(String nFCID) {
		this.nFCID = nFCID;
		// Unlike the integer parameters in sibling requests, the id goes into the map unchanged,
		// with no string conversion.
		baseRequest.queryParams.put("NFCID",nFCID); 
	} 
    
}
