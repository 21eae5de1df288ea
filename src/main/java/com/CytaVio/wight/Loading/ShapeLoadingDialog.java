/*
 * Shows a dialog whose layout is inflated in onCreate and whose shape view spins in a loop while
 * the dialog is on screen. Instances come only from Builder, which carries the context and theme.
 * onStart runs after onCreate, creates the rotation animator once and restarts it on every show,
 * and onStop cancels it.
 */
package com.CytaVio.wight.Loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.CytaVio.utils.MResources;

/**
 * 加载框：一个旋转的方块加一行文字，请求进行中时显示
 * 布局 l_dialog_shape_loading，文字写在布局里，转动的是 l_dialog_shape_loading_shape
 */
public class ShapeLoadingDialog extends Dialog {

    private View mShapeView;
    private ObjectAnimator mRotateAnimator;

    private ShapeLoadingDialog(Builder builder) {
        // If setTheme was never called, mTheme is 0 and Dialog falls back to the context's default
        // dialog theme.
        super(builder.mContext, builder.mTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(MResources.getLayoutId(context, "l_dialog_shape_loading"));
        mShapeView = findViewById(MResources.getId(context, "l_dialog_shape_loading_shape"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 每次显示时从头开始转动，关闭时停止
        if (mRotateAnimator == null) {
            mRotateAnimator = ObjectAnimator.ofFloat(mShapeView, "rotation", 0f, 360f);
            // One full turn every 800 ms, linear and repeating without end, so the spin has no
            // speed-up or pause between turns.
            mRotateAnimator.setDuration(800);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        mRotateAnimator.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRotateAnimator != null) {
            // Cancelling halts the endless loop while the dialog is hidden; the next onStart
            // starts again from 0 degrees.
            mRotateAnimator.cancel();
        }
    }

    public static class Builder {
        private Context mContext;
        private int mTheme;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 对话框主题，调用方传 OkGame_Dialog_theme
         */
        public Builder setTheme(int theme) {
            this.mTheme = theme;
            return this;
        }

        public ShapeLoadingDialog build() {
            return new ShapeLoadingDialog(this);
        }
    }
}
