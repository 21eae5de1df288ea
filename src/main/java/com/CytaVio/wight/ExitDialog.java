/*
 * Shows an exit confirmation dialog built from a layout looked up by name, with exit and cancel
 * buttons. Every click on either button goes to the one listener given at construction. The
 * listener tells the buttons apart by the clicked view; the dialog itself neither dismisses nor
 * exits.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.CytaVio.utils.MResources;

public class ExitDialog extends Dialog implements View.OnClickListener{
    private View mView;
    private Context mContext;
    private ExitDialoglistener mExitDialoglistener;
    TextView mExitebt;
    TextView mCancelbt;

    public ExitDialog(Context context, int theme, ExitDialoglistener exitDialogListener) {
        super(context, theme);
        mContext = context;
        mExitDialoglistener= exitDialogListener;
        mView = LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_dialog_exit", "layout"), null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        // The ids are resolved by name at runtime through MResources, so the layout must contain
        // views named dialog_exit and dialog_cancel, or the listener calls below fail.
        mExitebt = (TextView)findViewById(MResources.resourceId(mContext ,"dialog_exit" ,"id"));
        mCancelbt = (TextView)findViewById(MResources.resourceId(mContext ,"dialog_cancel" ,"id"));
        mExitebt.setOnClickListener(this);
        mCancelbt.setOnClickListener(this);
        // Sets the window type to TYPE_APPLICATION, a normal application window.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

    }
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface ExitDialoglistener {
        abstract void onClick(View view);
    }

    /**
     * Forwards every click unchanged and does not dismiss; the listener passed to the constructor
     * must be non-null.
     */
    @Override
    public void onClick(View v) {
        mExitDialoglistener.onClick(v);
    }
}
