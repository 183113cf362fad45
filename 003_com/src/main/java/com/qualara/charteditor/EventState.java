package com.qualara.charteditor;

import java.util.EventObject;

/**
 * What an agent is handed: the event and the editor it happened in.
 */
public class EventState {

    private final EventObject mEvent;
    private final EditorInfo mInfo;

    public EventState(final EventObject event, final EditorInfo info) {
        mEvent = event;
        mInfo = info;
    }

    public EventObject getEvent() {
        return mEvent;
    }

    public EditorInfo getInfo() {
        return mInfo;
    }
}
