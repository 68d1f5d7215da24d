/*
 * A named group of sticker images laid out four per row, with rows numbered from 1; positions past
 * the last image give a blank placeholder path or null.
 */
package com.draletro.beauty.gallery;

import com.lemon.faceu.common.storage2.EmojiInfo;

public class ImageGroup {

    String groupName;
    EmojiInfo[] images;

    static final int COLUMNS = 4;
    int imageCount;
    int itemCount;

    String getImagePath(int row, int column, boolean thumb) {
        int index = (row - 1) * COLUMNS + column;
        if (index < imageCount) {
            EmojiInfo item = images[index];
            return thumb ? item.getThumbUrl() : item.getShortUrl();
        } else {
            return "image_white_background.png";
        }
    }

    EmojiInfo getImage(int row, int column) {
        int index = (row - 1) * COLUMNS + column;
        if (index < imageCount) {
            return images[index];
        } else {
            return null;
        }
    }

    int getItemCount() {
        return itemCount;
    }

    public ImageGroup(EmojiInfo[] images, String groupName) {
        this.groupName = groupName;
        this.images = images;
        imageCount = this.images.length;
        if (imageCount % COLUMNS == 0) {
            // One item more than the image rows; 8 images give 8/4 + 1 = 3 items, 9 images give
            // 9/4 + 2 = 4.
            itemCount = imageCount / COLUMNS + 1;
        } else {
            itemCount = imageCount / COLUMNS + 2;
        }
    }

    String getGroupName() {
        return groupName;
    }
}
