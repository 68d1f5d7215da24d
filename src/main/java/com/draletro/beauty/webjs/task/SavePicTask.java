/*
 * Saves a picture requested by a web page as a JPEG in the directory from
 * IOUtil.getSavePath(false), naming the file from MiscUtil.md5 of the fileName param. loadParams
 * must run before execute. execute reports success at once if that file already exists, loads
 * strings starting with "http" through Glide, and hands any other string to SaveAsyncTask for
 * decoding off the main thread. Every path ends in end(), which notifies the callback, sends a
 * stats event on success and, unless cancelled, posts a toast on the main thread. cancel detaches
 * SaveAsyncTask so its result no longer reaches end.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.io.File;

import org.json.JSONObject;

public class SavePicTask extends WebJsTask {

    private static final String TAG = "SavePicTask";
    static class SaveParams {
        String fileName;
    }

    private static final String SAVE_EVENT = "save_h5_picture";

    /**
     * Null until loadParams runs, and reset to null when parsing fails, which makes execute report
     * failure.
     */
    private SaveParams params;
    /**
     * Set only by cancel and read only in end, where it suppresses the toast but not the callback.
     */
    private boolean cancelled = false;
    /**
     * Assigned only on the non-http path, so cancel has nothing to detach for a Glide load.
     */
    private SaveAsyncTask saveTask;

    public SavePicTask(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override public void execute() {
        // A missing or unparsed fileName fails the task before any path or file work.
        if (params == null || StringUtils.isEmpty(params.fileName)) {
            if (callback != null) {
                callback.onTaskDone(false, SavePicTask.this);
            }
            return;
        }

        // The same fileName always maps to the same path, so a picture saved earlier is reported
        // as success without loading it again.
        String md5 = MiscUtil.md5(params.fileName);
        final String savePath = getSavePath(md5);
        File f = new File(savePath);
        if (f.exists()) {
            end(true);
        } else if (params.fileName.startsWith("http")){
            Glide.with(activity).asBitmap().load(params.fileName).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The media store scan runs only after a successful write.
                    boolean success = BitmapUtil.saveBitmapAs(resource, new File(savePath), Bitmap.CompressFormat.JPEG);
                    if (success) {
                        IOUtil.scanFileToMediaStore(AppCore.getInstance().getContext(), savePath);
                    }

                    end(success);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    end(false);
                }

                @Override
                public void onStart() {
                }
            });
        } else {
            saveTask = new SaveAsyncTask(SavePicTask.this);
            // getSavePath is called again with the same md5, giving the same path as savePath.
            saveTask.execute(params.fileName, getSavePath(md5));
        }
    }

    /**
     * getString throws on a missing "fileName" key, so such JSON leaves params null rather than
     * holding an empty name.
     */
    @Override public void loadParams(String json) {
        params = new SaveParams();
        try {
            JSONObject j = new JSONObject(json);
            params.fileName = j.getString("fileName");
        } catch (Exception e) {
            Logger.error(TAG, "parse SaveParams exception", e);
            params = null;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * For example, an md5 of "abc" with directory D gives "D/abc.jpg"; ensureDir runs on every
     * call.
     */
    private String getSavePath(String fileName) {
        String dirPath =IOUtil.getSavePath(false);
        StringUtils.ensureDir(dirPath);
        return dirPath + "/" + fileName + ".jpg";
    }

    /**
     * The callback fires even after cancel; only the toast is skipped.
     */
    private void end(final boolean success) {
        if (callback != null) {
            callback.onTaskDone(success, SavePicTask.this);
        }
        if (success) {
            StatsReporter.discardEvent(SAVE_EVENT, ReportChannel.TOUTIAO);
        }
        if (cancelled) {
            return;
        }

        /*
        If we are not on UI thread, we show saved info in UI thread.
         */
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The posted Runnable may run after the activity has finished, so it is checked
                // again here.
                if (activity != null && !activity.isFinishing()) {
                    String msg;
                    if (success) {
                        msg = activity.getString(R.string.str_save_file_success);
                    } else {
                        msg = activity.getString(R.string.str_save_failed);
                    }

                    Toast toast = CustomToast.makeText(activity, msg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    @Override public boolean isSameTask(WebJsTask other) {
        return other instanceof SavePicTask && params.fileName.equals(
                ((SavePicTask) other).params.fileName);
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (saveTask != null) {
            saveTask.finish();
        }
    }

    /**
     * Being a static nested class, its only link back to SavePicTask is owner, which finish
     * clears.
     */
    private static class SaveAsyncTask extends AsyncTask<String, Void, Boolean> {
        private SavePicTask owner;

        SaveAsyncTask(SavePicTask task) {
            this.owner = task;
        }

        @Override protected void onPreExecute() {
        }

        /**
         * params[0] is the fileName string and params[1] the target JPEG path.
         */
        @Override protected Boolean doInBackground(String... params) {
            String imageBase64 = params[0];
            String imagePath = params[1];

            Bitmap bitmap = BitmapUtil.decodeBase64(imageBase64);
            boolean success = BitmapUtil.saveBitmapAs(bitmap, new File(imagePath),
                    Bitmap.CompressFormat.JPEG);
            if (success) {
                IOUtil.scanFileToMediaStore(AppCore.getInstance().getContext(), imagePath);
            }
            return success;
        }

        /**
         * Runs on the main thread; once finish has nulled owner the result is dropped and end is
         * never called.
         */
        @Override protected void onPostExecute(Boolean success) {
            if (owner != null) {
                owner.end(success);
            }
        }

        public void finish() {
            this.owner = null;
        }
    }
}
