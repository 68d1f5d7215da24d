/*
 * Carries a splash ad's play button (its image, size, position and target) between Android
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is what the platform calls to rebuild an instance.
 */
package com.lemon.faceu.common.module.splash.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The play button of a splash ad and what it opens: type 0 an effect, 1 a story, 10 a deep link.
 */
public class AdPlayInfo implements Parcelable {
    public int type;
    public String deepLinkUrl;
    public String trackId;
    public String imagePath;
    public int width;
    public int height;
    /**
     * Starts non-null because both parcel methods read and write its three fields directly without
     * a null check.
     */
    public LocatePoint locatePoint = new LocatePoint();

    public AdPlayInfo() {
    }

    /** Playable when it has an image to show. */
    public boolean isPlayable() {
        return imagePath != null && !imagePath.isEmpty();
    }

    /**
     * Must match writeToParcel in order and type, one read per write. The LocatePoint is flattened
     * into two doubles and an int rather than written as a Serializable.
     */
    protected AdPlayInfo(Parcel in) {
        type = in.readInt();
        deepLinkUrl = in.readString();
        trackId = in.readString();
        imagePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        locatePoint.left = in.readDouble();
        locatePoint.down = in.readDouble();
        locatePoint.square = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(deepLinkUrl);
        dest.writeString(trackId);
        dest.writeString(imagePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDouble(locatePoint.left);
        dest.writeDouble(locatePoint.down);
        dest.writeInt(locatePoint.square);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdPlayInfo> CREATOR = new Creator<AdPlayInfo>() {
        @Override
        public AdPlayInfo createFromParcel(Parcel in) {
            return new AdPlayInfo(in);
        }

        @Override
        public AdPlayInfo[] newArray(int size) {
            return new AdPlayInfo[size];
        }
    };
}
