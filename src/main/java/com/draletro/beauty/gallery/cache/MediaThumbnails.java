/*
 * Produces bitmaps for gallery media and answers related queries: MediaStore video thumbnail
 * paths, video size and frames, and type flags derived from file names. getThumbnail routes by
 * media type to getImageThumb, which chooses a MediaStore thumbnail kind or file decoding by
 * kindFlag, then rotates by EXIF; the video branch falls back from ThumbnailUtils to file
 * decoding. loadThumbnailByType instead decodes a screen-bounded image or a full-screen video
 * thumbnail. Screen size is read when the class loads and the thumb pixel size on first use, both
 * through GalleryContextHolder's context, which must already be set.
 */
package com.draletro.beauty.gallery.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.bitmap.GalleryBitmapUtil;
import com.draletro.beauty.gallery.util.ExifUtils;

import java.io.File;

public final class MediaThumbnails{

	static final String TAG = "MediaManager";

	/**
	 * Size in dp; getThumbSize converts it to pixels.
	 */
	static final int THUMB_SIZE = 150;
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; loadThumbnailByType returns null for larger image
	 * files.
	 */
	static final long MAX_FILE_SIZE = 20 * 1024 * 1024;		// 20M

	// 缩略图类型标志
	public static final int KIND_NONE = 0x0;
	/**
	 * Kind values sit from bit 12 up: MICRO 4096, MINI 8192, FILE 12288, which has both lower bits
	 * set, so getImageThumb compares them by equality, never by mask.
	 */
	public static final int KIND_MICRO = 0x01 << 12;
	public static final int KIND_MINI = 0x02 << 12;
	public static final int KIND_FILE = 0x03 << 12;		// file 是特殊类型的

	/**
	 * Zero means not computed yet; getThumbSize fills it.
	 */
	static int cachedThumbSize = 0;
	final static int DEFAULT_WIDTH = 960;
	final static int DEFAULT_HEIGHT = 960;

	static final int SCREEN_WIDTH;
	static final int SCREEN_HEIGHT;

	static {
		// Runs on first use of the class, so GalleryContextHolder must already hold a context.
		int[] screenSize = getScreenSize();
		// Each side is floored at 960: a 720x1280 display yields 960x1280.
		SCREEN_WIDTH = screenSize[0] > DEFAULT_WIDTH ? screenSize[0] : DEFAULT_WIDTH;
		SCREEN_HEIGHT = screenSize[1] > DEFAULT_HEIGHT ? screenSize[1] : DEFAULT_HEIGHT;
	}

	/**
	 * 获取缩略图
	 */
	public static Bitmap getThumbnail(long assistId, int type, String origFilePath, String thumbFilePath, int kindFlag) 
	{
		// With no MediaQueryService from ThreadHub the method returns null without decoding
		// anything.
		MediaQueryService workers = ThreadHub.getWorkers();
		if (workers == null)
			return null;

		Bitmap bmp = null;
		switch (type) {
		case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
			bmp = getImageThumb(origFilePath, thumbFilePath, assistId, kindFlag);
			if (bmp == null) {
				//意外情况，图片不存在了，或者大小变为0
				Logger.e(TAG, "get thumb from content resolver failed: [%s], [%s]", origFilePath, thumbFilePath);
			}
			break;
		// Type 2 takes the video path.
		case 2: // 视频
			// The thumb path is passed as the video source; if ThumbnailUtils gives nothing,
			// decoding tries origFilePath, then thumbFilePath.
			bmp = getVideoThumbnail(assistId, thumbFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bmp == null)
			{
				bmp = getImageThumb(origFilePath, thumbFilePath, assistId, KIND_FILE);
			}
			break;
		}
		return bmp;
	}

	/**
	 * 获取缩略图, type表示是image或video
	 */
	public static Bitmap loadThumbnailByType(final long assistId, final int type, final String assistInfo) 
	{
		MediaQueryService workers = ThreadHub.getWorkers();
		if (workers == null)
			return null;

		Bitmap bmp = null;
		switch (type) 
		{
		case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
			File srcFile = new File(assistInfo);
			// assistInfo is the image path here; a missing file reports length 0 and still
			// proceeds.
			if (srcFile.length() > MAX_FILE_SIZE)
				return null;

			int orientation = ExifUtils.getRotation(assistInfo);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;

			int maxW = MiscUtil.getScreenWidth();
			int maxH = MiscUtil.getScreenHeight();

			BitmapFactory.decodeFile(assistInfo, options);
			// Example: a 1080x1920 screen gives 2,073,600 pixels; a 4000x3000 photo (12,000,000)
			// exceeds it, so a sample size is computed against that pixel budget, otherwise it
			// stays 1.
			int normalSize = maxW*maxH;			// 屏幕大小
			int origSize = options.outWidth*options.outHeight;		// 原图大小

			int ratio = 1;
			if (origSize > normalSize) {
				ratio = GalleryBitmapUtil.computeInSampleSize(options, -1, normalSize);
			}
			options.inInputShareable = true;
			options.inPurgeable = true;
			// RGB_565 uses two bytes per pixel and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inSampleSize = ratio;
			bmp = BitmapFactory.decodeFile(assistInfo, options);
			// Only these three angles rotate; any other value keeps the decoded orientation.
			if (90 == orientation || 270 == orientation || 180 == orientation) {
				bmp = GalleryBitmapUtil.rotateBitmap(bmp, orientation);
			}
			break;
		case 2: // 视频
			// assistInfo is taken as the video path, at full-screen size.
			bmp = (Bitmap) getVideoThumbnail(assistId, assistInfo,
					MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			break;
		}
		return bmp;
	}

	static int getThumbSize() {
		// A result of zero or less is never cached, so it would be recomputed on each call.
		if (cachedThumbSize > 0) {
			return cachedThumbSize;
		}

		cachedThumbSize = MiscUtil.dpToPx(GalleryContextHolder.getContext(), THUMB_SIZE);
		return cachedThumbSize;
	}

	/**
	 * 获取图片缩略图, 按缩略图类型分别处理
	 */
	static Bitmap getImageThumb(String origFilePath, String thumbFilePath, long assistId, int kindFlag)
	{
		Bitmap bmp = null;
		// KIND_NONE and any unrecognised value log and return null.
		switch (kindFlag) {
		case KIND_MINI:
			bmp = getImageThumbFromResolver(origFilePath, thumbFilePath, assistId, MediaStore.Images.Thumbnails.MINI_KIND);
			break;
		case KIND_MICRO:
			bmp = getImageThumbFromResolver(origFilePath, thumbFilePath, assistId, MediaStore.Images.Thumbnails.MICRO_KIND);
			break;
		case KIND_FILE:
			bmp = getImageThumbFromFile(origFilePath, thumbFilePath, assistId);
			break;
		default:
			// 未知缩略图类型
			Logger.d(TAG, "get image thumb, unknown type %d", kindFlag);
			return bmp;
		}

		return bmp;
	}

	/***
	 * 从resolver中获取缩略图
	 */
	static Bitmap getImageThumbFromResolver(String origFilePath,
			String thumbFilePath, long assistId, int kind) {
		Bitmap bmp = null;
		long st = 0;

		// Only the path is validated; the lookup itself uses assistId as the MediaStore image id.
		if (StringUtils.isNullOrEmpty(origFilePath)) {
			Logger.e(TAG, "filePath is null or nill");
			return null;
		}
		// A query exception leaves bmp null, and rotateByExif then returns null.
		try {
			st = System.currentTimeMillis();
			// MediaStore may build a missing thumbnail during this call and block.
			bmp = queryMediaStoreThumbnail(assistId, kind);
			Logger.trace(TAG,
					"getImageThumb[%s] fromContentResolver type[%s], bitmap size[%d, %d], cost time:[%dms]",
					origFilePath, (kind == MediaStore.Images.Thumbnails.MICRO_KIND ? "MICRO_KIND"
							: "MINI_KIND"), bmp == null ? 0 : bmp.getWidth(),
							bmp == null ? 0 : bmp.getHeight(), (System.currentTimeMillis() - st));
		} catch (Exception e) {
			// unable to query resolver
			Logger.e(TAG,
					"get thumb from content resolver failed: [%s]",
					e.toString());
		}
		//这里有数据的才能拿起exif
		bmp = rotateByExif(thumbFilePath, bmp);
		return bmp;
	}

	static Bitmap getImageThumbFromFile(final String origFilePath, String filePath, long assistId)
	{
		Bitmap bmp = null;

		long st = 0;

		Logger.verbose(TAG, "current thread %s", Thread.currentThread().getName());

		if (StringUtils.isNullOrEmpty(origFilePath)) {
			Logger.e(TAG, "filePath is null or nill");
			return null;
		}

		st = System.currentTimeMillis();
		// Decodes origFilePath within a getThumbSize square first; filePath is tried only if that
		// fails.
		bmp = GalleryBitmapUtil.extractThumbnail(origFilePath, getThumbSize(), getThumbSize(), false);
		Logger.trace(TAG,
				"getImageThumb[%s]FromThumbFilePath, bmp size[%d, %d]: total time:[%dms]",
				origFilePath, bmp == null ? 0 : bmp.getWidth(), bmp == null ? 0 : bmp.getHeight(), (System.currentTimeMillis() - st));

		if (bmp == null) {
			Logger.d(TAG,
					"get bitmap from thumb failed, try to get thumb from orig image:[%s]", filePath);

			if (!StringUtils.isNullOrEmpty(filePath)) {
				st = System.currentTimeMillis();
				bmp = GalleryBitmapUtil.extractThumbnail(filePath, getThumbSize(), getThumbSize(), false);
				Logger.trace(TAG,
						"getImageThumb[%s] fromOrigFilePath[%s], bmp size[%d, %d]:total time:[%dms]", origFilePath, filePath, (bmp == null ? 0
								: bmp.getWidth()), (bmp == null ? 0 : bmp.getHeight()), (System.currentTimeMillis() - st));
			} else {
				Logger.e(TAG,
						"get bit from orig image faield:[%s]", filePath);
				bmp = null;
			}
		}
		// EXIF rotation is read from filePath, not origFilePath.
		bmp = rotateByExif(filePath, bmp);
		return bmp;
	}

	static Bitmap rotateByExif(String filePath, Bitmap bmp)
	{
		// Returns null for a null input or a null rotation result, otherwise the rotated bitmap.
		if ((null == bmp)
				) {
			return null;
		}
		Bitmap bmpNew = GalleryBitmapUtil.rotateBitmap(bmp, ExifUtils.getRotation(filePath));

		if ((null == bmpNew)
				) {
			return null;
		}
		return bmpNew;
	}

	static Bitmap queryMediaStoreThumbnail(long assistId, int kind) {
		return MediaStore.Images.Thumbnails.getThumbnail(GalleryContextHolder.getContext().getContentResolver(), assistId, kind, null);
	}

	/**
	 * 获取视频的缩略图
	 *
	 * @param videoPath
	 *            视频的路径
	 * @param kind
	 *            MediaStore.Video.Thumbnails 的缩略图类型
	 * @return Bitmap 返回获取的Bitmap
	 */
	static Bitmap getVideoThumbnail(long assistId, String videoPath, int kind) {
		// On failure with a non-empty path, a media scan broadcast asks MediaStore to index the
		// file; null is still returned.
		Bitmap b = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (b == null) {
			if (!StringUtils.isNullOrEmpty(videoPath)) {
				Logger.e(TAG, "get vedio thumb failed : [%d], call media scanner : [%s]", assistId, videoPath);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + videoPath));
				GalleryContextHolder.getContext().sendBroadcast(intent);
			}
		}
		return b;
	}

	/**
	 * 获取屏幕大小(宽度,高度)
	 */
	public static int[] getScreenSize() {
		int[] ret = new int[2];
		Display display = ((WindowManager) GalleryContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Raw display size in pixels as {width, height}.
		ret[0] = display.getWidth();
		ret[1] = display.getHeight();
		return ret;
	}

	public static String queryVideoThumbPath(Context context, long videoId) {
		// Stays empty when no thumbnail row exists or the query throws; only the first matching
		// row is read.
		String ret = "";
		ContentResolver cntResolver = context.getContentResolver();
		try {
			// 查询条件:查询过滤
			String whereClause = MediaStore.Video.Thumbnails.VIDEO_ID + "="
					+ videoId;
			// 创建握柄
			Cursor cursor = cntResolver.query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Thumbnails.DATA,
							MediaStore.Video.Thumbnails.VIDEO_ID }, whereClause,
							null, null);
			if (cursor != null && cursor.moveToFirst()) {
				ret = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Logger.e(TAG, "get video thumb error:%s", e.getMessage());
		}
		return ret;
	}

    public static String getVideoThumbPathByFile(String filePath) {
        String thumbPath = "";
        Context context = GalleryContextHolder.getContext();
        int videoId = -1;
        try {
            String[] projection = {MediaStore.Video.Media._ID};
            String selection = MediaStore.Video.Media.DATA + "=? ";
            String[] selectionArgs = {filePath};
            // Matches the _ID whose DATA equals filePath exactly; the thumb path is looked up only
            // when a row was found.
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            } else {
                videoId = -1;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "query filepath id error, filepath:%s, error:%s", filePath, e.getMessage());
        }
        if(videoId != -1){
            thumbPath = queryVideoThumbPath(context, videoId);
        }
        return thumbPath;
    }

	/**
	 * 判断文件类型标志
	 */
	public static int getFileTypeFlags(String filePath) {
		// Flag layout: bit 0 image, bit 1 mp4 video, bit 16 an isBeautyFile name, bit 17 an
		// isBeautySsFile name; a missing name or extension yields 0.
		String fileName = IOUtil.getFileNameWithoutExtension(filePath);
		String ext = IOUtil.getExtension(filePath);

		if (StringUtils.isNullOrEmpty(fileName) || StringUtils.isNullOrEmpty(ext)) {
			return 0;
		}

		int flags = 0;
		boolean imgExt = isImageExtension(ext);
		// equals is case-sensitive, so only exactly "mp4" counts as video.
		boolean vidExt = imgExt == false && ext.equals("mp4");
		boolean sspFile = imgExt && IOUtil.isBeautySsFile(fileName);
		// Example: an mp4 passing isBeautyFile gives 0x02 | 0x10000 = 0x10002; a jpg passing
		// isBeautySsFile gives 0x01 | 0x20000 = 0x20001, since bit 17 excludes bit 16.
		boolean defFile = sspFile == false && (imgExt || vidExt) && IOUtil.isBeautyFile(fileName);

		if (imgExt) {
			flags |= 0x01;
		} else if (vidExt) {
			flags |= 0x02;
		}

		if (sspFile) {
			flags |= (0x02 << 16);
		} else if (defFile) {
			flags |= (0x01 << 16);
		}

		return flags;
	}

	/**
	 * 判断文件扩展名是否图片的扩展名
	 */
	public static boolean isImageExtension(String ext) {
		if (StringUtils.isNullOrEmpty(ext)) {
			return false;
		}

		// Case-sensitive: "JPG" or "jpeg" return false.
		return (ext.equals("jpg") || ext.equals("png"));
	}

	public static String getMediaThumbPath(Context context, GalleryItems.GalleryItem galleryItem) {
		String thumbPath = "";
		int flags = getFileTypeFlags(galleryItem.getFilePath());

		// Image items return their display name directly, with no query.
		if((flags & 0x01) != 0) {
			thumbPath = galleryItem.getDisplayName();
            return thumbPath;
		}

		if ((flags & 0x02) != 0) {
			// Items with bit 16 or 17 are looked up by file path; other mp4 items by mediaId.
			if (isVideoFlags(flags)) {
				thumbPath = MediaThumbnails.getVideoThumbPathByFile(galleryItem.getFilePath());
			} else {
				thumbPath = MediaThumbnails
						.queryVideoThumbPath(context, galleryItem.mediaId);
			}
		}
		return thumbPath;
	}

	public static Point getVideoSize(String filePath) {
		// Stays (0, 0) when reading metadata throws.
		Point size = new Point();
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			String width = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String height = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			size.x = StringUtils.parseInt(width);
			size.y = StringUtils.parseInt(height);
			retriever.release();
		} catch (Exception e) {
			Logger.i(TAG, "get video info failed");
		}

		return size;
	}

	public static Bitmap getVideoFrame(String filePath, int width) {
		// Failure paths return a blank width-by-width ARGB_4444 bitmap instead of null; width must
		// be positive or createBitmap throws.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "setDataSource failed, file exist: " + (new File(filePath)).exists());
			releaseRetriever(retriever);
			return Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
		}
		// getFrameAtTime takes microseconds: 1,000 is 1 ms, and the retries below ask for the
		// frames closest to 100 ms and 200 ms.
		Bitmap frameBmp = retriever.getFrameAtTime(1 * 1000); // 提取第1毫秒
		if (frameBmp == null) {
			Logger.e(TAG, "can't extract thumb, try again");
			frameBmp = retriever.getFrameAtTime(100 * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		}
		if (frameBmp == null) {
			Logger.e(TAG, "can't extract thumb, try twice");
			frameBmp = retriever.getFrameAtTime(200 * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		}
		// Released once, after all attempts and before scaling.
		releaseRetriever(retriever);
		if (frameBmp == null) {
			Logger.e(TAG, "can't extract thumb, failed");
			return Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
		} else {
			return BitmapUtil.scaleDownWidth(frameBmp, width);
		}
	}

	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			// Release errors are logged and swallowed so the caller still returns a bitmap.
			retriever.release();
		} catch (Exception e) {
			Logger.e(TAG, "release retriever failed");
		}
	}

	public static boolean isVideoFlags(int flags) {
		// True when bit 16 or 17 is set, the name marks from getFileTypeFlags; the media bits 0
		// and 1 are ignored.
		return (flags & (0x01 << 16)) != 0
				|| (flags & (0x02 << 16)) != 0;
	}

}
