/*
 * Keeps a fixed list of lifecycle modules, filled once in a static block, and forwards init and
 * release to each in insertion order; only DailyActiveTracker is registered.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.core.ModuleLifecycle;
import com.draletro.beauty.guidance.DailyActiveTracker;

import java.util.ArrayList;
import java.util.List;

public class ComponentRegistry {

    private static List<ModuleLifecycle> components= new ArrayList<>();

    static {
        components.add(DailyActiveTracker.getInstance());
    }

    public static void init(){
        for(ModuleLifecycle lifecycle: components){
            lifecycle.init();
        }
    }

    public static void release(){
        for(ModuleLifecycle lifecycle: components){
            lifecycle.release();
        }
    }

}
