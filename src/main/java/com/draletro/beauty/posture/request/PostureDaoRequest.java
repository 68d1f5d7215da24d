/*
 * First stage of a request chain. It serves the posture config from memory or from a stored
 * snapshot, then hands off to the next stage with itself as that stage's callback. Every entry
 * point is synchronized on the instance, and loading, hasCache and fromCache decide whether a
 * result from the next stage is cached and forwarded.
 */
package com.draletro.beauty.posture.request;

import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureConfig;
import com.draletro.beauty.posture.PostureFacade;
import com.draletro.beauty.posture.dao.PostureRepository;

public class PostureDaoRequest extends PostureRequestBase {
	public static final String DAO_RUNNABLE_TAG = "dao_runnable";
	private volatile boolean loading;
	private volatile boolean hasCache;
	private PostureConfig cachedPosture;
	private volatile boolean fromCache;

	@Override
	public synchronized void load(final PostureCallback listener) {
		super.load(listener);

		// Cleared on every call, before the early returns, so after any load() a later result from
		// the next stage is forwarded to the listener again.
		fromCache = false;
		if (hasCache) {
			notifyResult(cachedPosture, listener);
			return;
		}

		// A load made while the chain is running returns with no callback; the newer listener,
		// stored by super.load, receives the pending result.
		if (loading) {
			return;
		}

		loading = true;
		TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                PostureConfig posture = PostureRepository.getInstance()
                        .loadSnapshot();
                if (posture != null) {
                    synchronized (PostureDaoRequest.this) {
                        cachedPosture = posture;
                        fromCache = true;
                        hasCache = true;
                        notifyResult(posture, PostureDaoRequest.this.listener);
                    }
                } else {
                    // With no snapshot, a forced update is requested, and the next stage still
                    // runs afterwards.
                    PostureFacade.getInstance().forceUpdate();
                }

                if (next != null) {
                    next.load(PostureDaoRequest.this);
                }
            }
        }, DAO_RUNNABLE_TAG, ExecutorType.IO);
	}

	private void notifyResult(PostureConfig posture, PostureCallback listener) {
		if (listener != null) {
			if (posture != null) {
				listener.onSuccess(posture);
			} else {
				listener.onFailure(0);
			}
		}
	}

	@Override
	public synchronized void onSuccess(PostureConfig posture) {
		super.onSuccess(posture);

		loading = false;
		hasCache = true;
		// When the snapshot was already delivered, the next stage's result only updates the flags;
		// it is neither cached nor forwarded.
		if (!fromCache) {
			cachedPosture = posture;
			notifyResult(posture, listener);
		}
	}

	@Override
	public synchronized void onFailure(int errCode) {
		super.onFailure(errCode);

		loading = false;
		if (!fromCache && listener != null) {
			listener.onFailure(errCode);
		}
	}

}
