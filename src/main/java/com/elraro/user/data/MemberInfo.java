/*
 * Holds one media item as strings plus an extra map, and can be rebuilt from Java-serialized
 * bytes. The byte constructor reads through an ObjectInputStream that resolves only MemberInfo,
 * HashMap and String and throws InvalidClassException for any other class. On that or any other
 * failure it logs the error and keeps the default field values. isSame treats two items as the
 * same when their uri and timestamp match.
 */
package com.elraro.user.data;

import com.skyworth.framework.skysdk.logger.Logger;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MemberInfo implements Serializable {

	private static final long serialVersionUID = -7950970555992185887L;
	
	public String type = "";
	public String uri = "";
	public String name = "";
	public String icon = "";
	public String curTime = "";
	public String totalTime = "";
	/**
	 * Defaults to the creation time in milliseconds as a decimal string, which isSame compares as
	 * text.
	 */
	public String timestamp = String.valueOf(System.currentTimeMillis());
	public Map<String, String> extra = new HashMap<String, String>();

	public MemberInfo() {
	}

	public MemberInfo(byte[] hisArr) {
		try {
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(hisArr);
			ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// This runs for every class description in the stream, so nested objects are
					// checked as well as the top-level one.
					String className = desc.getName();
					if (!MemberInfo.class.getName().equals(className) && !HashMap.class.getName().equals(className)
							&& !String.class.getName().equals(className)) {
						throw new InvalidClassException(className, "Unexpected class in MemberInfo data");
					}
					return super.resolveClass(desc);
				}
			};
			// The fields are copied one at a time from the object read, because a constructor
			// cannot replace this.
			MemberInfo info = (MemberInfo) objInputStream.readObject();
			this.curTime = info.curTime;
			this.extra = info.extra;
			this.icon = info.icon;
			this.uri = info.uri;
			this.name = info.name;
			this.timestamp = info.timestamp;
			this.totalTime = info.totalTime;
			this.type = info.type;
		} catch (Exception e) {
			Logger.e("Exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when extra has no content_providers key.
	 */
	public String getProvider() {
		return extra.get("content_providers");
	}

	public boolean isSame(MemberInfo data) {
		boolean result = false;
		// A null argument gives false; other fields take no part in the comparison.
		if (data != null) {
			if (!uri.equals(data.uri)) {
				ULog.e("TCUser-api", "isSame, uri = " + uri + ", " + data.uri);
				result = false;
			} else if (!timestamp.equals(data.timestamp)) {
				ULog.e("TCUser-api", "isSame, timestamp = " + timestamp + ", " + data.timestamp);
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "MemberInfo [type=" + type + ", uri=" + uri + ", name=" + name + ", icon=" + icon + ", curTime=" + curTime
				+ ", totalTime=" + totalTime + ", timestamp=" + timestamp + ", extra=" + SkyJSONUtil.getInstance().compile(extra)
				+ "]";
	}

}
