package com.ralnoro.svcs.mail.client;

import java.io.Serializable;

/**
 * One email address, as kept by {@link Mail}.
 */
public class MailAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Returns the address itself, which is how the mail summary prints recipients.
     */
    public String toString() {
        return this.address;
    }
}
