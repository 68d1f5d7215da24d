/*
 * Supplies shared Availability instances, each created on first request and reused afterwards: one
 * always available, one never, and one that asks NetworkMonitor on every call.
 */
package com.draletro.beauty.posture;

import com.lemon.permission.NetworkMonitor;

public class PostureStatusFactory {
    private static Availability alwaysTrueStrategy;
    private static Availability alwaysFalseStrategy;
    private static Availability networkAwareStrategy;

    public static Availability getAlwaysTrueStrategy(){
        if(alwaysTrueStrategy == null){
            alwaysTrueStrategy = new Availability() {
                @Override
                public boolean isAvailable() {
                    return true;
                }
            };
        }
        return alwaysTrueStrategy;
    }

    public static Availability getAlwaysFalseStrategy(){
        if(alwaysFalseStrategy == null){
            alwaysFalseStrategy = new Availability() {
                @Override
                public boolean isAvailable() {
                    return false;
                }
            };
        }
        return alwaysFalseStrategy;
    }

    public static Availability getNetworkAwareStrategy(){
        if (networkAwareStrategy == null) {
            networkAwareStrategy = new Availability() {
                @Override
                public boolean isAvailable() {
                    // Evaluated on each isAvailable call, so the answer follows the current
                    // connection: true only while NetworkMonitor reports Wi-Fi.
                    return NetworkMonitor.INSTANCE.isWifiNetwork();
                }
            };
        }
        return networkAwareStrategy;
    }
}
