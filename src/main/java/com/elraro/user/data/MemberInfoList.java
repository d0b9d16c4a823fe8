/*
 * Holds one page of collection entries with the overall total, and turns it into bytes or rebuilds
 * it from them. The byte-array constructor deserializes a whole MemberInfoList and copies its two
 * fields into the new instance. On any exception it only logs, leaving totalSize 0 and curPage
 * null.
 */
package com.elraro.user.data;

import com.skyworth.webSDK.webservice.user.Collection.CollectionDomain;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberInfoList implements Serializable {
	private static final long serialVersionUID = 5495057423494784793L;
	
	public int                 totalSize = 0;
	public List<CollectionDomain> curPage;
	
	public MemberInfoList() {
		curPage = new ArrayList<CollectionDomain>();
	}
	
	public MemberInfoList(int totalSize, List<CollectionDomain> list) {
		this.totalSize = totalSize;
		this.curPage = list;
	}
	
	public MemberInfoList(byte[] byteData) {
		try {  
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteData);  
            ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream);  
            // A stream holding another type throws ClassCastException here, which the catch below
            // turns into a log line.
            MemberInfoList infos = (MemberInfoList) objInputStream.readObject();  
            totalSize = infos.totalSize;
            curPage = infos.curPage;
        } catch (Exception e) {  
        	ULog.e("TCUser-api", "MemberInfoList, Exception = " + e.getMessage());
        }
	}
	
	public byte[] getBytes() {
		return ByteUtil.getBytes(this);
	}
	
	/**
	 * Two lists with a null curPage never match, even when both are null, and entries are compared
	 * by index, so equal entries in another order give false.
	 */
	public boolean isSame(MemberInfoList list) {
		if (list == null)
			return false;
		if (this.totalSize != list.totalSize)
			return false;
		if ((this.curPage == null) || (list.curPage == null))
			return false;
		if (this.curPage.size() != list.curPage.size())
			return false;
		for (int i = 0; i < this.curPage.size(); i ++) {
			boolean result = this.curPage.get(i).isSame(list.curPage.get(i));
			if (result == false)
				return false;
		}
		return true;
	}
}
