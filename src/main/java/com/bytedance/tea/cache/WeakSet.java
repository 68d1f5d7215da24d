package com.bytedance.tea.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set of weakly held elements. An element disappears once the garbage collector clears it. Every
 * key maps to the same marker value.
 */
public class WeakSet<E> implements Iterable<E> {

    private final WeakHashMap<E, Object> items = new WeakHashMap<E, Object>();
    private final Object item = new Object();


    public boolean isEmpty(){
        return items.isEmpty();
    }

    public int size(){
        return items.size();
    }

    @Override
    public Iterator<E> iterator() {
        // Because of GC, we cannot use iterator of items directly
        // E might become null at any time, so we copy out all non-null keys first

        ArrayList<E> temp = new ArrayList<E>(items.size());
        for(E o : items.keySet()){
            if(o != null){
                temp.add(o);
            }
        }

        // The snapshot holds strong references, so the elements stay alive during iteration.
        // Removing through this iterator does not change the set.
        return temp.iterator();
    }
}
