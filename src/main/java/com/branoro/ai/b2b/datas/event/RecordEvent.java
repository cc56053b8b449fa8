/*
 * Event with only the EventAction inherited from BaseEvent, no extra fields.
 */
package com.branoro.ai.b2b.datas.event;

public class RecordEvent extends BaseEvent {

    public RecordEvent(EventAction action) {
        super(action);
    }
}
