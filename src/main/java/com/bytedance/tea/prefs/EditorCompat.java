/*
 * Saves SharedPreferences edits through one strategy chosen once at class load: asynchronous apply
 * on Gingerbread and later, blocking commit before that, since apply does not exist on older
 * versions. Callers go through the static apply, which skips a null editor.
 */
package com.bytedance.tea.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

public class EditorCompat {

    static EditorAction implementation;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            implementation = new ApplyEditor();
        } else {
            implementation = new CommitEditor();
        }
    }


    static class ApplyEditor implements EditorAction {
        @Override
        @TargetApi(value = Build.VERSION_CODES.GINGERBREAD)
        public void apply(SharedPreferences.Editor e) {
            // apply updates the in-memory values at once and writes to disk in the background,
            // reporting no success result.
            e.apply();
        }
    }

    static class CommitEditor implements EditorAction {
        @Override
        public void apply(SharedPreferences.Editor e) {
            e.commit();
        }
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        EditorCompat.implementation.apply(editor);
    }

    interface EditorAction {
        void apply(SharedPreferences.Editor e);
    }


}
