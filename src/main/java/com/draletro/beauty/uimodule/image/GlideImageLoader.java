/*
 * Implements ImageLoader on top of Glide. Each load turns its ImageOptions, which must be an
 * ImageRequest, into a RequestBuilder via buildRequest; that picks the decoded type and either the
 * caller's ready RequestOptions or options built from the separate fields. The source is then
 * loaded into an ImageView or into a callback target, and pause and resume calls go straight to
 * Glide's request managers.
 */
package com.draletro.beauty.uimodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    /**
     * Package-private, so outside code gets instances through ImageLoaderFactory.
     */
    GlideImageLoader(){}

    @Override
    public void loadImage(View target, String url, ImageOptions options) {
        // Targets that are not ImageViews are ignored with no error or callback. options is cast
        // to ImageRequest, so any other ImageOptions subclass throws ClassCastException, and the
        // request's context, not the view, picks the request manager.
        if(target instanceof ImageView){
            ImageView imgView = (ImageView)target;
            ImageRequest destOption = (ImageRequest)options;
            RequestManager glideRequest = Glide.with(destOption.getContext());
            buildRequest(glideRequest, destOption).load(url).into(imgView);
        }
    }

    @Override
    public void loadImage(View target, int drawableResId, ImageOptions options) {
        // Same flow as the URL overload, with a drawable resource id as the source.
        if(target instanceof ImageView){
            ImageView imgView = (ImageView)target;
            ImageRequest destOption = (ImageRequest)options;
            RequestManager glideRequest = Glide.with(destOption.getContext());
            buildRequest(glideRequest, destOption).load(drawableResId).into(imgView);
        }
    }

    @Override
    public void loadImage(View target, File file, ImageOptions options) {
        // Same flow as the URL overload, with a local file as the source.
        if(target instanceof ImageView){
            ImageView imgView = (ImageView)target;
            ImageRequest destOption = (ImageRequest)options;
            RequestManager glideRequest = Glide.with(destOption.getContext());
            buildRequest(glideRequest, destOption).load(file).into(imgView);
        }
    }

    @Override
    public <T> void loadImage(Context context, final String url, final LoadCallback<T> callback, ImageOptions options) {
        final RequestManager glideRequest = Glide.with(context);
        // The options pick the loaded type as in the other loads, so T must match it (Bitmap for
        // asBitmap()), or the caller fails when it uses the value. callback must not be null.
        buildRequest(glideRequest, (ImageRequest)options).apply(new RequestOptions().skipMemoryCache(true)).load(url).into(new SimpleTarget<T>() {
            @Override
            public void onResourceReady(T resource, Transition<? super T> transition) {
                callback.onResourceReady(url, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                callback.onLoadStarted();
            }
        });
    }

    @Override
    public <T> void loadImage(Context context, final String url, final LoadCallback<T> callback) {
        final RequestManager glideRequest = Glide.with(context);
        // Always decodes a Bitmap and casts it to T unchecked, so T must be Bitmap or a supertype;
        // this overload uses the memory cache, unlike the one with options.
        glideRequest.asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                callback.onResourceReady(url, (T) bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                callback.onLoadStarted();
            }
        });
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pauseAll(Context context) {
        // Uses the application context, so pause and resume act on Glide's application-wide
        // request manager rather than one bound to an activity or fragment.
        Glide.with(context.getApplicationContext()).pauseAllRequests();
    }

    @Override
    public void resumeAll(Context context) {
        Glide.with(context.getApplicationContext()).resumeRequestsRecursive();
    }

    private RequestBuilder buildRequest(RequestManager glideRequests, ImageRequest requestOption) {
        RequestBuilder glideRequest;

        // A builder with no as...() call was given TYPE_DRAWABLE in build(), so it lands in the
        // drawable case; any unknown value also falls back to drawable.
        switch (requestOption.getType()) {

            case ImageRequest.TYPE_BITMAP: {
                // Only bitmap loads get a cross-fade transition.
                glideRequest = glideRequests.asBitmap().transition(new BitmapTransitionOptions().crossFade());
                break;
            }

            case ImageRequest.TYPE_FILE: {
                glideRequest = glideRequests.asFile();
                break;
            }

            case ImageRequest.TYPE_DRAWABLE: {
                glideRequest = glideRequests.asDrawable();
                break;
            }

            case ImageRequest.TYPE_GIF: {
                glideRequest = glideRequests.asGif();
                break;
            }

            default:{
                glideRequest = glideRequests.asDrawable();
            }
        }

        RequestOptions options;
        // When the caller supplied RequestOptions they are used as given, and every field read
        // below (scaling, placeholder, size, transformation, disk cache) is ignored.
        if(requestOption.getRequestOptions() == null){
            options = new RequestOptions();
            if(requestOption.isCenterCrop()){
                options = options.centerCrop();
            }

            if(requestOption.isFitCenter()) {
                options = options.centerInside();
            }

            if(requestOption.noAnimate){
                options = options.dontAnimate();
            }

            // Zero means unset, so resource id 0 is never passed as placeholder or error image.
            if(requestOption.getPlaceholderId() != 0){
                options = options.placeholder(requestOption.getPlaceholderId());
            }

            if(requestOption.getErrorId() != 0){
                options = options.error(requestOption.getErrorId());
            }
            // Both sizes must be positive: for example 300 by 0 skips the override and Glide sizes
            // the image from the target.
            if(requestOption.getWidth() > 0 && requestOption.getHeight() > 0){
                options = options.override(requestOption.getWidth(), requestOption.getHeight());
            }

            if(requestOption.getTransformation() != null){
                options = options.transform(requestOption.getTransformation());
            }
            // Set only on this path, so caller-supplied RequestOptions keep their own disk cache
            // strategy.
            options = options.diskCacheStrategy(DiskCacheStrategy.ALL);

        }else {
            options = requestOption.getRequestOptions();
        }
        return glideRequest.apply(options);
    }

}
