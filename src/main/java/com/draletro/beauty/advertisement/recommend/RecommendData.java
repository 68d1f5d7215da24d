/*
 * Carries what a recommend page shows as a Parcelable: the media type and local file path, the
 * sound mode, display priority, layer, start time, duration and size, and an optional
 * RecommendAction for the tappable button. Both classes write their fields in a fixed order, and
 * each Parcel constructor must read them back in exactly the order its writeToParcel uses.
 */
package com.draletro.beauty.advertisement.recommend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐页的展示信息
 */

public class RecommendData implements Parcelable {

    /**
     * RecommendActivity treats TYPE_VIDEO as a video background and every other value as an image.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    public static final int LAYER_BACK = 0;
    public static final int LAYER_UNSET = -1;

    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_UNSET = -1;

    /**
     * 1 无声音按钮
     * 2 有声音，默认静音
     * 3 有声音，默认开启
     */
    public static final int SOUND_MODE_NONE = 1;
    /**
     * RecommendActivity shows the sound button muted for DISABLE and unmuted for ENABLE.
     */
    public static final int SOUND_MODE_DISABLE = 2;
    public static final int SOUND_MODE_ENABLE = 3;

    public static final int ORIENTATION_DEFAULT = 1;

    private String name;

    private int type;//1 视频 2 图片
    private String filePath;
    private int soundMode;//声音模式

    private int priority;//优先级
    private int layer;//控件层级
    private long startTime;
    private long duration;
    private int width;//宽度
    private int height;//高度

   /**
    * May be null; RecommendActivity's click handlers check it before reading the deeplink.
    */
   private RecommendAction action;

    public RecommendData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public RecommendAction getAction() {
        return action;
    }

    public void setAction(RecommendAction action) {
        this.action = action;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor. The nested action is written through its
     * own writeToParcel, or as a null marker when absent.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(type);
        parcel.writeString(filePath);
        parcel.writeInt(soundMode);
        parcel.writeInt(priority);
        parcel.writeInt(layer);
        parcel.writeLong(startTime);
        parcel.writeLong(duration);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeParcelable(action, i);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch would shift every
     * later value.
     */
    protected RecommendData(Parcel parcel) {
        name = parcel.readString();
        type = parcel.readInt();
        filePath = parcel.readString();
        soundMode = parcel.readInt();
        priority = parcel.readInt();
        layer = parcel.readInt();
        startTime = parcel.readLong();
        duration = parcel.readLong();
        width = parcel.readInt();
        height = parcel.readInt();
        // Passing RecommendAction's class loader lets the parcel resolve the nested class when
        // unparcelling; an action written as null comes back as null.
        action = parcel.readParcelable(RecommendAction.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
        @Override
        public RecommendData createFromParcel(Parcel parcel) {
            return new RecommendData(parcel);
        }

        @Override
        public RecommendData[] newArray(int i) {
            return new RecommendData[i];
        }
    };

    /**
     * Describes the tappable button: its deeplink, size and position, plus a type and a label.
     */
    public static class RecommendAction implements Parcelable {

        private int actionType;
        private String label;

        private String deeplink;

        /**
         * RecommendActivity halves these and reads the result as dp.
         */
        private int width;
        private int height;

        /**
         * Fractions that RecommendActivity multiplies by the screen space left after the button's
         * size, giving its left and bottom margins.
         */
        private float relativeX;
        private float relativeY;

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public float getRelativeX() {
            return relativeX;
        }

        public void setRelativeX(float relativeX) {
            this.relativeX = relativeX;
        }

        public float getRelativeY() {
            return relativeY;
        }

        public void setRelativeY(float relativeY) {
            this.relativeY = relativeY;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Written in the same order the Parcel constructor reads; the relative positions travel as
         * floats.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(actionType);
            parcel.writeString(label);
            parcel.writeString(deeplink);
            parcel.writeInt(width);
            parcel.writeInt(height);
            parcel.writeFloat(relativeX);
            parcel.writeFloat(relativeY);
        }

        public RecommendAction() {
        }

        protected RecommendAction(Parcel parcel) {
            actionType = parcel.readInt();
            label = parcel.readString();
            deeplink = parcel.readString();
            width = parcel.readInt();
            height = parcel.readInt();
            relativeX = parcel.readFloat();
            relativeY = parcel.readFloat();
        }

        public static final Creator<RecommendAction> CREATOR = new Creator<RecommendAction>() {
            @Override
            public RecommendAction createFromParcel(Parcel parcel) {
                return new RecommendAction(parcel);
            }

            @Override
            public RecommendAction[] newArray(int i) {
                return new RecommendAction[i];
            }
        };
    }
}
