package com.draletro.beauty.uimodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.ag;
import android.view.View;
import android.widget.ImageView;

import com.b.a.d_2;
import com.b.a.d.b.i;
import com.b.a.d.d.a.h;
import com.b.a.h.g;
import com.b.a.h.a.m;
import com.b.a.h.b.f_2;
import com.b.a.n;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    /**
     * Package-private, so other packages must go through ImageLoaderFactory.
     */
    GlideImageLoader(){}

    @Override
    public void loadImage(View target, String url, ImageOptions options) {
        // Targets that are not ImageView are ignored without any callback or error.
        if(target instanceof ImageView){
            ImageView imgView = (ImageView)target;
            // options must be an ImageRequest, otherwise this throws ClassCastException. Its
            // context is the application context stored by the builder.
            ImageRequest destOption = (ImageRequest)options;
            n glideRequest = d_2.be(destOption.getContext());
            buildRequest(glideRequest, destOption).bN(url).i(imgView);
        }
    }

    @Override
    public void loadImage(View target, int drawableResId, ImageOptions options) {
        if(target instanceof ImageView){
            ImageView imgView = (ImageView)target;
            ImageRequest destOption = (ImageRequest)options;
            n glideRequest = d_2.be(destOption.getContext());
            buildRequest(glideRequest, destOption).c(drawableResId).i(imgView);
        }
    }

    @Override
    public void loadImage(View target, File file, ImageOptions options) {
        if(target instanceof ImageView){
            ImageView imgView = (ImageView)target;
            ImageRequest destOption = (ImageRequest)options;
            n glideRequest = d_2.be(destOption.getContext());
            buildRequest(glideRequest, destOption).q(file).i(imgView);
        }
    }

    @Override
    public <T> void loadImage(Context context, final String url, final LoadCallback<T> callback, ImageOptions options) {
        final n glideRequest = d_2.be(context);
        glideRequest.An().a(new h().DF()).b(new g().co(true)).bN(url).b(new m<Bitmap>() {
            @Override
            public void a(Bitmap bitmap, f_2<? super Bitmap> transition) {
                // Unchecked cast: T must be Bitmap or a supertype of it, or the caller fails when
                // it uses the value. callback must not be null.
                callback.onResourceReady(url, (T) bitmap);
            }

            @Override
            public void K(@ag Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            @Override
            public void onStart() {
                callback.onLoadStarted();
            }
        });
    }

    @Override
    public <T> void loadImage(Context context, final String url, final LoadCallback<T> callback) {
        final n glideRequest = d_2.be(context);
        glideRequest.An().bN(url).b(new m<Bitmap>() {
            @Override
            public void a(Bitmap bitmap, f_2<? super Bitmap> transition) {
                callback.onResourceReady(url, (T) bitmap);
            }

            @Override
            public void K(@ag Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            @Override
            public void onStart() {
                callback.onLoadStarted();
            }
        });
    }

    @Override
    public void pauseRequests(Context context) {
        d_2.ba(context).zT();
    }

    @Override
    public void resumeRequests(Context context) {
        d_2.ba(context).zU();
    }

    @Override
    public void pauseAll(Context context) {
        // Uses the application context whatever context is passed in.
        d_2.be(context.getApplicationContext()).Ai();
    }

    @Override
    public void resumeAll(Context context) {
        d_2.be(context.getApplicationContext()).Al();
    }

    private com.b.a.m buildRequest(n glideRequests, ImageRequest requestOption) {
        com.b.a.m glideRequest;

        // The default branch matches TYPE_DRAWABLE; build() never leaves the type at -1.
        switch (requestOption.getType()) {

            case ImageRequest.TYPE_BITMAP: {
                glideRequest = glideRequests.An().a(new h().DF());
                break;
            }

            case ImageRequest.TYPE_FILE: {
                glideRequest = glideRequests.Ar();
                break;
            }

            case ImageRequest.TYPE_DRAWABLE: {
                glideRequest = glideRequests.Ap();
                break;
            }

            case ImageRequest.TYPE_GIF: {
                glideRequest = glideRequests.Ao();
                break;
            }

            default:{
                glideRequest = glideRequests.Ap();
            }
        }

        g options;
        // Explicit request options replace every field-based setting below: crop, placeholder,
        // error, size and transformation are all ignored.
        if(requestOption.getRequestOptions() == null){
            options = new g();
            if(requestOption.isCenterCrop()){
                options = options.EZ();
            }

            if(requestOption.isFitCenter()) {
                options = options.Fd();
            }

            if(requestOption.noAnimate){
                options = options.Fb();
            }

            if(requestOption.getPlaceholderId() != 0){
                options = options.ii(requestOption.getPlaceholderId());
            }

            if(requestOption.getErrorId() != 0){
                options = options.ik(requestOption.getErrorId());
            }
            // Example: width 200 with height 0 skips resizing completely.
            if(requestOption.getWidth() > 0 && requestOption.getHeight() > 0){
                options = options.bJ(requestOption.getWidth(), requestOption.getHeight());
            }

            if(requestOption.getTransformation() != null){
                options = options.b(requestOption.getTransformation());
            }
            // Applied last, and only when the options are built from the fields.
            options = options.b(i.boa);

        }else {
            options = requestOption.getRequestOptions();
        }
        return glideRequest.b(options);
    }

}
