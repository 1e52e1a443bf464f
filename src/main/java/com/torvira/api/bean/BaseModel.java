/*
 * Common base of the response beans: every subclass carries a settable int status code and a
 * message string alongside its own fields.
 */
package com.torvira.api.bean;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
