/*
 * Event that adds an error code, progress text and error message to its action.
 */
package com.branoro.ai.b2b.datas.event;

public class AutoLoginEvent extends BaseEvent {
    public int errorcode;
    public String progressText;
    public String errorMsg;

    public AutoLoginEvent(EventAction action) {
        super(action);
    }
}
