/*
 * Serializable holder for a single message string, set and read through its accessors.
 */
package com.velradex.make.me.smart.exitpage_new.model;

import java.io.Serializable;

public class ExitMessage implements Serializable {
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
