/*
 * Models gallery entries: an abstract GalleryItem with a local and a remote variant told apart by
 * a type code, and ItemNode, which places an item under a string key and position with a level
 * used for sorting. Items compare by modification date and are equal by file path. They copy
 * through a factory that keeps the type, and travel through a Parcel with their fields in a fixed
 * order.
 */
package com.draletro.beauty.gallery.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lemon.faceu.sdk.utils.StringUtils;

public class GalleryItems {

    public static class ItemNode implements Cloneable, Comparable {

        public String key;

        public int position;

        public int level = 0;

        /**
         * getDisplayName, getId and copy read through this without a null check, so they need an
         * item set first.
         */
        GalleryItem item;

        public ItemNode(String key, int position) {

            this.key = StringUtils.safeString(key);
            this.position = position;
        }

        public void setItem(GalleryItem item) {
            this.item = item;
        }

        public GalleryItem getItem() {
            return item;
        }

        public String getDisplayName() {
            return item.getDisplayName();
        }

        public long getId() {
            return item.mediaId;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Returns a new node from copy instead of calling Object.clone, so the item is copied
            // rather than shared.
            return copy();
        }

        @Override
        public int compareTo(Object another) {
            return compareNodes((ItemNode) another);
        }

        /**
         * Orders by level first, then by the item's dateModified, both ascending; a null other
         * node, or a missing item on the other side, sorts this node higher. Example: equal levels
         * with dates 100 and 200 give -1, while levels 2 and 1 give 1 whatever the dates.
         */
        public int compareNodes(ItemNode another) {
            if (another == null) {
                return 1;
            }

            if (level > another.level) {
                return 1;
            } else if (level < another.level) {
                return -1;
            }

            // The other node's missing item is checked first, so when both items are null the
            // result is 1.
            if (another.item == null) {
                return 1;
            }

            if (item == null) {
                return -1;
            }

            if (item.dateModified > another.item.dateModified) {
                return 1;
            } else if (item.dateModified < another.item.dateModified) {
                return -1;
            }
            return 0;
        }

        public ItemNode copy() {
            ItemNode node = new ItemNode(key, position);
            node.level = level;
            node.item = item.copy();
            return node;
        }
    }

    public static abstract class GalleryItem implements Parcelable, Cloneable, Comparable {
        public long mediaId;
        public String filePath;
        public String displayName;
        /**
         * Neither copied by copy nor written to a Parcel, so copies and unparcelled items start
         * unselected.
         */
        public boolean selected = false;
        public long dateModified;

        @Override
        public int compareTo(@NonNull Object another) {
            return compareByDate((GalleryItem) another);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public GalleryItem(long mediaId, String filePath, String displayName) {
            this.mediaId = mediaId;
            this.filePath = filePath;
            this.displayName = displayName;
        }

        public GalleryItem() {
            this(0, "", "");
        }

        public GalleryItem(long mediaId) {
            this(mediaId, "", "");
        }

        public abstract String getDisplayName();

        public String getFilePath() {
            return filePath;
        }

        public abstract int getType();

        /**
         * Type 1 builds a RemoteItem; any other value, including 2, builds a LocalItem.
         */
        public static GalleryItem create(int type, long mediaId, String filePath, String displayName) {
            if (type == 1) {
                return new RemoteItem(mediaId, filePath, displayName);
            } else {
                return new LocalItem(mediaId, filePath, displayName);
            }
        }

        public static GalleryItem createWithId(int type, long mediaId) {
            if (type == 1) {
                return new RemoteItem(mediaId);
            } else {
                return new LocalItem(mediaId);
            }
        }

        public boolean isLocal() {
            // Tests bit value 2: LocalItem's type 2 gives true, and RemoteItem's type 1 gives
            // false.
            return (getType() & 2) == 2;
        }

        public int compareByDate(@NonNull GalleryItem another) {
            if (dateModified > another.dateModified) {
                return 1;
            } else if (dateModified < another.dateModified) {
                return -1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality rests on filePath alone, so two items with different ids or names but the
            // same path are equal; hashCode uses the same field to stay consistent with this.
            if (obj == null || !(obj instanceof GalleryItem)) {
                return false;
            }
            GalleryItem another = (GalleryItem) obj;
            return filePath != null && filePath.equals(another.filePath);
        }

        @Override
        public int hashCode() {
            return filePath != null ? filePath.hashCode() : 0;
        }

        public GalleryItem copy() {
            // Rebuilt through create with this item's type, so a copy keeps its subclass;
            // dateModified is copied by hand because create does not take it.
            GalleryItem result = GalleryItem.create(this.getType(), this.mediaId, this.filePath, this.displayName);
            result.dateModified = this.dateModified;
            return result;
        }
    }

    public static class LocalItem extends GalleryItem {
        public LocalItem(long mediaId, String filePath, String displayName) {
            super(mediaId, filePath, displayName);
        }

        public LocalItem(long mediaId) {
            super(mediaId);
        }

        @Override
        public String getDisplayName() {
            // An empty display name falls back to the file path.
            return !StringUtils.isEmpty(displayName) ? displayName : filePath;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match readItem below: path, name, id, date.
            dest.writeString(filePath);
            dest.writeString(displayName);
            dest.writeLong(mediaId);
            dest.writeLong(dateModified);
        }

        public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
            @Override
            public GalleryItem createFromParcel(Parcel source) {
                return readItem(source);
            }

            @Override
            public GalleryItem[] newArray(int size) {
                return newItemArray(size);
            }

            GalleryItem readItem(Parcel source) {
                // Starts with id 0, then fills every field from the Parcel in the order it was
                // written.
                LocalItem item = new LocalItem(0);
                item.filePath = source.readString();
                item.displayName = source.readString();
                item.mediaId = source.readLong();
                item.dateModified = source.readLong();
                return item;
            }

            GalleryItem[] newItemArray(int size) {
                return new GalleryItem[size];
            }

        };
    }

    public static class RemoteItem extends GalleryItem {
        public RemoteItem() {
            super();
        }

        public RemoteItem(long mediaId) {
            super(mediaId);
        }


        public RemoteItem(long mediaId, String filePath, String displayName) {
            super(mediaId, filePath, displayName);
        }

        @Override
        public String getDisplayName() {
            return !StringUtils.isEmpty(displayName) ? displayName : filePath;
        }

        @Override
        public int getType() {
            // Type 1 is the code create maps back to RemoteItem, and its bit 2 is clear, so
            // isLocal is false.
            return 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filePath);
            dest.writeString(displayName);
            dest.writeLong(mediaId);
            dest.writeLong(dateModified);
        }

        public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
            @Override
            public GalleryItem createFromParcel(Parcel source) {
                return readItem(source);
            }

            @Override
            public GalleryItem[] newArray(int size) {
                return newItemArray(size);
            }

            GalleryItem readItem(Parcel source) {
                // Built with the no-argument constructor; all four fields are then read in the
                // order writeToParcel wrote them.
                RemoteItem item = new RemoteItem();
                item.filePath = source.readString();
                item.displayName = source.readString();
                item.mediaId = source.readLong();
                item.dateModified = source.readLong();
                return item;
            }

            GalleryItem[] newItemArray(int size) {
                return new GalleryItem[size];
            }
        };
    }

}
