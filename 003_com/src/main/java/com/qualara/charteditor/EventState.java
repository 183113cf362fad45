package com.qualara.charteditor;

import java.awt.event.ActionEvent;

/**
 * What an agent is handed: the event and the editor it happened in.
 */
public class EventState {

    private final ActionEvent mEvent;
    private final EditorInfo mInfo;

    public EventState(final ActionEvent event, final EditorInfo info) {
        // The references are kept as passed; later changes to the editor state show through.
        mEvent = event;
        mInfo = info;
    }

    public ActionEvent getEvent() {
        return mEvent;
    }

    public EditorInfo getInfo() {
        return mInfo;
    }
}
