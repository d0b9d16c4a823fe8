/*
 * Keeps, for each Path value, one shared ordered list of reference names and renders it as a
 * comma-separated string. onStart resets the list to a single entry, onAdd appends names not
 * already present, and onRemove drops them. Each change is logged together with the resulting
 * path.
 */
package com.letv.core.utils;

import com.letv.core.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 不同功能的代表该功能的最外层引用监听。
 */
public class PathTrack {

    /**
     * 功能路线
     */
    public enum Path {

        PAY

    }

    private final String TAG = PathTrack.class.getSimpleName();

    public static PathTrack getInstance(Path path) {
        PathTrack handler = cache.get(path);
        if (handler == null) {
            // Double-checked locking on the class makes concurrent first calls for the same Path
            // share one instance.
            synchronized (PathTrack.class) {
                handler = cache.get(path);
                if (handler == null) {
                    handler = new PathTrack();
                    cache.put(path, handler);
                }
            }
        }
        return handler;
    }

    private static ConcurrentHashMap<Path, PathTrack> cache = new ConcurrentHashMap<Path, PathTrack>();

    private List<String> refs = new ArrayList<String>();

    private PathTrack() {
        super();
    }

    public String getPath() {
        StringBuilder buff = new StringBuilder();
        for (String ref : refs) {
            buff.append(ref).append(",");
        }
        // Drops the trailing comma. For example, refs A and B give "A,B", and an empty list gives
        // "".
        if (buff.length() > 0) {
            buff.deleteCharAt(buff.length() - 1);
        }
        return buff.toString();
    }

    public void onAdd(String ref) {
        if (ref != null && !refs.contains(ref)) {
            refs.add(ref);
            DebugLog.debug(TAG, "onAdd: ref = " + ref + ", path = " + getPath());
        }
    }

    public void onRemove(String ref) {
        if (ref != null && refs.contains(ref)) {
            refs.remove(ref);
            DebugLog.debug(TAG, "onRemove: ref = " + ref + ", path = " + getPath());
        }
    }

    public void onStart(String ref) {
        DebugLog.debug(TAG, "onStart: ref = " + ref);
        // Clearing first means onStart always begins a new path and discards earlier refs; a null
        // ref leaves the list empty.
        refs.clear();
        if (ref != null) {
            refs.add(ref);
        }
    }

    private static class InstanceHolder {
        static PathTrack manager = new PathTrack();
    }

}
