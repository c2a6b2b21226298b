package com.ralnoro.svcs.mail.client;

import java.io.Serializable;

/**
 * One inline file of a {@link Mail}: its name, which keys it in the mail, and its bytes.
 */
public class InlineData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private byte[] data;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }
}
