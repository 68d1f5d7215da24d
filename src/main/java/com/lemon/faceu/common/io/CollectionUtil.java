/*
 * Generic collection helpers: an emptiness check that treats null as empty, plus a set difference
 * and a list concatenation that build new collections and leave their inputs unmodified.
 */
package com.lemon.faceu.common.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 集合公共使用类
 */
public class CollectionUtil {

    /**
     * 传入的容器是否为空
     * @return true 为空， false不为空
     */
    public static  <T> boolean isEmpty(Collection<T> c) {
        return ((c == null) || (c.size() == 0)) ? true : false;
    }

    /**
     * 传入两个容器返回它们的差集 d = a - b
     */
    public static <T> Set<T> difference(Collection<T> a, Collection<T> b) {
        // The result is a HashSet, so duplicates collapse and order is lost; a null argument
        // throws.
        Set<T> difference = new HashSet<>(a);
        difference.removeAll(b);
        return difference;
    }

    /**
     * 合并，注意需要判空
     */
    public static <T> List<T> merge(Collection<T> a, Collection<T> b) {
        List<T> temp = new ArrayList<>();
        temp.addAll(a);
        temp.addAll(b);
        return temp;
    }

}
