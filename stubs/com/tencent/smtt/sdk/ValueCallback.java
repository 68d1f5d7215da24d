// Stand-in for the X5 web view SDK (not served): a value handed back to the page (file chooser).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
