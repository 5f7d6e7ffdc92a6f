package com.yx.hospitalonline.bean.result;

import android.content.Context;

import java.io.Serializable;

/**
 * Common part of every decoded service answer: result ("success" when the call worked), info (the
 * server's message) and data (the payload, typed by each subclass). Written in Java so that Kotlin
 * callers see result, info and data as platform types.
 */
public class BaseResult<T> implements Serializable {

    /** Answer went through. */
    private static final int TYPE_SUCCESS = 0;
    /** Answer says the call failed (result is set but is not "success"). */
    private static final int TYPE_FAIL = 1;
    /** Answer has no result at all. */
    private static final int TYPE_EMPTY = 2;

    private String result;
    private String info;
    private T data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * TYPE_SUCCESS (0) when result is "success" in any case, TYPE_FAIL when the server sent
     * another result, TYPE_EMPTY when it sent none. The context is not needed to decide.
     */
    public int getType(Context context) {
        if (result == null || result.trim().isEmpty()) {
            return TYPE_EMPTY;
        }
        return "success".equalsIgnoreCase(result) ? TYPE_SUCCESS : TYPE_FAIL;
    }
}
