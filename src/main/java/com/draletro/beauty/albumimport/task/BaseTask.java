/*
 * Finds the first-level filter group whose id equals effectId in the effect list from TaskManager
 * and hands it to the subclass's applyResult. init uses an already available list at once.
 * Otherwise it registers a listener so that the lookup runs after a load succeeds, and release
 * removes that listener.
 */
package com.draletro.beauty.albumimport.task;

import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.update.UpdateExecutor;

public abstract class BaseTask {
    protected long effectId;
    /**
     * Stays null when no first-level group has the id, and applyResult then receives null.
     */
    private FilterGroupInfo currentItem;
    private UpdateExecutor.UpdateListener listener;

    public BaseTask(long effectId) {
        this.effectId = effectId;
    }

    /**
     * 初始化监听
     */
    public void init() {
        EffectListInfo result = TaskManager.getInstance().fetchResult();
        if (result != null) {
            this.findItem(result);
        } else {
            // Held in a field because TaskManager keeps listeners only through weak references;
            // without this reference the listener could be collected before the load answers.
            listener = new UpdateExecutor.UpdateListener() {
                @Override
                public void onSuccess(EffectListInfo result) {
                    findItem(result);
                }

                @Override
                public void onError(int errType) {

                }
            };
            TaskManager.getInstance().addListener(listener);
        }
    }

    void findItem(EffectListInfo result) {
        for (FilterGroupInfo item : result.getFirsts().toArray(new FilterGroupInfo[result.getFirsts().size()])) {
            if (item.id == effectId) {
                currentItem = item;
                break;
            }
        }
        if (result != null) {
            applyResult(result, currentItem);
        }
    }

    public void release() {//释放资源
        TaskManager.getInstance().removeListener(listener);
    }

    protected abstract void applyResult(EffectListInfo result, FilterGroupInfo item);
}
