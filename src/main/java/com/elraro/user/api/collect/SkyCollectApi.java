/*
 * Client calls for a user's favorites, addressed by a type and a uri. Each call packs its
 * arguments into MemberParams, sends the bytes through execCmd under a fixed command name and
 * decodes the reply. The reply is read either as a boolean through getBoolean or as a CollectList
 * page. Calls are logged with their arguments, and the boolean ones also log their result.
 */
package com.elraro.user.api.collect;

import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.api.SkyUserApiBase;
import com.elraro.user.data.MemberParams;
import com.elraro.user.data.ULog;

public class SkyCollectApi extends SkyUserApiBase {

    public static final String TAG = "TCUser-Collect";

    public SkyCollectApi(SkyApplication.SkyCmdConnectorListener listener) {
        super(listener);
    }

    public boolean add(String type, String uri, byte[] content) {
        ULog.i(TAG, "add(), type = " + type + ", uri = " + uri);
        boolean result = false;
        MemberParams params = new MemberParams();
        params.add("type", type);
        params.add("uri", uri);
        params.add("content", content);
        // add, delete, clear and isCollected report success only through the decoded boolean. A
        // false result therefore covers a missing or empty reply as well as a false answer.
        byte[] byteResult = execCmd("com.elraro.user.collect_add", params.getBytes());
        result = getBoolean(byteResult);
        ULog.i(TAG, "add(), result = " + result);
        return result;
    }

    public boolean delete(String type, String uri) {
        ULog.i(TAG, "delete(), type = " + type + ", uri = " + uri);
        boolean result = false;
        MemberParams params = new MemberParams();
        params.add("type", type);
        params.add("uri", uri);
        byte[] byteResult = execCmd("com.elraro.user.collect_delete", params.getBytes());
        result = getBoolean(byteResult);
        ULog.i(TAG, "delete(), result = " + result);
        return result;
    }

    public boolean clear(String type) {
        ULog.i(TAG, "clear(), type = "+type);
        boolean result = false;
        MemberParams params = new MemberParams();
        params.add("type", type);
        byte[] byteResult = execCmd("com.elraro.user.collect_clear", params.getBytes());
        result = getBoolean(byteResult);
        ULog.i(TAG, "clear(), result = " + result);
        return result;
    }

    public boolean update(String type, String uri, byte[] content) {
        ULog.i(TAG, "update(), 未实现接口 ");
        return false;
    }

    public CollectList getByPage(String type, int pageIndex, int pageSize) {
        ULog.i(TAG, "getByPage(), type = "+type+", pageIndex = "+pageIndex+", pageSize = "+pageSize);
        MemberParams params = new MemberParams();
        params.add("type", type);
        params.add("pageIndex", pageIndex);
        params.add("pageSize", pageSize);
        byte[] byteResult = execCmd("com.elraro.user.collect_get", params.getBytes());
        // A null or unreadable reply still yields a CollectList, with totalSize 0 and curPage
        // null, so callers must check curPage before iterating.
        return new CollectList(byteResult);
    }

    public boolean isCollected(String type, String uri) {
        ULog.e(TAG, "isCollected(), type = " + type + ", uri = " + uri);
        boolean result = false;
        MemberParams params = new MemberParams();
        params.add("type", type);
        params.add("uri", uri);
        byte[] byteResult = execCmd("com.elraro.user.collect_sign", params.getBytes());
        result = getBoolean(byteResult);
        ULog.i(TAG, "isCollected, result = " + result);
        return result;
    }

    /**
     * An absent or empty reply counts as false without decoding; otherwise the bytes are decoded
     * as a boolean.
     */
    private boolean getBoolean(byte[] byteResult) {
        if (byteResult != null && byteResult.length > 0) {
            return SkyObjectByteSerialzie.toObject(byteResult, boolean.class);
        }
        return false;
    }
}
