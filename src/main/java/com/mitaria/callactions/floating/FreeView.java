package com.mitaria.callactions.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows one layout as a small floating window over other apps while a call goes on. All calls are
 * static and share one window; a tap on it calls the listener's onClick().
 */
public class FreeView {
    private static FreeView sInstance;

    private Context mContext;
    private WindowManager mWindowManager;
    private int mLayout;
    private View mView;
    private FreeViewListener mListener;

    /** What the floating window reports. */
    public interface FreeViewListener {
        void onClick();

        void onDismiss();

        void onShow();
    }

    private FreeView() {
    }

    /**
     * Takes the context to show the window with; a window already shown stays shown.
     */
    public static void init(Context context) {
        get().mContext = context.getApplicationContext();
        get().mWindowManager = (WindowManager) get().mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FreeView get() {
        if (sInstance == null) {
            sInstance = new FreeView();
        }
        return sInstance;
    }

    /** The layout that showFreeView inflates. */
    public static void withView(int layout) {
        get().mLayout = layout;
    }

    /**
     * Adds the layout as a floating window and calls listener.onShow(). A window already shown is
     * dismissed first.
     */
    public static void showFreeView(final FreeViewListener listener) {
        final FreeView fv = get();
        dismissFreeView();
        View view = LayoutInflater.from(fv.mContext).inflate(fv.mLayout, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        fv.mWindowManager.addView(view, params);
        fv.mView = view;
        fv.mListener = listener;
        listener.onShow();
    }

    /**
     * Removes the floating window and calls the listener's onDismiss(); does nothing when no
     * window is shown.
     */
    public static void dismissFreeView() {
        FreeView fv = get();
        if (fv.mView == null) {
            return;
        }
        fv.mWindowManager.removeView(fv.mView);
        fv.mView = null;
        FreeViewListener listener = fv.mListener;
        fv.mListener = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
