/*
 * Draws its own text at x = viewWidth - step. Once startScroll is called, it moves the text 2
 * pixels left per frame by invalidating from onDraw. init must run first: until it sets paint,
 * onDraw draws nothing. init also captures the text and width at that moment, so a later setText
 * shows only after init runs again.
 */
package com.gallatec.schedule.xx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 从右向左循环滚动的公告栏
 */
public class AutoScrollTextView extends TextView {
    private Paint paint;
    private String text = "";
    private float textLength = 0f;
    private float viewWidth = 0f;
    private float step = 0f;
    private float y = 0f;
    private boolean isStarting = false;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按当前文字和屏幕宽度初始化，文字从屏幕右边进入
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        text = getText().toString();
        textLength = paint.measureText(text);
        // Before layout getWidth is 0, so the display width is used instead.
        viewWidth = getWidth() > 0 ? getWidth() : windowManager.getDefaultDisplay().getWidth();
        // The baseline is placed at the top padding plus the text size.
        y = getPaddingTop() + getTextSize();
        step = 0f;
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // TextView's own drawing is not called, so only this drawText appears.
        if (paint == null) {
            return;
        }
        // With step at 0 the text starts at x = viewWidth, just past the right edge.
        canvas.drawText(text, viewWidth - step, y, paint);
        if (!isStarting) {
            return;
        }
        step += 2f;
        // 文字完全移出左边后重新从右边进入
        if (step > viewWidth + textLength) {
            step = 0f;
        }
        invalidate();
    }
}
