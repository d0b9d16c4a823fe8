/*
 * An EditText driven only by keys and input-method commands. Touches are swallowed; Back or a
 * private IME close command hands focus to the parent; Enter refocuses the field and opens the
 * soft keyboard.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class CEditText extends EditText {

	InputMethodManager imm;
	Context context;

	public CEditText(Context context) {
		super(context);
		this.context = context;
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}

	public boolean onPrivateIMECommand(String action, Bundle data) {
		// The parent must be a FrameLayout or the cast fails; returning true keeps the default
		// handler from also acting on this command.
		if (action.equals("com.lenovo.ime.closed.up")) {
			((FrameLayout) (this.getParent())).requestFocus();
			return true;
		} else {
			return super.onPrivateIMECommand(action, data);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		this.getBackground().invalidateSelf();
		boolean flag = false;
		// Back and Enter are consumed here, and every other key falls through to the default
		// EditText handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((FrameLayout) (this.getParent())).requestFocus();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			this.requestFocus();
			imm.showSoftInput(this, 0);
			flag = true;
		}
		if (flag) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Because every touch is consumed, focus and the keyboard can be reached only through keys.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
