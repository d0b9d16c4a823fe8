/*
 * A button that ignores touch input and redraws its background on every key release, so it is
 * driven by keys alone.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

public class CButton extends Button {

	public CButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CButton(Context context) {
		super(context);
	}
	
	/**
	 * Returning true consumes every touch before the button's own handling, so taps never press or
	 * click it.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
            return true;
    }
  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            return true;
    }
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Asks the background drawable to redraw before the default key-up handling runs.
		this.getBackground().invalidateSelf();
		return super.onKeyUp(keyCode, event);
	}

}
