/*
 * Circular avatar view that fetches its image with Volley or shows a fixed resource. setAvatarUrl
 * and setAvatarByGender pick one of three things. The url "10000" gets a fixed icon, any other
 * non-empty url is loaded over the network with a default image for that gender, and an empty url
 * shows the gender default at once. loadImage cancels any load still running, asks for the small
 * image size and keeps the request in imageContainer so the next call can cancel it. Errors and
 * empty responses both fall back to the default image.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ImageUtils;

public class Avatar extends CircleImageView {
    private static final String TAG = "Avatar";

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url) {
        cancelLoad();
        if ("10000".equals(url)) {
            setImageResource(R.mipmap.ic_launcher);
        } else if (!TextUtils.isEmpty(url)) {
            // A stored gender of 2 picks the female default; any other value picks the male one.
            loadImage(url, AppSettings.getGender() == 2 ? R.mipmap.avatar_default_female : R.mipmap.avatar_default_male);
        } else {
            setImageResource(AppSettings.getGender() == 2 ? R.mipmap.avatar_default_female : R.mipmap.avatar_default_male);
        }
    }

    public void loadImage(String imageUrl, final int defaultImageRes) {
        cancelLoad();
        if (TextUtils.isEmpty(imageUrl)) {
            // Unlike setAvatarUrl, the default is decoded through the bitmap factory and set as a
            // bitmap, not as a resource.
            final Bitmap b = new ImageUtils.DefaultBitmapFactory().createBitmap(defaultImageRes);
            setImageBitmap(b);
        } else {
            imageUrl = CommonUtils.appendImageSuffix(imageUrl, CommonUtils.ImageSize.small);

            // One queue shared by all avatar views, kept by the application so the queue does not
            // hold the activity.
            ImageLoader imageLoader = new ImageLoader(GlobalApplication.getInstance().getRequestQueue(TAG), new ImageUtils.DefaultBitmapFactory());
            // Kept so that cancelLoad on the next call can stop this request before it writes an
            // old image.
            imageContainer = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Bitmap b = new ImageUtils.DefaultBitmapFactory().createBitmap(defaultImageRes);
                    setImageBitmap(b);
                }

                // Volley calls this right away with a null bitmap when the image is not cached,
                // and again once it arrives. So the default image serves as a placeholder until
                // then.
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap b = response.getBitmap();
                    if (b != null) {
                        setImageBitmap(b);
                    } else {
                        b = new ImageUtils.DefaultBitmapFactory().createBitmap(defaultImageRes);
                        setImageBitmap(b);
                    }
                }
            });
        }
    }

    private ImageLoader.ImageContainer imageContainer;

    /** A pending load for an earlier url would otherwise overwrite the image set now. */
    private void cancelLoad() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    /**
     * Works like setAvatarUrl, but the caller decides the gender and "10000" maps to a different
     * icon.
     */
    public void setAvatarByGender(String url, boolean female) {
        cancelLoad();
        if ("10000".equals(url)) {
            setImageResource(R.mipmap.ic_yoyo_xiaomi);
        } else if (!TextUtils.isEmpty(url)) {
            loadImage(url, female ? R.mipmap.avatar_default_female : R.mipmap.avatar_default_male);
        } else {
            setImageResource(female ? R.mipmap.avatar_default_female : R.mipmap.avatar_default_male);
        }
    }

    /**
     * Used for images that are not avatars, with a neutral background as the fallback.
     */
    public void setImageUrl(String url) {
        loadImage(url, R.mipmap.default_image_bg);
    }
}
