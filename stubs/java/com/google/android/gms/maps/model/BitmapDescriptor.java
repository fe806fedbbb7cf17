// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: keeps the bitmap or resource id of an icon.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;
    private Drawable loaded;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The icon as a Drawable at its own size, or null if the resource can't be loaded. */
    Drawable toDrawable(Context context) {
        if (loaded == null && bitmap != null) {
            loaded = new BitmapDrawable(context.getResources(), bitmap);
        } else if (loaded == null) {
            try {
                loaded = ContextCompat.getDrawable(context, resourceId);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return loaded;
    }
}
