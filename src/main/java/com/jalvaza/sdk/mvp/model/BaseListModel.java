/*
 * Wraps a reply whose payload is a list. msg and code are fixed by the constructor, and contine
 * and the item list are set later through their setters.
 */
package com.jalvaza.sdk.mvp.model;

import java.io.Serializable;
import java.util.List;

public class BaseListModel<T> implements Serializable {

    private String msg;
    private int code;
    private String contine;

    /**
     * Default Java serialization of an instance only succeeds if this list and every element in it
     * are serializable.
     */
    private List<T> data;

    public BaseListModel(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getContine() {
        return contine;
    }

    public void setContine(String contine) {
        this.contine = contine;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints code, msg and the list, labelling the list as result; contine is left out of the
        // text.
        return "BaseModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + data +
                '}';
    }
}
