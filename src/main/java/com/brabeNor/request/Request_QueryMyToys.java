/*
 * Builds the request that asks the server method nfc/NFCLabelBeans.do for the toy list, with
 * search conditions switched on. The constructor prepares an inner BaseRequest that holds the
 * method name and the query parameters. Only that inner parameter map crosses a Parcel:
 * writeToParcel writes it, and CREATOR reads it back through the protected constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** 
 *查询所有玩具列表，服务器地址：nfc/NFCLabelBeans.do
*/
public class Request_QueryMyToys extends BaseRequest {

	/** 
	* isTest=false表示非测试数据
	*/ 
	private final boolean isTest = false;
	
	/**
	 * Getters, setters and parceling all go through this inner request, not through the state this
	 * class inherits.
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
	
	
	public Request_QueryMyToys(){
		baseRequest = new BaseRequest();
		baseRequest.setMethod("nfc/NFCLabelBeans.do");
		baseRequest.setNeedSearchCondition(true);
		
	}
	
	

	
	
	/**
	 * Prints each declared field name, then each declared method whose name contains "set"
	 * anywhere (case-sensitive), in the order reflection returns them.
	 */
	private void getMap(){
	    Field[] fs  = Request_QueryMyToys.class.getDeclaredFields() ;  
	    Method methods[] = Request_QueryMyToys.class.getDeclaredMethods();  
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
	
	
	
	
	protected Request_QueryMyToys(Parcel in) {
		super();
		baseRequest = new BaseRequest();
		// getClass is called on the new inner map, so a fresh BaseRequest must already hold a
		// non-null queryParams; the map read here then replaces it.
		baseRequest.queryParams=in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
	}


	

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the parameter map is written, so this must stay paired with the single readHashMap
		// in the Parcel constructor.
		dest.writeMap(baseRequest.queryParams);
	}
    
    
    
    public static final Parcelable.Creator<Request_QueryMyToys> CREATOR = new Parcelable.Creator<Request_QueryMyToys>() {
        @Override
        public Request_QueryMyToys createFromParcel(Parcel in) {
            return new Request_QueryMyToys(in);
        }

        @Override
        public Request_QueryMyToys[] newArray(int size) {
            return new Request_QueryMyToys[size];
        }
    };
}
