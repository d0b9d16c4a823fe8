package com.elraro.user.data;

/**
 * Kinds of member data: play records, favorites and shares.
 */
public enum MemberType {
	RECORD, //播放记录
	COLLECT, //收藏
	SHARE,
}
