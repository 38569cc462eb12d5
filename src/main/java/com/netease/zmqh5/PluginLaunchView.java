package com.netease.zmqh5;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The launch screen shown while the game loads: an image filling the root, the same view on each
 * call, so that switchToEgret can remove it.
 */
public class PluginLaunchView extends Plugin {
    private ImageView view;

    public PluginLaunchView() {
        super("Launch");
    }

    public ImageView getGLView() {
        if (view == null) {
            view = new ImageView(activity);
            view.setImageResource(R.drawable.launch_placeholder);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return view;
    }
}
