package com.qualara.charteditor;

import java.awt.event.ActionEvent;

/**
 * Makes the editor's agents work on an event: every agent whose spec class the event is an
 * instance of is handed the event.
 */
public interface IFactory {

    /**
     * Hands the event with the editor state to each agent that handles its class.
     *
     * @return  the result of the last agent that returned one, or null
     */
    public Object create(ActionEvent event, EditorInfo info) throws Exception;
}
