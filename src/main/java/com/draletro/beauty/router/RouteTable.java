/*
 * Resolves a route host string to the fully qualified activity class name to open, using a static
 * table filled once when the class loads.
 */
package com.draletro.beauty.router;

import java.util.HashMap;
import java.util.Map;

public class RouteTable {

    private final static String ACTION_MAIN = "com.draletro.beauty.MainActivity";
    private final static String WEB_ACTIVITY_CLASS = "com.draletro.beauty.open.web.webjs.WebJSActivity";

    private final static String MAIN_ROUTE = "main";
    private final static String WEB_ROUTE = "web";



    private static Map<String, String> routeMap = new HashMap<>();

    static {
        routeMap.put(MAIN_ROUTE, ACTION_MAIN);

        routeMap.put(WEB_ROUTE, WEB_ACTIVITY_CLASS);
    }

    public static String resolveActivity(String host){
        String activity = routeMap.get(host);

        // A null or unknown host, such as "camera", gets the main activity instead of null, so
        // callers always receive a class name.
        return activity == null ? ACTION_MAIN : activity;
    }


}
