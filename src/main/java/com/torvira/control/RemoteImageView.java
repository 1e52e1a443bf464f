/*
 * Loads a picture from a url into this ImageView through Glide, with an optional placeholder and
 * an optional rounded-corner transform. setImageUrl builds one Glide request and hands it to a
 * target whose request is held in mRequest. Glide reads that request back when the view is loaded
 * again, so it can clear the earlier load before starting the new one.
 */
package com.torvira.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.torvira.comm.cache.CacheInterface;

/**
 * ImageView that loads its picture from a url (Glide keeps the memory and disk cache), showing
 * the default image meanwhile.
 */
public class RemoteImageView extends ImageView {

    /** Glide's request is kept here, not in the view's tag, which callers use for their own data. */
    private Request mRequest;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, int defaultResId, int quality, boolean isRound, CacheInterface cache) {
        setImageUrl(url, defaultResId, quality, isRound, 0, cache);
    }

    /** isRound: rounded corners of roundDp dp */
    public void setImageUrl(String url, int defaultResId, int quality, boolean isRound, int roundDp,
            CacheInterface cache) {
        DrawableRequestBuilder<String> request = Glide.with(getContext()).load(url);
        // An id of 0 means neither a placeholder nor an error image is set on the request.
        if (defaultResId != 0) {
            request = request.placeholder(defaultResId).error(defaultResId);
        }
        // Corners are rounded only when isRound is set and roundDp is positive, so the overload
        // without roundDp, which passes 0, never rounds. The radius is converted from dp to
        // pixels: 8 dp at density 2.0 gives 16 px.
        if (isRound && roundDp > 0) {
            request = request.transform(new RoundTransform(getContext(),
                    roundDp * getResources().getDisplayMetrics().density));
        }
        request.into(new GlideDrawableImageViewTarget(this) {
            @Override
            public void setRequest(Request request) {
                // Glide calls getRequest on the next into() for this view to find and clear the
                // previous load, so this pair must write and read the same field.
                mRequest = request;
            }

            @Override
            public Request getRequest() {
                return mRequest;
            }
        });
    }

    private static class RoundTransform extends BitmapTransformation {
        private final float radius;

        RoundTransform(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output has the source's size, not outWidth by outHeight. The CLAMP shader fills
            // the rounded rectangle with the source pixels, so only the four corners become
            // transparent.
            Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()),
                    radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed bitmaps by this id, so putting the radius in it keeps
            // results rounded at 16 px and 24 px apart in the cache.
            return "RoundTransform" + radius;
        }
    }
}
