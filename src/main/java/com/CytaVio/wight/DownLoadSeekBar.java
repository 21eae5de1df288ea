/*
 * Draws a horizontal progress bar: a background bar and a filled part whose width follows the
 * progress, with an optional bubble above the fill that shows text. Colours and pixel sizes come
 * from named resources in the constructor. The full width is captured on the first draw.
 * setMaxProgressSize then chooses either a whole-pixel width per unit or a ratio mapping, and
 * setProgressSize turns a progress value into mNeedToDrawWidth and requests a redraw. The view
 * therefore has to be drawn once before the maximum is set.
 */
package com.CytaVio.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.CytaVio.utils.MResources;

public class DownLoadSeekBar extends View {
    private Context mContext;
    private Paint mPaintBg;
    private Paint mPaintProgress;
    private Paint mProgressTipPaint;
    private int mDownLoadBackground;
    private int mProgressColor;
    private float mProgressHeight;
    /**
     * Progress value that maps to the full width; it stays 0 until setMaxProgressSize gets a
     * positive value.
     */
    private int mMaxSize;
    /**
     * Pixels per progress unit, truncated; used only when the width is larger than the maximum.
     */
    private int mSingleWidth;
    /**
     * Pixel width of the filled part, recomputed by setProgressSize and read by onDraw.
     */
    private float mNeedToDrawWidth;
    /**
     * Bar width in pixels, taken once on the first onDraw; it is 0 before that.
     */
    private int mTotalWidth;
    private boolean isDrawFirst = false;
    /**
     * True when the maximum is at least the width; then a per-unit width would truncate to zero,
     * so the ratio mapping is used instead.
     */
    private boolean isDownLoadSizeLarge = false;
    /**
     * Tip geometry in pixels: triangle half-width and height, then bubble half-width and bubble
     * top.
     */
    private float mTriangleRadius = 15;
    private float mTriangleTop = 10;
    private float mSquareRadius = 35;
    private float mSquareTop = 10;
    private float mRadius;
    private boolean mIsNeedProgressTip = false;
    private String mNeedToDrawText;
    private float mTextWidth;
    private float mTextSize = 25;
    /**
     * Top edge of the bar; it is nonzero only when the constructor's tip branch runs, which leaves
     * room above the bar for the bubble.
     */
    private float mStartLeftTop;

    public DownLoadSeekBar(Context context) {
        this(context , null);
    }

    public DownLoadSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public DownLoadSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mDownLoadBackground = getColorRes(MResources.getColorId(mContext, "okgame_high_light_grey"));
        mProgressColor = getColorRes(MResources.getColorId(mContext, "okgame_theme_blue"));
        // For example, at density 2.0, 13 dp becomes (int)(26 + 0.5) = 26 px of bar height, and 5
        // dp becomes a 10 px corner radius.
        mProgressHeight = dip2px(mContext, 13);
        mRadius = dip2px(mContext, 5);
        mPaintBg = new Paint();
        mPaintBg.setColor(mDownLoadBackground);
        if(mTextSize > 0){
            mPaintBg.setTextSize(mTextSize);
        }

        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);

        mPaintProgress = new Paint();
        mPaintProgress.setColor(mProgressColor);
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setStyle(Paint.Style.FILL);

        mProgressTipPaint = new Paint();
        mProgressTipPaint.setColor(mProgressColor);
        mProgressTipPaint.setAntiAlias(true);
        mProgressTipPaint.setStyle(Paint.Style.FILL);
        if(mIsNeedProgressTip){
            // In this branch the bar moves down by its height plus 30 px, and mProgressHeight
            // becomes the bar's bottom edge rather than its thickness.
            mStartLeftTop = mProgressHeight + 30;
            mProgressHeight = mStartLeftTop + mProgressHeight;
        }
    }

    private int getColorRes(int colorId){
        return mContext.getResources().getColor(colorId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw only records the width and paints the empty background; progress set
        // before then is not drawn in this pass.
        if (!isDrawFirst) {
            mTotalWidth = mTotalWidth == 0 ? getMeasuredWidth() : mTotalWidth;
            if(mRadius > 0){
                RectF rectf = new RectF(0, mStartLeftTop, getMeasuredWidth(), mProgressHeight);
                canvas.drawRoundRect(rectf, mRadius, mRadius, mPaintBg);
            }else{
                canvas.drawRect(0, mStartLeftTop, getMeasuredWidth(), mProgressHeight, mPaintBg);
            }
            isDrawFirst = true;
        } else if(mNeedToDrawWidth > 0){
            if(mRadius > 0){
                // A fill narrower than the corner radius cannot be drawn as a rounded rectangle,
                // so only the background is shown; at or past full width a single full bar is
                // drawn instead.
                if(mNeedToDrawWidth > mRadius){
                    if(mNeedToDrawWidth >= mTotalWidth){
                        RectF rectf = new RectF(0, mStartLeftTop, mTotalWidth, mProgressHeight);
                        canvas.drawRoundRect(rectf, mRadius, mRadius, mPaintProgress);
                    }else{
                        //一直覆盖画布
                        RectF rectfCover = new RectF(0, mStartLeftTop, mTotalWidth, mProgressHeight);
                        canvas.drawRoundRect(rectfCover, mRadius, mRadius, mPaintBg);

                        RectF rectf = new RectF(0, mStartLeftTop, mNeedToDrawWidth, mProgressHeight);
                        canvas.drawRoundRect(rectf, mRadius, mRadius, mPaintProgress);
                        //画三角形和四边形
                        if(mIsNeedProgressTip && (mNeedToDrawWidth - mSquareRadius >= 0)){
                            Path path = new Path();
                            path.moveTo(mNeedToDrawWidth - mTriangleRadius, mStartLeftTop - mTriangleTop);
                            path.lineTo(mNeedToDrawWidth + mTriangleRadius, mStartLeftTop - mTriangleTop);
                            path.lineTo(mNeedToDrawWidth, mStartLeftTop);
                            path.close();
                            canvas.drawPath(path, mProgressTipPaint);

                            RectF rectFTips = new RectF(mNeedToDrawWidth - mSquareRadius, mSquareTop, mNeedToDrawWidth + mSquareRadius , mStartLeftTop - mTriangleTop);
                            canvas.drawRoundRect(rectFTips, 22, 22, mProgressTipPaint);

                            Paint.FontMetrics metric = mPaintBg.getFontMetrics();
                            // Centres the text vertically in the bubble. For example, with
                            // mStartLeftTop 56, ascent -20 and descent 5, the bubble spans 10 to
                            // 46, its middle is 28, and the baseline is 28 + 7.5 = 35.5.
                            float baseline = (mStartLeftTop - mTriangleTop - mSquareTop)/2 + mSquareTop - (metric.ascent + metric.descent) / 2;
                            // Uses the background paint, centred on the fill's end, with the width
                            // measured in setTextForProgress.
                            canvas.drawText(mNeedToDrawText ,  mNeedToDrawWidth - (mTextWidth/2), baseline, mPaintBg);

                            Log.e("DownLoadSeekBar" ,"mNeedToDrawWidth - (textWidth / 2) = "+ mNeedToDrawWidth + "   " + mTextWidth +"     "+ (mNeedToDrawWidth - mTextWidth/2));

                        }
                    }
                }else{
                    RectF rectf = new RectF(0, mStartLeftTop, mTotalWidth, mProgressHeight);
                    canvas.drawRoundRect(rectf, mRadius, mRadius, mPaintBg);
                }
            }else{
                // With square corners, the fill and the rest of the background are drawn side by
                // side.
                canvas.drawRect(0, mStartLeftTop, mNeedToDrawWidth, mProgressHeight, mPaintProgress);
                canvas.drawRect(mNeedToDrawWidth, mStartLeftTop, getMeasuredWidth(), mProgressHeight, mPaintBg);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is always mProgressHeight, whatever height the parent allows.
        setMeasuredDimension(widthMeasureSpec, (int) mProgressHeight);
    }

    /**
     * Negative progress is ignored. Progress at or past the maximum fills the full width, so while
     * mMaxSize is still 0 any progress fills the whole bar. Per-unit example: width 600 and
     * maximum 200 give 3 px per unit, so progress 50 gives 150 px.
     */
    public void setProgressSize(int progressSize){
        if(progressSize < 0 || mMaxSize < 0){
            return;
        }
       if(progressSize >= mMaxSize){
            mNeedToDrawWidth = mTotalWidth;
        }else if(mSingleWidth > 0){
            mNeedToDrawWidth =  mSingleWidth * progressSize;
        }

        // The ratio mapping overrides both branches above. For example, maximum 1,000,000 and
        // width 600 give a ratio of about 166,666.67, and progress 500,000 gives 300 px, half the
        // bar.
        if(isDownLoadSizeLarge){
            float ratio = (float) mMaxSize / (float) mTotalWidth * 100;
            Log.e("DownLoadSeekBar" ," mMaxSize = "+ mMaxSize +" ,   progressSize = "+progressSize);
            mNeedToDrawWidth =  progressSize / ratio * 100;
            Log.e("DownLoadSeekBar" ," mMaxSize / progressSize  == "+ ratio +"     ,mTotalWidth   == "+mTotalWidth);
        }
        postInvalidate();
    }

    /**
     * Turns the bubble on and caches the text width; empty or null text leaves the previous state.
     */
    public void setTextForProgress(String progress){
        if(!TextUtils.isEmpty(progress)){
            mIsNeedProgressTip = true;
            mNeedToDrawText = progress;
            mTextWidth = mPaintBg.measureText(progress);
        }
    }

    /**
     * Values of zero or less are ignored. A mapping is chosen only once mTotalWidth is known;
     * until then, progress below the maximum leaves the fill width unchanged.
     */
    public void setMaxProgressSize(int maxSize){
        if(maxSize > 0){
            mMaxSize = maxSize;
            if(mTotalWidth > 0){
                if(mTotalWidth > mMaxSize){
                    isDownLoadSizeLarge = false;
                    // For example, width 650 and maximum 200 give 3 px per unit (3.25 truncated),
                    // so progress 199 draws 597 px until the maximum is reached.
                    mSingleWidth = mTotalWidth / mMaxSize;
                }else{
                    isDownLoadSizeLarge = true;
                }
                Log.e("DownLoadSeekBar" , "mSingleWidth  ----   "+mSingleWidth);
            }
        }
    }

    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, with the same rounding.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private int getSizeForWidthAndHeight(int widthOrHeight , int measureSpec){
        int specMode =  MeasureSpec.getMode(measureSpec);
        int result = 0;
        switch (specMode) {
            default:
                break;
        }
        return result;
    }

    /**
     * Returns 0 for a null context instead of reading display metrics.
     */
    private int getScreenWidth(Context context){
        if(context == null){
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
