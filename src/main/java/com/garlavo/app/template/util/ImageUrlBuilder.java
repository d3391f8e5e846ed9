/*
 * Adds h and w query parameters to image URLs, taking the sizes from dimension resources or from
 * the screen width minus side margins.
 */
package com.garlavo.app.template.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.template.R;

public class ImageUrlBuilder extends ImagePathBuilder {

    @Override
    protected String getDeviceType() {
        return "android";
    }

    public String buildListItemUrl(String url, Context context) {

        // Uses the head-line list item width and height in pixels.
        return appendSizeParams(url,
                (int) context.getResources().getDimensionPixelOffset(R.dimen.item_headLine_list_width),
                (int) context.getResources().getDimensionPixelOffset(R.dimen.item_headLine_list_height));
    }

    public String buildFullWidthUrl(String url, Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Full width is the screen width minus a margin on each side; on a 1080 px screen with a
        // 16 px margin, width = 1080 − 32 = 1048.
        int margin = (int) context.getResources().getDimensionPixelOffset(R.dimen.app_list_margin_sides);
        float widthPixels = displayMetrics.widthPixels;
        int width = (int) (widthPixels - 2 * margin);
        int height = (int) (width * 0);
        return appendSizeParams(url, width, height);
    }

    public String appendSizeParams(String urlBase, int width, int height) {

        // An empty or null URL is returned unchanged, with no parameters added.
        if (!TextUtils.isEmpty(urlBase)) {
            StringBuilder sb = new StringBuilder(urlBase);
            // Picks the separator from any existing query: img.jpg becomes img.jpg?h=90&w=160,
            // while img.jpg?v=2 becomes img.jpg?v=2&h=90&w=160.
            if (!urlBase.contains("?"))
                sb.append("?");
            else
                sb.append("&");
            sb.append("h=").append(height).append("&")
               .append("w=").append(width);
            urlBase = sb.toString();
        };
        return urlBase;
    }

}
