/*
 * Holds the signed-in account's profile values and the per-user storage objects built on that
 * user's database. setLoginInfo first calls clearLoginState, then stores the profile and opens a
 * database helper keyed by uid, building several stores at once; the remaining stores are built by
 * their getters on first request and cached. clearLoginState resets most profile values and closes
 * every existing store and finally the database helper. The highest message id is cached in
 * maxMsgId and loaded from the message store on first use.
 */
package com.lemon.faceu.common.storage2;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

public class AccountStorage {
    static final String TAG = "AccountStorage";
    String uid = null;
    String token = null;
    String phone = null;
    int sex = 0;
    String blockInfo = null;
    String introText = null;
    String nickName = null;
    String introPicUrl = null;
    String introVideoUrl = null;
    boolean blockFriends = false;
    int introStatus = 0;
    int userFlag1 = 0;
    int userFlag2 = 0;
    int userFlag3 = 0;
    /**
     * -1 means not loaded yet; getMaxMsgId replaces it from the message store, and updateMaxMsgId
     * only ever raises it.
     */
    long maxMsgId = -1;

    /**
     * Every store here wraps userDatabase and is closed and nulled by clearLoginState;
     * setLoginInfo builds some of them, and the rest are created by their getters on first use.
     */
    MassInfoStorage massInfoStore;
    MassTalkersInfoStorage massTalkersStore;
    FaceuDatabaseHelper userDatabase;
    UserConfigStorage tokenStore;
    UserConfigStorage2 introStore;
    CounterStore counterStore;
    MsgInfoStorage msgInfoStore = null;
    SessionInfoStorage sessionInfoStore = null;
    UserCacheStorage userCacheStore = null;
    ContactStorage friendStore;
    UserProfileStore userProfileStore;
    MinorityExtStorage minorityExtStore;
    UserDataStorage userDataStore;
    EmojiStorage userSettingsStore;
    VideoInfoStorage videoInfoStore;
    StoriesStorage storiesStore;
    ApplyStorage applyStore;
    ImgMsgInfoStorage imgMsgStore;
    FriendRegisterStorage friendRegisterStore;

    public void setLoginInfo(String uid, String token, String phone, int sex, String blockInfo,
                             String introText, String nickName, String introPicUrl,
                             String introVideoUrl, boolean blockFriends, int introStatus,
                             int userFlag1) {

        Logger.debugFormat(TAG, "sex: %d, introPicUrl: %s, introVideoUrl: %s, blockFriends: %b, " +
                "introStatus: %d", sex, introPicUrl, introVideoUrl, blockFriends, introStatus);
        // Closes any previous account's stores and database before the new uid's database is
        // opened, so logging in again without logging out leaves none of them open.
        clearLoginState();
        this.uid = uid;
        this.token = token;
        this.phone = phone;
        this.sex = sex;
        this.blockInfo = blockInfo;
        this.introText = introText;
        this.nickName = nickName;
        this.introPicUrl = introPicUrl;
        this.introVideoUrl = introVideoUrl;
        this.blockFriends = blockFriends;
        this.introStatus = introStatus;
        this.userFlag1 = userFlag1;

        // One database helper per uid; each store below wraps it, so it has to be created first.
        userDatabase = new FaceuDatabaseHelper(AppCore.getInstance().getContext(), uid);
        tokenStore = new UserConfigStorage(userDatabase);
        introStore = new UserConfigStorage2(userDatabase);
        counterStore = new CounterStore(userDatabase);
        massInfoStore = new MassInfoStorage(userDatabase);
        massTalkersStore = new MassTalkersInfoStorage(userDatabase);
        minorityExtStore = new MinorityExtStorage(userDatabase);
        userDataStore = new UserDataStorage(userDatabase);
        userSettingsStore = new EmojiStorage(userDatabase);
        // maxMsgId was just reset to -1 by clearLoginState, so this line always logs -1.
        Logger.infoFormat(TAG, "login success, uid: %s, maxMsgId: %d", uid, maxMsgId);
    }

    /**
     * The intro media, blockFriends, introStatus and the user flags are not reset here.
     */
    public void clearLoginState() {
        uid = null;
        token = null;
        phone = null;
        sex = 0;
        blockInfo = null;
        introText = null;
        nickName = null;
        maxMsgId = -1;

        if (massInfoStore != null) {
            massInfoStore.close();
            massInfoStore = null;
        }

        if (massTalkersStore != null) {
            massTalkersStore.close();
            massTalkersStore = null;
        }

        if (counterStore != null) {
            counterStore.close();
            counterStore = null;
        }

        if (tokenStore != null) {
            tokenStore.close();
            tokenStore = null;
        }

        if (introStore != null) {
            introStore.close();
            introStore = null;
        }
        
        if (userProfileStore != null) {
            userProfileStore.close();
            userProfileStore = null;
        }

        if (msgInfoStore != null) {
            msgInfoStore.close();
            msgInfoStore = null;
        }

        if (sessionInfoStore != null) {
            sessionInfoStore.close();
            sessionInfoStore = null;
        }

        if (userCacheStore != null) {
            userCacheStore.close();
            userCacheStore = null;
        }
        
        if (friendStore != null) {
            friendStore.close();
            friendStore = null;
        }

        if (minorityExtStore != null) {
            minorityExtStore.close();
            minorityExtStore = null;
        }

        if (userDataStore != null) {
            userDataStore.close();
            userDataStore = null;
        }

        if (userSettingsStore != null) {
            userSettingsStore.close();
            userSettingsStore = null;
        }

        if (videoInfoStore != null) {
            videoInfoStore.close();
            videoInfoStore = null;
        }

        if (storiesStore != null) {
            storiesStore.close();
            storiesStore = null;
        }

        if (applyStore != null) {
            applyStore.close();
            applyStore = null;
        }

        if (imgMsgStore != null) {
            imgMsgStore.close();
            imgMsgStore = null;
        }

        if (friendRegisterStore != null) {
            friendRegisterStore.close();
            friendRegisterStore = null;
        }

        // The shared helper is closed last, after every store built on it.
        if (userDatabase != null) {
            userDatabase.close();
            userDatabase = null;
        }
    }

    /**
     * Returns null before setLoginInfo or after clearLoginState, because only setLoginInfo creates
     * this store; the same holds for the talkers, counter, intro, user data, settings and minority
     * getters.
     */
    public MassInfoStorage getMassInfoStore() {
        return massInfoStore;
    }

    public MassTalkersInfoStorage getMassTalkersStore() {
        return massTalkersStore;
    }

    public CounterStore getCounterStore() {
        return counterStore;
    }

    /**
     * Created on the first call against the current userDatabase and cached until clearLoginState;
     * this and the other lazy getters need setLoginInfo to have opened userDatabase first.
     */
    public ContactStorage getFriendStore() {
        if (friendStore == null) {
            friendStore = new ContactStorage(userDatabase);
        }
        return friendStore;
    }
    
    public UserProfileStore getUserProfileStore() {
        if (userProfileStore == null) {
            userProfileStore = new UserProfileStore(userDatabase);
        }
        return userProfileStore;
    }

    public MsgInfoStorage getMsgInfoStore() {
        if (msgInfoStore == null) {
            msgInfoStore = new MsgInfoStorage(userDatabase);
        }
        return msgInfoStore;
    }

    public SessionInfoStorage getSessionInfoStore() {
        if (sessionInfoStore == null) {
            sessionInfoStore = new SessionInfoStorage(userDatabase);
        }
        return sessionInfoStore;
    }

    public UserCacheStorage getUserCacheStore() {
        if (userCacheStore == null) {
            userCacheStore = new UserCacheStorage(userDatabase);
        }
        return userCacheStore;
    }

    /**
     * App-wide configuration from AppCore, not tied to this account and not closed by
     * clearLoginState.
     */
    public KeyConfigStorageBase getGlobalStore() {
        return AppCore.getInstance().getConfigStoreImpl();
    }

    /**
     * Returns the UserConfigStorage2 built in setLoginInfo, through its base type.
     */
    public KeyConfigStorageBase getIntroStore() {
        return introStore;
    }

    public UserDataStorage getUserDataStore() {
        return userDataStore;
    }

    public EmojiStorage getUserSettingsStore() {
        return userSettingsStore;
    }

    public MinorityExtStorage getMinorityExtStore() {
        return minorityExtStore;
    }

    public VideoInfoStorage getVideoInfoStore() {
        if (videoInfoStore == null) {
            videoInfoStore = new VideoInfoStorage(userDatabase);
        }
        return videoInfoStore;
    }

    public StoriesStorage getStoriesStore() {
        if (storiesStore == null) {
            storiesStore = new StoriesStorage(userDatabase);
        }
        return storiesStore;
    }

    public ApplyStorage getApStore() {
        if (applyStore == null) {
            applyStore = new ApplyStorage(userDatabase);
        }
        return applyStore;
    }

    /**
     * Image-message store, created on first use like the other lazy getters.
     */
    public ImgMsgInfoStorage getVStore() {
        if (imgMsgStore == null) {
            imgMsgStore = new ImgMsgInfoStorage(userDatabase);
        }
        return imgMsgStore;
    }

    public FriendRegisterStorage getFriendRegisterStorage() {
        if (friendRegisterStore == null) {
            friendRegisterStore = new FriendRegisterStorage(userDatabase);
        }
        return friendRegisterStore;
    }

    public String getUid() {
        // In guest mode an empty string is returned even when a uid is stored.
        if (LoginHelper.isGuestMode()) {
            return "";
        }

        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBlockInfo() {
        return blockInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * These accessor names run one above the fields: this pair uses userFlag3, the Flag2 pair uses
     * userFlag1 and the Flag3 pair uses userFlag2.
     */
    public void setUserFlag4(int flag) {
        this.userFlag3 = flag;
    }

    public int getUserFlag4() {
        return userFlag3;
    }

    public void setIntroStatus(int status) {
        introStatus = status;
    }

    public int getIntroStatus() {
        return introStatus;
    }

    public void setUserFlag2(int flag) {
        userFlag1 = flag;
    }

    public int getUserFlag2() {
        return userFlag1;
    }

    public void setUserFlag3(int flag) {
        userFlag2 = flag;
    }

    public int getUserFlag3() {
        return userFlag2;
    }

    public String getDisplayName() {
        // Falls back to the token when the intro text is null or empty: intro text "hi" gives
        // "hi", while an empty intro text gives the token.
        String name = getIntroText();

        if (StringUtils.isNullOrEmpty(name)) {
            name = getToken();
        }
        return name;
    }

    public long getMaxMsgId() {
        // The first call creates the message store if needed and reads its highest server id;
        // later calls return the cached value.
        if (maxMsgId == -1) {
            maxMsgId = getMsgInfoStore().getMaxSrvId();
        }
        return maxMsgId;
    }

    public void updateMaxMsgId(long maxMsgId) {
        // Only moves upward: from 100, 90 is ignored and 120 is stored. Called while still -1, any
        // larger id replaces the marker, and getMaxMsgId then skips its database lookup.
        if (maxMsgId > this.maxMsgId) {
            this.maxMsgId = maxMsgId;
        }
    }

    public void clearBlockInfo() {
        blockInfo = null;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    public void setIntroPicUrl(String introPicUrl) {
        this.introPicUrl = introPicUrl;
    }

    public void setIntroVideoUrl(String introVideoUrl) {
        this.introVideoUrl = introVideoUrl;
    }

    public String getIntroText() {
        return introText;
    }

    public String getIntroPicUrl() {
        return introPicUrl;
    }

    public String getIntroVideoUrl() {
        return introVideoUrl;
    }

    public boolean isBlockFriends() {
        return blockFriends;
    }

    public void setBlockFriends(boolean b) {
        blockFriends = b;
    }

    /**
     * The key of an uploaded avatar becomes the account's avatar, here and in the saved account.
     */
    public void setAvatarKey(String avatarKey) {
        introPicUrl = avatarKey;
        // The saved record changes only when AccountStore holds one for AppCore's current account;
        // otherwise just the in-memory field is set.
        AccountInfo info = AccountStore.getAccountInfo(AppCore.getInstance().getAccount());
        if (info != null) {
            info.setAvatarUrl(avatarKey);
            AccountStore.saveAccountInfo(info);
        }
    }

    /**
     * Sets both URLs together, nulls included.
     */
    public void setIntroMedia(String picUrl, String videoUrl) {
        introPicUrl = picUrl;
        introVideoUrl = videoUrl;
    }
}
