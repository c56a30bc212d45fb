package com.jalvaza.sdk.mvp.model;

import java.io.Serializable;

/**
 * The envelope of every server answer:
 * {"code":0,"msg":"...","data":...,"is_continue":1}.
 * code 0 is success; any other code is a server error described by msg. is_continue is 1 when a
 * further page exists and 0 on the last page.
 */
public class BaseModel<T> implements Serializable {

    /**
     * The code of a successful answer.
     */
    public static final int CODE_SUCCESS = 0;

    private int code;
    private String msg;
    private T data;
    /**
     * Named after the JSON key is_continue; getIsContinue exposes it.
     */
    private int is_continue;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getIsContinue() {
        return is_continue;
    }

    /**
     * Only code 0 counts as success. For any other code, msg describes the error and data should
     * not be relied on.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
