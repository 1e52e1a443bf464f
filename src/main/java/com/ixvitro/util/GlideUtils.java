/*
 * Loads an image from a local path or url with Glide into the given ImageView, passing it through
 * GlideCircleTransform on the way.
 */
package com.ixvitro.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /** 圆形显示图片(本地路径或网址) */
    public static void displayCricleImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).transform(new GlideCircleTransform(context)).into(imageView);
    }
}
