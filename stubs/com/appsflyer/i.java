// Stand-in for the AppsFlyer SDK (not served), under the names the caller uses: the conversion-data listener.
package com.appsflyer;

import java.util.Map;

public interface i {
    void e(Map<String, String> conversionData);

    void d(Map<String, String> attributionData);

    void aL(String errorMessage);

    void aM(String errorMessage);
}
