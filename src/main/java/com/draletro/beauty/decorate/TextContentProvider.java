/*
 * Source of text content supplied as an Observable.
 */
package com.draletro.beauty.decorate;

import io.reactivex.Observable;

public interface TextContentProvider {
    public Observable<String> getContentObservable();
}
