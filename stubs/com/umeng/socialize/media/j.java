// Stands in for the Umeng social SDK's share image under its obfuscated name (media.j = UMImage).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class j extends UMImage {

    public j(Context context, String imageUrl) {
        super(context, imageUrl);
    }

    public j(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
