package com.draletro.beauty.advertisement.recommend;

import java.io.File;

/**
 * Where the files of a recommend page are: the background (video or image) is the data's file,
 * the play button's icon is the action's label file.
 */
class RecommendHelper {

    static String getBackgroundFilePath(RecommendData data) {
        return data.getFilePath();
    }

    static boolean isBackgroundFileExist(RecommendData data) {
        String path = getBackgroundFilePath(data);
        // This is false for a null path, a missing file or a directory.
        return path != null && new File(path).isFile();
    }

    static boolean hasPlayButton(RecommendData data) {
        return data.getAction() != null;
    }

    static String getPlayButtonFilePath(RecommendData.RecommendAction action) {
        // The label string itself is used as the icon file's path.
        return action.getLabel();
    }
}
