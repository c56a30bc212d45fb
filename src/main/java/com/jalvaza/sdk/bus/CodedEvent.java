/*
 * Holds an int code and a payload. RxBus.postCoded wraps values in it, and observeCoded keeps only
 * events with a matching code and emits their payload.
 */
package com.jalvaza.sdk.bus;

/**
 * 带标识码的事件，code 字段用来区分不同的操作
 */
public class CodedEvent<T> {
    private int code;
    private T data;

    public CodedEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
