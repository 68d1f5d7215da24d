/*
 * Declares the effect-record operations that EffectStorage implements: reads by id, batch and
 * status queries, batch insert and update, single upsert, resets of use and download state,
 * observer registration and close.
 */
package com.lemon.faceu.common.db;

import com.lemon.faceu.common.storage2.LongKeyCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface EffectStore {
	
	void updateEffectInfoList(List<EffectInfo> infoList);
	
	ArrayList<EffectInfo> getAllEffects();
	
	ArrayList<EffectInfo> getUsedEffects();
	
	void insertEffectInfoList(List<EffectInfo> infoList);

	void addObserver(int eventType, LongKeyCache.Listener observer);

	boolean saveEffectInfo(EffectInfo info);

	EffectInfo getEffectInfo(long id);

	void removeObserver(int eventType, LongKeyCache.Listener observer);

	void close();

	HashMap<Integer, EffectInfo> getEffectInfoMap(long[] effectIDs);

	boolean deleteUseRecord(int effectId);

	int resetDownloadingEffects();

}
