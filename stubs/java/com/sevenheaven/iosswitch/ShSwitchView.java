/*
 * Stand-in for ShSwitchView (com.sevenheaven.iosswitch), a UI library not served by any
 * registry: an on/off switch that toggles when tapped and reports the new state.
 */
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {
    private boolean on;
    private OnSwitchStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setOn(!on);
        if (listener != null) {
            listener.onSwitchStateChange(on);
        }
        return true;
    }

    /**
     * Colours are fixed and there is no animation. The library animates and reads its tint from
     * attributes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
