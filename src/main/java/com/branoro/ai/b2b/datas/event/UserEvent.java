/*
 * Event with only the EventAction inherited from BaseEvent, no extra fields.
 */
package com.branoro.ai.b2b.datas.event;

public class UserEvent extends BaseEvent {

    public UserEvent(EventAction action) {
        super(action);
    }
}
