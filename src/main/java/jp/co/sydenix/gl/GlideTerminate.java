/*
 * A Glide request listener that hides the given ProgressBar whether loading fails or succeeds.
 * Both methods return false, so Glide still handles the result itself, setting the image on
 * success and any error image on failure.
 */
package jp.co.sydenix.gl;

import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 画像の読み込みが終わったら（失敗しても）ローダーを消す
 */
public class GlideTerminate implements RequestListener<String, GlideDrawable> {
    private ProgressBar loader;

    public GlideTerminate(ProgressBar loader) {
        this.loader = loader;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        loader.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        loader.setVisibility(View.GONE);
        return false;
    }
}
