/*
 * Base for all events; holds the EventAction given at construction.
 */
package com.branoro.ai.b2b.datas.event;

public abstract class BaseEvent {

    public EventAction action;

    public BaseEvent(EventAction action) {
        this.action = action;
    }

}
