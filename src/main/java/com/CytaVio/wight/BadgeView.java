/*
 * Builds a small red pill-shaped TextView with white centred text. When the target's parent is a
 * FrameLayout, the constructor adds the badge to that parent right after the target, so it draws
 * on top. setBadgePosition then places it through FrameLayout gravity, which only works once the
 * constructor has given it FrameLayout params.
 */
package com.CytaVio.wight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：叠在目标控件的一角显示数字的小红点
 * 不改动目标控件的父布局（悬浮球会改 target 的 FrameLayout.LayoutParams），
 * 目标的父布局是 FrameLayout 时，角标作为它的兄弟控件加在其上层
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = dp2px(context, 3);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp2px(context, 8));
        background.setColor(Color.parseColor("#FF3B30"));
        setBackgroundDrawable(background);
        // With a null target, or a parent that is not a FrameLayout, the badge is never added to
        // any layout and stays off screen until the caller adds it.
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Index plus one puts the badge right after the target in child order, and FrameLayout
            // draws later children on top of earlier ones.
            parent.addView(this, parent.indexOfChild(target) + 1, params);
        }
        setBadgePosition(2);
    }

    /**
     * 角标位置：1 左上，2 右上，3 左下，4 右下，5 居中
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 2:
            // Any value other than 1, 3, 4 or 5 falls back to top right.
            default:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without FrameLayout params, as when the constructor did not attach the badge, the
        // requested position is ignored.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            setLayoutParams(params);
        }
    }

    /**
     * 隐藏角标
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25
        // + 0.5 = 8.75, which becomes 8 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
