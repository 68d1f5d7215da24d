/*
 * Holds a placement read from JSON (square, left and down) and makes it Parcelable so it can
 * travel inside a Play. writeToParcel and the Parcel constructor must handle the fields in the
 * same order: int square, then double left, then double down.
 */
package com.lemon.faceu.common.advertisement.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class Location implements Parcelable {
    @JSONField(name = "square")
    public int square;
    @JSONField(name = "left")
    public double left;
    @JSONField(name = "down")
    public double down;

    @Override
    public String toString() {
        return "Location{" +
                "square=" + square +
                ", left=" + left +
                ", down=" + down +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If this order changes without the same change in Location(Parcel), the values are mixed
        // up when read back.
        dest.writeInt(this.square);
        dest.writeDouble(this.left);
        dest.writeDouble(this.down);
    }

    protected Location(Parcel in) {
        this.square = in.readInt();
        this.left = in.readDouble();
        this.down = in.readDouble();
    }

    /**
     * Play calls Parcel.readParcelable, which uses this creator to rebuild instances.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }
}
