/*
 * Keeps a group of TextCheckView items mutually exclusive: a check on any added view selects it,
 * deselects the others and forwards the id to the shared listener. init applies the same selection
 * and callback for a starting id.
 */
package com.draletro.beauty.albumimport;

import android.util.SparseArray;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.view.TextCheckView;

import java.util.ArrayList;
import java.util.List;

public class MutexCheckTextHelper {
    private static final String TAG = "MutexCheckTextHelper";

    private TextCheckView.OnCheckListener listener;
    private List<TextCheckView> checkViews = new ArrayList<>();
    private SparseArray<TextCheckView> viewsById = new SparseArray<>();

    public MutexCheckTextHelper(TextCheckView.OnCheckListener listener) {
        this.listener = listener;
    }

    public void addView(TextCheckView textCheckView) {
        // Views with id -1 are rejected because selection is matched by id.
        if (textCheckView.getId() == -1) {
            Logger.e(TAG, " textCheckView need set id");
            return;
        }
        checkViews.add(textCheckView);
        viewsById.put(textCheckView.getId(), textCheckView);
        textCheckView.setOnCheckListener(new TextCheckView.OnCheckListener() {
            @Override
            public void onChecked(int id) {
                updateSelection(id);
                listener.onChecked(id);
            }
        });

    }

    public void init(int checkedId) {
        updateSelection(checkedId);
        listener.onChecked(checkedId);
    }

    /**
     * An id matching no view clears every selection, and views sharing the checked id are all
     * selected.
     */
    private void updateSelection(int checkedId) {
        for (TextCheckView view : checkViews) {
            if (view.getId() != checkedId) {
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
        }
    }
}
