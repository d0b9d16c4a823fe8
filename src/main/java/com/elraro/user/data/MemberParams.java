/*
 * Keeps a string-keyed map of arbitrary values that can be turned into bytes and rebuilt from
 * them. Rebuilding deserializes a whole MemberParams and adopts its map; on failure it logs and
 * the map stays null.
 */
package com.elraro.user.data;

import com.skyworth.framework.skysdk.logger.SkyLogger;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MemberParams implements Serializable {
	private static final long serialVersionUID = -2267638507174371370L;
	
	private Map<String, Object> params = null;
	
	public MemberParams() {
		params = new HashMap<String, Object>();
	}
	
	public MemberParams(byte[] byteData) {
		try {  
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteData);  
            ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream);  
            MemberParams data = (MemberParams) objInputStream.readObject();  
            params = data.params;
        } catch (Exception e) {  
        	SkyLogger.e("TCUser", "MemberParams, Exception = " + e.getMessage());  
            e.printStackTrace();  
        }
	}
	
	/**
	 * Needs a non-null map, which a failed byte-array rebuild does not provide.
	 */
	public void add(String key, Object value) {
		params.put(key, value);
	}
	
	public Object get(String key) {
		if (params == null)
			return null;
		return params.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> clazz) {
		if (params == null) 
			return null;
		Object object = params.get(key);
		if (object == null)
			return null;
		// clazz is not checked, so the unchecked cast lets a mismatched value fail only where the
		// caller uses it.
		return (T) object;
	}
	
	public byte[] getBytes() {
		return ByteUtil.getBytes(this);
	}
}
