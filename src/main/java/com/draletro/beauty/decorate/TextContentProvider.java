package com.draletro.beauty.decorate;

import d.a.y;

/**
 * Supplies text content as an observable of strings.
 */
public interface TextContentProvider {
    public y<String> getContentObservable();
}
