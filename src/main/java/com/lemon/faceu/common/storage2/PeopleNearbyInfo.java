/*
 * Describes one nearby person parsed from a server JSON object, with a distance label built from
 * the raw distance and a display name chosen by relation type.
 */
package com.lemon.faceu.common.storage2;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleNearbyInfo implements Serializable {
    final static String TAG = "PeopleNearbyInfo";

    public static final int RELATION_NONE = 0;
    public static final int RELATION_1 = 1;
    public static final int RELATION_2 = 2;
    public static final int RELATION_3 = 3;
    public static final int RELATION_4 = 4;

    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;

    String uid;
    String faceId;
    String nickname;
    String mark; // 备注
    String distanceText;
    int distanceMeters = 0;
    int relationType; // 关系类型， 0：陌生人，1：好友
    int status;
    boolean hidden = false;

    public PeopleNearbyInfo() {
    }


    /**
     * Every field is read with getString, so "if" and "distance" are parsed from strings. A
     * missing key throws JSONException, which is only logged and leaves the later fields unset.
     */
    public PeopleNearbyInfo(JSONObject contact) {
        try {
            uid = contact.getString("uid");
            faceId = contact.getString("faceid");
            nickname = contact.getString("nickname");
            relationType = StringUtils.parseInt(contact.getString("if"));
            mark = contact.getString("mark");
            distanceText = formatDistance(contact.getString("distance"));
            distanceMeters = StringUtils.parseInt(contact.getString("distance"));
            // status becomes 2 for RELATION_1 and 0 for RELATION_NONE; other relation types keep
            // the default 0 until setStatus is called.
            if(relationType == RELATION_1) status = 2;
            else if(relationType == RELATION_NONE) status = 0;
        } catch (JSONException e) {
            Logger.e(TAG, "catch JSONException error:" + e.toString());
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * RELATION_NONE prefers nickname, then faceId; RELATION_1 prefers mark, then nickname, then
     * faceId. Any other relation type, or all candidates null or empty, gives "".
     */
    public String getDisplayName() {

        if(relationType == RELATION_NONE) {
            if(!StringUtils.isNullOrEmpty(nickname)) return nickname;
            else if(!StringUtils.isNullOrEmpty(faceId)) return faceId;
        } else if (relationType == RELATION_1) {
            if(!StringUtils.isNullOrEmpty(mark)) return mark;
            else if(!StringUtils.isNullOrEmpty(nickname)) return nickname;
            else if(!StringUtils.isNullOrEmpty(faceId)) return faceId;
        }

        return "";
    }

    public String getFaceId() {
        return faceId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public int getRelationType() {
        return relationType;
    }

    String formatDistance(String originDistance) {
        String endDistance;
        int distance = StringUtils.parseInt(originDistance);
        // Rounds up to the next multiple of ten and always moves forward: 23 becomes 30, an exact
        // 30 becomes 40, and 0 becomes 10.
        distance = distance + 10 - (distance % 10);
        // Appends a fixed suffix meaning "within that many meters" to the rounded number.
        endDistance = distance + "米以内";
        return endDistance;
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }
}
