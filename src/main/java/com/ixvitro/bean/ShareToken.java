/*
 * Serializable holder for a share id, its token and the moment the token runs out; it only stores
 * the values it is given and never checks expiry itself.
 */
package com.ixvitro.bean;

import java.io.Serializable;

public class ShareToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String token;
    /** absolute expiry time in ms */
    private long expiresIn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
