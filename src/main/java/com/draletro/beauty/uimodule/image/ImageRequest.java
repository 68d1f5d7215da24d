/*
 * Carries everything GlideImageLoader needs for one load: the ImageOptions fields, the decode
 * type, the context that picks the Glide request manager, optional ready RequestOptions and an
 * optional transformation. Instances come only from ImageRequestBuilder, whose setters return the
 * builder for chaining and whose build() hands it to the private constructor, which copies each
 * field across.
 */
package com.draletro.beauty.uimodule.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequest extends ImageOptions {

    /**
     * Decode type codes matched by the switch in GlideImageLoader.buildRequest.
     */
    public static final int TYPE_BITMAP = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_DRAWABLE = 3;
    public static final int TYPE_GIF = 4;

    private int type;
    /**
     * Always an application context, so Glide.with binds these loads to the application lifecycle
     * rather than to an activity's.
     */
    private Context context;
    /**
     * When non-null, replaces all separate option fields in buildRequest.
     */
    private RequestOptions requestOptions;
    private Transformation transformation;

    private ImageRequest(ImageRequestBuilder builder) {
        placeholderId = builder.placeholderId;
        errorId = builder.errorId;
        bitmapConfig = builder.bitmapConfig;
        centerCrop = builder.centerCrop;
        noAnimate = builder.noAnimate;
        fitCenter = builder.fitCenter;
        height = builder.height;
        width = builder.width;
        context = builder.context;
        transformation = builder.transformation;
        type = builder.type;
        requestOptions = builder.requestOptions;
    }

    public int getType() {
        return type;
    }

    public Context getContext() {
        return context;
    }

    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public static class ImageRequestBuilder {
        /**
         * -1 marks that no as...() method was called; build() turns it into TYPE_DRAWABLE.
         */
        private int type = -1;
        private RequestOptions requestOptions;
        private int placeholderId;
        private int errorId;
        private Bitmap.Config bitmapConfig;
        private boolean centerCrop;
        private boolean fitCenter;
        private boolean noAnimate;
        private int width;
        private int height;
        private Context context;
        private Transformation transformation;

        public ImageRequestBuilder(Context context) {
            // Keeps only the application context, so the builder does not hold an activity; a null
            // context throws NullPointerException.
            this.context = context.getApplicationContext();
        }

        public ImageRequestBuilder setTransformation(Transformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public ImageRequestBuilder setPlaceholderId(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public ImageRequestBuilder setErrorId(int errorId) {
            this.errorId = errorId;
            return this;
        }

        public ImageRequestBuilder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public ImageRequestBuilder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public ImageRequestBuilder setNoAnimate(boolean noAnimate) {
            this.noAnimate = noAnimate;
            return this;
        }

        public ImageRequestBuilder setFitCenter(boolean fitCenter) {
            this.fitCenter = fitCenter;
            return this;
        }

        public ImageRequestBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ImageRequestBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageRequestBuilder setRequestOptions(RequestOptions requestOptions) {
            this.requestOptions = requestOptions;
            return this;
        }

        /**
         * The as...() methods overwrite one another, so the last call wins.
         */
        public ImageRequestBuilder asBitmap(){
            type = TYPE_BITMAP;
            return this;
        }

        public ImageRequestBuilder asDrawable(){
            type = TYPE_DRAWABLE;
            return this;
        }

        public ImageRequestBuilder asFile(){
            type = TYPE_FILE;
            return this;
        }

        public ImageRequestBuilder asGif(){
            type = TYPE_GIF;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new ImageRequest from the builder's
         * current fields.
         */
        public ImageRequest build(){
            if(type < 0){
                type = TYPE_DRAWABLE;
            }
            return new ImageRequest(this);
        }
    }
}
