/*
 * Wraps an imperative task as an RxJava Observable; the task's execute reports results through
 * emit, complete and fail. toObservable defers the work until subscription. Each subscription
 * gives the task a fresh serialized ReplaySubject, runs execute on the subscribing thread, and
 * returns that subject with onFinished attached to its termination. tag, payload and extra are
 * free slots carried along with the task.
 */
package com.lemon.faceu.common.io;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.Callable;

public abstract class ObservableTask<T> {

    private Object tag;
    private Object payload;
    private Object extra;
    /**
     * Null until a toObservable subscription sets it, so emit, complete and fail must only be
     * called once execute has been started that way.
     */
    private Subject<T> subscriber;

    public ObservableTask() {
    }

    public ObservableTask(Object tag) {
        this.tag = tag;
    }

    public ObservableTask(Object tag, Object payload) {
        this.tag = tag;
        this.payload = payload;
    }

    public ObservableTask(Object tag, Object payload, Object extra) {
        this.tag = tag;
        this.payload = payload;
        this.extra = extra;
    }


    public abstract void execute();
    public void onFinished() {
    }

    public void emit(T value) {
        dispatchNext(value);
    }

    public void dispatchNext(T value) {
        subscriber.onNext(value);
    }

    public void complete() {
        subscriber.onComplete();
    }

    public void dispatchError(Throwable throwable) {
        subscriber.onError(throwable);
    }

    public void fail(Throwable throwable) {
        subscriber.onError(throwable);
    }

    public Object getTag() {
        return tag;
    }

    public ObservableTask<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public ObservableTask<T> setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public Object getExtra() {
        return extra;
    }

    public ObservableTask<T> setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public Subject<T> getSubscriber() {
        return subscriber;
    }

    ObservableTask<T> setSubscriber(Subject<T> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public static <T> Observable<T> toObservable(final ObservableTask<T> task) {
        return Observable.defer(new Callable<ObservableSource<T>>() {
            @Override
            public ObservableSource<T> call() throws Exception {
                return createObservable();
            }

            public Observable<T> createObservable() {
                // ReplaySubject keeps every value sent during execute, because execute runs before
                // the caller subscribes to the returned subject; toSerialized lets emit be called
                // from other threads.
                Subject<T> subscriber = ReplaySubject.<T>create().toSerialized();
                task.setSubscriber(subscriber);

                task.execute();

                // onFinished runs after completion, after an error, or when the downstream is
                // disposed.
                return subscriber.doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        task.onFinished();
                    }
                });
            }
        });
    }
}
