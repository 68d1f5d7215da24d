/*
 * Fragment that shows a received picture, a video, or both. onCreateView binds the picture, video
 * and progress views, and showPictureOrVideo needs those fields, so it must run after the view is
 * created. A non-null bitmap goes in the image view. A non-empty file name is parsed as a URI and
 * played, after resizeVideoView fits the video view to the screen using the bitmap's shape.
 */
package com.draletro.beauty.receive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.view.ProgressWheel;

public class ReceiveContentFragment extends Fragment {
    static final String VIDEO_FILE_PATH_KEY = "video_file_path";
    static final String PICTURE_URL_KEY = "picture_url";

    ImageView pictureView;
    VideoView videoView;
    ProgressWheel progressWheel;

    String videoFilePath;

    String videoUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_receive_content,container,false);

        pictureView = (ImageView)view.findViewById(R.id.iv_frag_receive_content_picture);
        videoView = (VideoView)view.findViewById(R.id.videoview_frag_receive_content_video);
        progressWheel = (ProgressWheel)view.findViewById(R.id.pw_showimage_lefttime);
        return view;
    }

    public void showPictureOrVideo(String fileName, Bitmap pictureBitmap)
    {
        if(pictureBitmap != null)
        {
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setImageBitmap(pictureBitmap);
        }
        else
        {
            pictureView.setVisibility(View.GONE);
        }

        if(StringUtils.isEmpty(fileName))
        {
            videoView.setVisibility(View.GONE);
        }
        else
        {
            // The video box is sized from the picture bitmap's dimensions before playback starts,
            // so it takes the picture's aspect ratio.
            resizeVideoView(pictureBitmap);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.parse(fileName));
            videoView.requestFocus();
            videoView.start();
        }
    }


    protected void resizeVideoView(Bitmap pictureBitmap)
    {
        int videoWidth = 0;
        int videoHeight = 0;

        // Both ratios are height over width, so a larger value means a taller shape.
        float sceenRatio = (float)MiscUtil.getScreenHeight()/(float)MiscUtil.getScreenWidth();
        float pictureRatio = (float)pictureBitmap.getHeight()/(float)pictureBitmap.getWidth();
        // When the screen is at least as tall in shape as the picture, width is the limit. For
        // example, a 720x960 picture (1.33) on a 1080x1920 screen (1.78) scales by 1.5 to
        // 1080x1440.
        if(sceenRatio>=pictureRatio)
        {
             float pictureVideoRatio = (float)MiscUtil.getScreenWidth()/(float)pictureBitmap.getWidth();
             videoWidth = MiscUtil.getScreenWidth();
             videoHeight = (int)(pictureBitmap.getHeight()*pictureVideoRatio);
        }
        else
        {
            // Here the picture is taller in shape, so height is the limit: a 500x1000 picture on a
            // 1080x1920 screen scales by 1.92 to 960x1920.
            float pictureVideoRatio = (float)MiscUtil.getScreenHeight()/(float)pictureBitmap.getHeight();
            videoHeight = MiscUtil.getScreenHeight();
            videoWidth = (int)(pictureBitmap.getWidth()*pictureVideoRatio);
        }

        // The cast requires the video view's layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight;
        videoView.setLayoutParams(params);
    }
}
