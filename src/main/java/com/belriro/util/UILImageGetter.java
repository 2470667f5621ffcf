/*
 * Gives Html.fromHtml a placeholder drawable for each image and fills it in later. The image
 * loader fetches the bitmap, the placeholder gets a real drawable and size, and the TextView's
 * text is set again so the spans are laid out with the new bounds. Until then the placeholder has
 * empty bounds and takes no space.
 */
package com.belriro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads the pictures of an Html.fromHtml text through the image loader; each shows once loaded.
 */
public class UILImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public UILImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Returned at once. Html keeps this object in its span, so filling it in later changes
        // what the text draws.
        final PictureDrawable picture = new PictureDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                picture.drawable = new BitmapDrawable(context.getResources(), loadedImage);
                // Both the inner drawable and the wrapper get the bitmap's pixel size: the
                // wrapper's bounds give the space, and the inner drawable does the drawing.
                picture.drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                picture.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                // Setting the same text again forces a new layout, so the span picks up the new
                // size.
                textView.setText(textView.getText());
            }
        });
        return picture;
    }

    /** Stands in the text for a picture until it is loaded. */
    private static class PictureDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(android.graphics.Canvas canvas) {
            // Draws nothing before loading, or after a failed load, because drawable stays null
            // then.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
