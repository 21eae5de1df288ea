/*
 * Extends EditText with a clear icon in the right compound-drawable slot, shown only while the
 * field has focus and non-empty text. init picks and sizes the icon, and the focus and text
 * callbacks re-run updateClearIcon to add or remove it. onTouchEvent empties the text when a touch
 * is released over the icon. showSoftInout focuses the field and asks for the keyboard after a
 * short delay.
 */
package com.CytaVio.wight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.CytaVio.utils.MResources;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容
 * 图标取 drawableRight，未设置时用 l_clear_icon
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Index 2 of getCompoundDrawables is the right drawable, so a drawableRight set in XML
        // takes precedence over the default resource.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(MResources.getDrawableId(context, "l_clear_icon"));
        }
        // setCompoundDrawables draws each drawable with its current bounds, so without these
        // bounds the icon would have empty bounds and not appear.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造里设置初始文字时也会走到这里，此时图标还没初始化
        if (mClearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 抬起的位置落在右侧图标范围内即清空
            boolean touchIcon = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            // The hit zone runs from the start of the right drawable and its padding to the inner
            // edge of the right padding. With width 600, paddingRight 20 and totalPaddingRight 80,
            // only x strictly between 520 and 580 counts.
            if (touchIcon) {
                // Clearing triggers onTextChanged, which hides the icon again, and returning true
                // keeps this release from reaching EditText.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 有焦点且有内容才显示清除图标
     */
    private void updateClearIcon() {
        boolean visible = hasFocus() && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    /**
     * 获取焦点并弹出软键盘
     */
    public void showSoftInout() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // 界面刚显示时窗口可能还没拿到输入焦点，稍等再弹
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(ClearEditText.this, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }
}
