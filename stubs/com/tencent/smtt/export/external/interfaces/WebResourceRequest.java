// Stand-in for the X5 web view SDK (not served): the request a WebViewClient callback is given.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
