/*
 * Builds resized image URLs through the Thumbor instance that ServiceBase.GetThumborURL returns.
 * When width and height are both non-zero, the URL is smart-cropped and either fitted inside that
 * box or cropped to fill it with middle vertical alignment. When either is zero, the image is
 * sized to the full screen instead, which requires the stored Context to be an Activity.
 */
package com.mm.societyguard.utilities;

import android.app.Activity;
import android.content.Context;

import com.mm.web_services.base.ServiceBase;
import com.squareup.pollexor.Thumbor;
import com.squareup.pollexor.ThumborUrlBuilder;

public class ImageUrlProvider extends ServiceBase {

    Thumbor thumbor;
    private Context context;

    public ImageUrlProvider(Context context){
        this.context = context;
        thumbor = GetThumborURL();
    }

    private String buildImageUrl(String url, int width, int height, boolean isFitIn)
    {
        if (!(height == 0 || width == 0))
        {
            if(isFitIn)
                return thumbor.buildImage(url).resize(width, height)
                        .fitIn()
                        .smart().toUrl();
            else
                return thumbor.buildImage(url).resize(width, height).align(ThumborUrlBuilder.VerticalAlign.MIDDLE)
                        .smart().toUrl();
        }

        return thumbor.buildImage(url).resize(ScreenSize.getInstance().getScreenWidth((Activity)context),
                ScreenSize.getInstance().getScreenHeight((Activity)context)).toUrl();
    }

    public String getImageUrl(String imageURL, int width, int height)
    {
        // Null or empty URLs return "" without building anything. This overload always crops
        // rather than fits.
        if (imageURL != null && !imageURL.equalsIgnoreCase(""))
        {
            return buildImageUrl(imageURL, width, height, false);
        }

        return "";
    }

    public String getImageUrl(String imageURL, int width, int height, boolean fitIn)
    {
        if (imageURL != null && !imageURL.equalsIgnoreCase(""))
        {

            return buildImageUrl(imageURL, width, height, fitIn);
        }

        return "";
    }
}
