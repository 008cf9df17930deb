/*
 * Serializable holder for a server reply: an int code, a datas map and a raw res string. isSuccess
 * is true only when code is 0.
 */
package com.brivanor.app.xiaoshiguang.htttp;

import java.io.Serializable;
import java.util.Map;

public class HttpResult implements Serializable{


	private static final long serialVersionUID = 1L;
	
	public int code; //0  请求成功
	
	public Map<String, Object> datas; //  data

	public String res;
	
	/**
	 * 是否请求成功
	 */
	public boolean isSuccess() {
		if (code ==0){
			return true;
		}else {
			return false;
		}
        
    }
	
}
