package com.taldalia.game.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

/**
 * The float button over the game: an icon that opens the user center when clicked.
 */
public class EnFloatingView extends FrameLayout {

    private final ImageView iconView;

    public EnFloatingView(Context context) {
        super(context);
        iconView = new ImageView(context);
        // The game's icon handed to init; the SDK's own drawable when none was given.
        int iconId = SPGameSdk.GAME_SDK.getIconId();
        iconView.setImageResource(iconId != 0 ? iconId : R.drawable.sp_float_icon);
        iconView.setContentDescription(context.getString(R.string.sp_float_user_center));
        addView(iconView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = SPGameSdk.GAME_SDK.getGameActivity();
                if (activity != null) {
                    SPGameSdk.GAME_SDK.openUser(activity);
                }
            }
        });
    }

    /**
     * Stops answering clicks; called before the view is removed.
     */
    public void release() {
        setOnClickListener(null);
    }
}
