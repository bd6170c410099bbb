package com.lanmevik.aa.logic.model.base;

/**
 * Base of every response: the envelope's status ("success" or an error code) and its message.
 * Subclasses declare their own data.
 */
public class BaseModel {

    private String status;

    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
}
