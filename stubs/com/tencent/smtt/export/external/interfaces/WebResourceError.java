// Stand-in for the X5 web view SDK (not served): the error a WebViewClient callback is given.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
