package com.sj.baselibrary.model;

/**
 * An EventBus message: a code and what comes with it.
 */
public class EventMessage {
    public int type;
    public Object data;

    public EventMessage(int type) {
        this.type = type;
    }
}
