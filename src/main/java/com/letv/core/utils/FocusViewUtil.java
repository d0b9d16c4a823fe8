/*
 * Attaches a focus-frame view to an activity or a view group, stores per-view focus styling read
 * from XML attributes as view tags, and lets a view find the frame that serves it. Lookup walks up
 * from a view to the nearest container, which is the content root or any ancestor tagged
 * "focus_container". It then picks the last AbsFocusView among that container's direct children.
 * Animation and refresh requests reach that frame only when it reports the given view as its
 * current focus target, so a frame must be bound into the container before they have any effect.
 */
package com.letv.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.letv.core.R;
import com.letv.core.view.AbsFocusView;
import com.letv.core.view.FocusView;

public class FocusViewUtil {

    /**
     * Each FOCUS_TYPE_* value is compared with the integer read from the FocusType attribute in
     * extractFocusAttrs, so it must equal the number that attribute uses for the same type.
     */
    private static final int FOCUS_TYPE_CUSTOM = 6;

    private static final int FOCUS_TYPE_ICON = 3;

    // FocusView拥有的显示类型
    private static final int FOCUS_TYPE_NONE = 5;

    private static final int FOCUS_TYPE_NORMAL = 1;

    private static final int FOCUS_TYPE_POSTER = 0;

    private static final int FOCUS_TYPE_TAB_VIEW = 4;

    private static final int FOCUS_TYPE_TEXT = 2;

    public static AbsFocusView bindFocusView(Activity activity) {
        return bindFocusView(activity, null);
    }

    /**
     * 绑定焦点框view
     * 
     * @param focusView 这个是焦点框view
     */
    public static AbsFocusView bindFocusView(Activity activity, AbsFocusView focusView) {
        // A null activity returns null and nothing is created or attached. A supplied focusView is
        // reused; otherwise a new FocusView is built for the activity.
        if (activity == null) {
            return null;
        }
        if (focusView == null) {
            focusView = new FocusView(activity);
        }
        focusView.attachTo(activity);
        return focusView;
    }

    public static AbsFocusView bindFocusView(Context context, ViewGroup parentView) {
        return bindFocusView(context, parentView, null);
    }

    public static AbsFocusView bindFocusView(Context context, ViewGroup parentView, AbsFocusView focusView) {
        // Only the parent is checked; the context is used only to build a default FocusView when
        // none is supplied.
        if (parentView == null) {
            return null;
        }
        if (focusView == null) {
            focusView = new FocusView(context);
        }
        focusView.attachTo(parentView);
        return focusView;
    }

    /**
     * .获取焦点框属性
     * 
     * @param target 获取焦点的view
     */
    public static void extractFocusAttrs(Context context, View target, AttributeSet attrs) {
        // A missing FocusType, or a value outside 0 to 6, leaves the focus_type tag as it was. For
        // example, FocusType 6 sets TYPE_CUSTOM and also stores FocusResource, or 0 when that
        // attribute is absent.
        if (attrs != null) {
            TypedArray tta = context.obtainStyledAttributes(attrs, R.styleable.FocusView);
            if (tta.hasValue(R.styleable.FocusView_FocusType)) {
                switch (tta.getInt(R.styleable.FocusView_FocusType, -1)) {
                    case FOCUS_TYPE_POSTER:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_POSTER);
                        break;
                    case FOCUS_TYPE_NORMAL:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_NORMAL);
                        break;
                    case FOCUS_TYPE_TEXT:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_TEXT);
                        break;
                    case FOCUS_TYPE_ICON:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_ICON);
                        break;
                    case FOCUS_TYPE_TAB_VIEW:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_TAB_VIEW);
                        break;
                    case FOCUS_TYPE_NONE:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_NONE);
                        break;
                    case FOCUS_TYPE_CUSTOM:
                        target.setTag(R.id.focus_type, AbsFocusView.TYPE_CUSTOM);
                        int resId = tta.getResourceId(R.styleable.FocusView_FocusResource, 0);
                        target.setTag(R.id.focus_resource, resId);
                        break;
                }
            }
            // Recycling releases the TypedArray for reuse, so it must come after every read,
            // whether or not a type was found.
            tta.recycle();
        }
    }

    public static AbsFocusView findFocusViewOfContainer(View view) {
        if (view != null) {
            View container = view;
            // The walk starts at the view itself, so a view that is the content root or is tagged
            // "focus_container" is its own container. Reaching a parent that is not a View ends
            // the walk with no container, and the method returns null.
            while (container != null && container.getId() != android.R.id.content
                    && !"focus_container".equals(container.getTag())) {
                if (container.getParent() instanceof View) {
                    container = (View) container.getParent();
                }
                else {
                    container = null;
                }
            }
            if (container != null && container instanceof ViewGroup) {
                final ViewGroup decorView = (ViewGroup) container;
                // Children are scanned from last to first, so when several frames are present the
                // one added last, which is drawn on top, wins. Only direct children are checked.
                for (int i = decorView.getChildCount() - 1; i >= 0; i--) {
                    final View childView = decorView.getChildAt(i);
                    if (childView instanceof AbsFocusView) {
                        return (AbsFocusView) childView;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isParentAndChildRelation(View parent, View child) {
        if (parent == null || child == null) {
            return false;
        }
        // Starting from the child's parent means a view is never reported as its own parent. The
        // walk climbs every ancestor up to the root.
        ViewParent p = child.getParent();
        while (p != null) {
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    public static void monitorViewAnimation(View target) {
        if (target != null) {
            final AbsFocusView focusView = findFocusViewOfContainer(target);
            if (focusView != null && focusView.isFocusTarget(target)) {
                focusView.startAnimation();
            }
        }
    }

    public static void updateView(View view) {
        if (view != null) {
            final AbsFocusView focusView = findFocusViewOfContainer(view);
            if (focusView != null && focusView.isFocusTarget(view)) {
                focusView.refresh();
            }
        }
    }
}
