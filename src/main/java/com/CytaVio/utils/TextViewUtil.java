/*
 * Makes up to two substrings of a TextView's current text clickable, through a lazily created
 * shared instance. The text is copied into a SpannableString, and a ClickableSpan is laid over the
 * first match of each part. The view is then switched to link movement so that taps reach the
 * spans.
 */
package com.CytaVio.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * TextView 中部分文字可点击（如 "服务协议"、"隐私声明"）
 */
public class TextViewUtil {

    private static TextViewUtil mInstance;

    public static TextViewUtil getInstance() {
        if (mInstance == null) {
            synchronized (TextViewUtil.class) {
                if (mInstance == null) {
                    mInstance = new TextViewUtil();
                }
            }
        }
        return mInstance;
    }

    private TextViewUtil() {
    }

    public interface PartOnClickListener {
        void partOnClick(View view);
    }

    /**
     * 给 textView 当前文字中的 part1、part2 设置点击事件（文字中第一次出现的位置）
     */
    public void setPartOnClickListener(TextView textView, String part1, PartOnClickListener listener1,
                                       String part2, PartOnClickListener listener2) {
        if (textView == null || textView.getText() == null) {
            return;
        }
        // This works on the text already set, so set the text before calling; a later setText call
        // drops the spans.
        SpannableString spannable = new SpannableString(textView.getText());
        setSpan(spannable, part1, listener1);
        setSpan(spannable, part2, listener2);
        textView.setText(spannable);
        // Without LinkMovementMethod the spans are drawn, but taps never reach them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight that would otherwise be drawn over a tapped span.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void setSpan(SpannableString spannable, String part, final PartOnClickListener listener) {
        if (TextUtils.isEmpty(part) || listener == null) {
            return;
        }
        // Only the first occurrence is linked; for example, in "Read Terms" the part "Terms" spans
        // indexes 5 to 10.
        int start = spannable.toString().indexOf(part);
        if (start < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.partOnClick(widget);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
