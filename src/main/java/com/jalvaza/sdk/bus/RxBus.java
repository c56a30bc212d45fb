package com.jalvaza.sdk.bus;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    /**
     * Serialized so posts from several threads reach subscribers one at a time without
     * overlapping.
     */
    private final Subject<Object> subject;//事件总线
    /**
     * Every subscription is kept here, so unsubscribe disposes all of them.
     */
    private final CompositeDisposable subscription = new CompositeDisposable();//所有订阅
    private static volatile RxBus instance;

    private RxBus() {
        // A PublishSubject replays nothing: events posted before a subscriber attaches are never
        // delivered to it.
        subject = PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        // Double-checked locking; it depends on instance being volatile so other threads never see
        // a half-built bus.
        if (null == instance) {
            synchronized (RxBus.class) {
                if (null == instance) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 发送事件
     *
     * @param obj
     */
    public void post(Object obj) {
        subject.onNext(obj);
    }


    /**
     * 注册事件
     *
     * @param clz
     * @param <T>
     * @return
     */
    public <T> Observable<T> observe(final Class<T> clz) {
        return subject.ofType(clz);
    }

    /**
     * 订阅事件
     *
     * @param context
     * @param clz
     * @param consumer
     */
    public void subscribe(Context context, final Class clz, Consumer consumer) {

        // The context is not used; the subscription is added to the earlier ones.
        subscription.add(observe(clz).subscribe(consumer));

    }

    /**
     * 发送带标识code的事件
     *
     * @param code
     * @param obj
     */
    public void postCoded(final int code, final Object obj) {
        subject.onNext(new CodedEvent<>(code, obj));
    }

    /**
     * Coded事件的注册
     *
     * @param code
     * @param clz
     * @param <T>
     * @return
     */
    public <T> Observable<T> observeCoded(final int code, final Class<T> clz) {
        // Only CodedEvent posts pass through; plain post calls never reach coded observers.
        return subject.ofType(CodedEvent.class)
                .filter(new Predicate<CodedEvent>() {
                    @Override
                    public boolean test(CodedEvent codedEvent) throws Exception {
                        //过滤code
                        return codedEvent.getCode() == code;
                    }
                })
                .map(new Function<CodedEvent, Object>() {
                    @Override
                    public Object apply(CodedEvent codedEvent) throws Exception {
                        return codedEvent.getData();
                    }
                })
                .cast(clz);
    }

    public void subscribeCoded(Context context, final int code, final Class clz, Consumer consumer) {
        subscription.add(observeCoded(code, clz).subscribe(consumer));
    }

    public void unsubscribe() {
        subscription.clear();
    }
}
