/*
 * A FrameLayout that swallows all touch input and repaints itself on key release.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CFrameLayout extends FrameLayout {

	public CFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CFrameLayout(Context context) {
		super(context);
	}
	
	/**
	 * Returning true without calling super keeps touch events from ever reaching child views, so
	 * children respond to keys only.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
            return true;
    }
  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            return true;
    }
	
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Invalidates the whole layout so its drawn state refreshes before the default key-up
        // handling.
        this.invalidate();
        return super.onKeyUp(keyCode, event);
    }

}
