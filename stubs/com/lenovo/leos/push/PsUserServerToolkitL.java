/*
 * Stand-in for the Lenovo account SDK's sign-in toolkit (com.lenovo.leos.push): the ticket is the
 * tgt that the payment screens saved in the Lenovo ID provider; with none it answers an "USS-0"
 * code, never null.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class PsUserServerToolkitL {
	private static final Uri LOGINDATA = Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata");
	/** No ticket: the device is not signed in. */
	private static final String NO_TICKET = "USS-0200";

	public static String getTgtData(Context context) {
		String tgt = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(LOGINDATA, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String value = cursor.getString(cursor.getColumnIndex("tgt"));
				if (!TextUtils.isEmpty(value)) {
					tgt = value;
				}
			}
		} catch (Exception e) {
			tgt = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tgt == null ? NO_TICKET : tgt;
	}

	/** The stand-in keeps no session of its own, so signing out always succeeds (0). */
	public static int logout(Context context) {
		return 0;
	}
}
