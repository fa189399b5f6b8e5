/*
 * Keeps one floating view for the whole app together with the frame that hosts it. A caller sets
 * the public container, for example to the frame returned by getContentView. addFloatingView then
 * builds the view once and attaches it to that frame, and dismiss releases the view and detaches
 * it on the main thread. The floatingView field decides whether add creates anything, and it is
 * cleared only when the posted removal runs.
 */
package com.taldalia.game.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.game.utils.DensityUtil;
import com.taldalia.game.utils.SystemUtils;

/**
 * description ：浮动布局
 */
public class FloatViewManager {


    public FrameLayout container;
    public EnFloatingView floatingView;

    /**
     * 获得activity中的view
     * @return 父容器
     */
    public static FrameLayout getContentView(Activity activity) {
        // Returns null for a null activity, and also when the window lookup throws, since that
        // exception is only printed.
        if(activity == null) return null;
        FrameLayout content = null;
        try {
            View realView = activity.getWindow().getDecorView();
            content = realView.findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private FloatViewManager() {
    }
    private volatile static FloatViewManager mInstance = null;
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static FloatViewManager getInstance() {
        if (mInstance == null) {
            synchronized (FloatViewManager.class) {
                if (mInstance == null) {
                    mInstance = new FloatViewManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * 添加悬浮图层
     */
    public final void addFloatingView(final Context context) {
        // Locking on the singleton makes the null check and the assignment a single step, so
        // concurrent calls create at most one view.
        synchronized (this) {
            if(floatingView == null) {
                // 添加悬浮图层
                floatingView = new EnFloatingView(context.getApplicationContext());
                // 默认位置：左下，距底部半个屏幕高度
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.START;

                // The left margin is the negative of DensityUtil.dip2px for 20, so the view starts
                // partly past the left edge. The bottom margin is half the screen height, e.g. 960
                // px on a 1920 px screen.
                params.setMargins(
                        -DensityUtil.dip2px(TaldaLiaSDK.getInstance().getContext(),20),
                        params.topMargin,
                        params.rightMargin,
                        (SystemUtils.getInstance().getScreenHeight(TaldaLiaSDK.getInstance().getContext()) / 2)
                );
                floatingView.setLayoutParams(params);
                // 将悬浮图层布局添加到当前内容图层
                final EnFloatingView viewInstance = floatingView;
                // With no container set, the view is still built and kept in floatingView, so
                // later calls add nothing until dismiss clears it.
                if(container != null) {
                    container.addView(viewInstance);
                    viewInstance.bringToFront(); // 处于最上层，防止被输入法之类的覆盖
                }
            }

        }
    }

    /**
     * 移除悬浮图层
     */
    private FloatViewManager removeFloatingView() {
        // Removal is posted to the main looper, so the view is detached on the UI thread whichever
        // thread calls dismiss. Until that runs, floatingView stays non-null and addFloatingView
        // will not build a new view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                EnFloatingView curView = floatingView;
                if (curView == null) {
                    return;
                }

                if (ViewCompat.isAttachedToWindow(curView) && container != null) {
                    container.removeView(curView);
                }
                floatingView = null;
            }
        });
        return this;
    }
    /**
     * 销毁悬浮图层
     */
    public final FloatViewManager dismiss() {
        EnFloatingView viewInstance = this.floatingView;
        if (viewInstance != null) {
            viewInstance.release();
            removeFloatingView();
        }
        return this;
    }


}
