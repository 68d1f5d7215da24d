// Stand-in for the analytics SDK (not served): what the app tells the SDK about itself at init.
package com.ss.android.tea.common;

public interface AppContext {
    String getAppName();

    String getChannel();

    int getAid();
}
