package com.jalvaza.sdk.event;

import com.jalvaza.sdk.bus.RxBus;

/**
 * Hands events on to the RxBus, where the screens listen.
 */
public class EventDispatcher {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(Object event) {
        // Every event goes to the single RxBus instance.
        RxBus.getInstance().post(event);
    }
}
