/*
 * Queries the desktop tag manager for all desktop tags or only the enabled ones, and checks
 * whether a given tag is present in either list. Each check asks the manager again, with no
 * caching. Any Throwable from the manager is logged and treated as no tags, so the checks then
 * return false.
 */
package com.letv.core.utils;

import com.letv.core.log.DebugLog;

import letv.desktop.DesktopTagManager;

public class LetvDesktopUtil {

    private static final DebugLog mLogger = new DebugLog(LetvDesktopUtil.class.getSimpleName());

    public static String[] getAllDesktopTags() {
        String[] mDesktopTags = null;
        // Catching Throwable rather than Exception also covers errors raised by the manager call,
        // and leaves the result null.
        try {
            mDesktopTags = DesktopTagManager.getInstance().getDesktopTags();
        } catch (Throwable e) {
            mLogger.error("get mDesktopTags = " + mDesktopTags);
        }
        mLogger.debug("get mDesktopTags = " + mDesktopTags);
        return mDesktopTags;
    }

    public static String[] getEnabledDesktopTags() {
        String[] mEnabledDesktopTags = null;
        try {
            mEnabledDesktopTags = DesktopTagManager.getInstance().getEnabledDesktopTags();
        } catch (Throwable e) {
            mLogger.error("get mEnabledDesktopTags = " + mEnabledDesktopTags);
        }
        mLogger.debug("get mEnabledDesktopTags = " + mEnabledDesktopTags);
        return mEnabledDesktopTags;
    }

    public static boolean hasDesktopTag(String desktopTag) {
        if (StringUtils.equalsNull(desktopTag)) {
            return false;
        }
        String[] mDesktopTags = getAllDesktopTags();
        if (mDesktopTags == null) {
            return false;
        }
        // Entries that StringUtils.equalsNull rejects are skipped. The match is exact and
        // case-sensitive, so "Home" does not match "home".
        for (int i = 0; i < mDesktopTags.length; i++) {
            if (StringUtils.equalsNull(mDesktopTags[i])) {
                continue;
            }
            if (mDesktopTags[i].equals(desktopTag)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDesktopTagEnabled(String desktopTag) {
        if (StringUtils.equalsNull(desktopTag)) {
            return false;
        }
        String[] mEnabledDesktopTags = getEnabledDesktopTags();
        if (mEnabledDesktopTags == null) {
            return false;
        }
        for (int i = 0; i < mEnabledDesktopTags.length; i++) {
            if (StringUtils.equalsNull(mEnabledDesktopTags[i])) {
                continue;
            }
            if (mEnabledDesktopTags[i].equals(desktopTag)) {
                return true;
            }
        }
        return false;
    }
}
