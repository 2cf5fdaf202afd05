/*
 * Loads a remote image into an ImageView through Glide and tells an optional listener whether the
 * load failed or finished.
 */
package com.velnelia.core.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.velnelia.core.R;

public class GetFile {


    /**
     * Read when Glide calls back, so it may be set after GetFile as long as it is set before the
     * result arrives; while null, nothing is reported.
     */
    private GetFileListener mOnGetFile;

    public void setOnGetFile(GetFileListener listener){
        this.mOnGetFile = listener;
    }


    public interface GetFileListener{
        public void onGetFile(String result);
    }




    /**
     * Loads url into the view with Glide and shows ic_error on failure. Reports the outcome to
     * the listener as "exception" or "ResourceReady".
     */
    public void GetFile(Context context, String url, ImageView imageView) {



        /* Glide library  */
        final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
        // Glide.with ties the request to the given context's lifecycle.
        Glide.with(context)
                .load(url)
                .error(R.mipmap.ic_error)
                .listener(new RequestListener<String, GlideDrawable>()  {


                    // 이미지 로딩에 문제가 있으면!! 기본 이미지로~~
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        if (mOnGetFile != null )  mOnGetFile.onGetFile("exception");

                        // Returning false lets Glide continue its default handling, which puts the
                        // ic_error image into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {


                        // 이미지 가져오기 완료 then View를 갱신..
                        if (mOnGetFile != null )  mOnGetFile.onGetFile("ResourceReady");

                        // Returning false lets Glide set the loaded drawable into the view target
                        // itself.
                        return false;
                    }

                })
                .into(imageViewTarget);

    }
}
