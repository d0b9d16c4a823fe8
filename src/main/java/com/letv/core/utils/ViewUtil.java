package com.letv.core.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.letv.core.log.DebugLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
    
    /**
     * Generate a value suitable for use in {@link View#setId(int)}. This value will not collide
     * with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // View.generateViewId exists from API 17. Older versions use the local counter, which
        // follows the same ID range.
        return Build.VERSION.SDK_INT < 17 ? generateViewIdSelf() : View.generateViewId();
    }
    
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    private static int generateViewIdSelf() {
        // Compare-and-set retry loop. A thread that loses the race re-reads the counter and tries
        // again, so concurrent callers never get the same ID.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    /**
     * 打印某个View及它的所有父类views，有助于诊断View显示位置不正确的错误
     */
    public static void printViewAncestorsTree(String tag, View v) {
        StringBuilder sb = new StringBuilder();
        sb.append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append("\n");
        sb.append("ancestor tree of ").append(v).append("\n");
        if (v != null) {
            sb.append("width = ").append(v.getWidth()).append(", height = ").append(v.getHeight()).append("\n");
        }
        View ancestor = v;
        // Stops at the first parent that is not a View, such as the view root.
        while (ancestor != null && ancestor.getParent() instanceof View) {
            ancestor = (View)ancestor.getParent();
            sb.append("ancestor: " + ancestor).append(", width = ").append(ancestor.getWidth()).append(", height = ").append(ancestor.getHeight()).append("\n");
        }
    
        sb.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        DebugLog.log(tag, sb.toString());
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (v == null || listener == null) {
            return;
        }
        try {
            // API 16 renamed the method. Older versions only have removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            } else {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void sendToBack(View v) {
        if (v == null || v.getParent() == null) {
            return;
        }
        if (v.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int index = parent.indexOfChild(v);
            // number of children originally after v, counted before anything moves
            int remaining = parent.getChildCount() - 1 - index;
            if (index > 0) {
                // Moves each child in front of v to the end, keeping their order: [A,B,v,C,D]
                // becomes [v,C,D,A,B].
                for (int i = index; i > 0; i--) {
                    parent.bringChildToFront(parent.getChildAt(0));
                }
            }
            // Moves the children that were behind v to the end as well: [v,C,D,A,B] becomes
            // [v,A,B,C,D]. This puts v at index 0 and keeps the other children in their original
            // order.
            for (int i = remaining; i > 0; i--) {
                parent.bringChildToFront(parent.getChildAt(1));
            }
            parent.requestLayout();
            parent.invalidate();
        }
    }
    
    public static void setVisibilityGone(View v) {
        // Skips setVisibility when the state already matches, which avoids redundant layout and
        // invalidation.
        if (v != null && v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }
    
    public static void setVisibilityVisible(View v) {
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }
    
    public static void setVisibilityInVisible(View v) {
        if (v != null && v.getVisibility() != View.INVISIBLE) {
            v.setVisibility(View.INVISIBLE);
        }
    }
    
    public static void setVisiblity(View v, int visible) {
        if (v != null && v.getVisibility() != visible) {
            v.setVisibility(visible);
        }
    }
    
}
