/*
 * An ImageView that asks an optional PhotoViewAttacher to update after each of its three image
 * setters, so the zoom follows the new picture. The attacher arrives after construction through
 * setPhotoViewAttacher; until then the setters act as a plain ImageView's.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The enlarged, zoomable picture. Zoom comes from the PhotoViewAttacher set on it; whenever the
 * picture changes (ImageLoader sets it later) the attacher recomputes its zoom for it.
 */
public class ExpandedImageView extends ImageView {
    /**
     * Null until setPhotoViewAttacher runs, so a picture set earlier skips the update.
     */
    private PhotoViewAttacher photoViewAttacher;

    public ExpandedImageView(Context context) {
        super(context);
    }

    public ExpandedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher photoViewAttacher) {
        this.photoViewAttacher = photoViewAttacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The new picture is set first, so update works from it and not the old one.
        super.setImageDrawable(drawable);
        if (photoViewAttacher != null) {
            photoViewAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (photoViewAttacher != null) {
            photoViewAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (photoViewAttacher != null) {
            photoViewAttacher.update();
        }
    }
}
