/*
 * Describes the interactive media of an advertisement. It is parsed from and written to JSON with
 * fastjson and is also Parcelable. Advertisement stores it as JSON text in a database column, and
 * requires its file to be cached only when isTypeSupported is true. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, including the nested Location.
 */
package com.lemon.faceu.common.advertisement.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.sdk.utils.StringUtils;

public class Play implements Parcelable {

    /**
     * These three are the only type values isTypeSupported accepts.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;
    public static final int TYPE_TEN = 10;

    /**
     * getSmallIdAsInt returns this when smallId is empty.
     */
    public static final int ID_INVALID = -1;

    @JSONField(name = "url")
    public String url;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "callbacktype")
    public int callbackType;
    @JSONField(name = "bigid")
    public String bigId;
    @JSONField(name = "smallid")
    private String smallId;
    @JSONField(name = "htmlurl")
    public String htmlUrl;
    @JSONField(name = "width")
    public int width;
    @JSONField(name = "height")
    public int height;
    @JSONField(name = "location")
    public Location location;
    @JSONField(name = "callbackurl")
    public String callbackUrl;

    @Override
    public String toString() {
        return "Play{" +
                "url='" + url + '\'' +
                ", type=" + type +
                ", callbackType=" + callbackType +
                ", bigId='" + bigId + '\'' +
                ", smallId='" + smallId + '\'' +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", location=" + location +
                ", callBackUrl=" + callbackUrl +
                '}';
    }

    /**
     * JSON keys map through the JSONField names; for example, bigid fills bigId.
     */
    public static Play parse(String json) {
        return JSON.parseObject(json, Play.class);
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    public boolean isTypeSupported() {
        return type == TYPE_DEFAULT
                || type == TYPE_ALTERNATE
                || type == TYPE_TEN;
    }

    /**
     * Returns -1 for a null or empty id. A non-numeric id such as 12a makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getSmallIdAsInt() {
        if(StringUtils.isEmpty(smallId)) {
            return ID_INVALID;
        }

        return Integer.parseInt(smallId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.type);
        dest.writeInt(this.callbackType);
        dest.writeString(this.bigId);
        dest.writeString(this.smallId);
        dest.writeString(this.htmlUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Written as a nested Parcelable, so the reader must use readParcelable with Location's
        // class loader.
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.callbackUrl);
    }

    public Play() {
    }

    protected Play(Parcel in) {
        this.url = in.readString();
        this.type = in.readInt();
        this.callbackType = in.readInt();
        this.bigId = in.readString();
        this.smallId = in.readString();
        this.htmlUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        // Location's class loader lets readParcelable find Location.CREATOR.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.callbackUrl = in.readString();
    }

    public static final Creator<Play> CREATOR = new Creator<Play>() {
        @Override
        public Play createFromParcel(Parcel source) {
            return new Play(source);
        }

        @Override
        public Play[] newArray(int size) {
            return new Play[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
