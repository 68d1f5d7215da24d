/*
 * Copies the last logged-in user's configs from that user's database into the app-wide config
 * store, then sets a prefs flag so later calls skip the work. transfer checks needsTransfer, looks
 * up the account and its login info, copies and merges the configs, and sets the flag only on
 * success or when no transfer is needed.
 */
package com.lemon.faceu.startup

import com.lemon.faceu.common.config.StoragePaths
import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.common.storage2.FaceuDatabaseHelper
import com.lemon.faceu.common.storage2.LoginHelper
import com.lemon.faceu.common.storage2.UserConfigStorage
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.faceu.sdk.utils.StringUtils

object UserDataTransfer {
    private const val TAG = "UserDataTransfer"
    /**
     * needsTransfer requires the stored version to be strictly above this value.
     */
    private const val VERSION_THRESHOLD = 271581189

    private fun needsTransfer(): Boolean {
        return !AppCore.getInstance().getPrefs().getBoolean("is_user_config_transfered", false) && !AppCore.getInstance().isOldFlagZero && StoragePaths.storedVersion > VERSION_THRESHOLD
    }

    /**
     * A missing account or missing login info returns without setting the flag, so the next call
     * tries again.
     */
    fun transfer() {
        if (!needsTransfer()) {
            Logger.w(TAG, "transfer->no need to transfer")
            // Marking here makes the skip permanent, even when it came from the version or
            // old-flag checks.
            markTransferred()
            return
        }
        val startTime = System.currentTimeMillis()
        val lastUin = AppCore.getInstance().getPrefs().getString("account", "")
        if (StringUtils.isEmpty(lastUin)) {
            Logger.w(TAG, "transfer->lastLoginAccount not found!")
            return
        }
        val loginInfo = LoginHelper.getLoginInfoByAccount(lastUin)
        if (loginInfo == null) {
            Logger.w(TAG, "transfer->loginInfo is null!")
            return
        }
        Logger.i(TAG, "transfer->load last login info success, uid = " + loginInfo.uid)
        var success: Boolean
        try {
            val db = FaceuDatabaseHelper(AppCore.getInstance().getContext(), loginInfo.uid)
            val storage = UserConfigStorage(db)
            val configsMap = storage.queryAllConfig()
            if (configsMap != null && !configsMap.isEmpty()) {
                AppCore.getInstance().getConfigStoreImpl().saveAll(configsMap)
            } else {
                Logger.i(TAG, "transfer->no data to transfer!")
            }
            // The sysconfig merge runs even when there is nothing to copy, and only its result decides
            // success.
            success = AppCore.getInstance().getConfigStoreImpl().mergeSysConfig()
        } catch (e: Exception) {
            Logger.e(TAG, "transfer->failed, " + e.message)
            success = false
        }

        // A failed merge or an exception leaves the flag unset, so the copy is repeated on the
        // next call.
        if (success) {
            Logger.i(TAG, "transfer->success, spent time :" + (System.currentTimeMillis() - startTime))
            markTransferred()
        }
    }

    private fun markTransferred() {
        val editor = AppCore.getInstance().getPrefs().edit()
        editor.putBoolean("is_user_config_transfered", true)
        // apply writes the flag to disk asynchronously, while the in-memory prefs see it at once.
        editor.apply()
    }
}
