package com.qualara.charteditor;

import java.awt.event.ActionEvent;

/**
 * Receives the chart editor's notices to its host (the chart was changed, saved or closed).
 */
public interface INotifier {

    /**
     * Hands the host one notice of the editor as an event.
     */
    public void notify(ActionEvent event);
}
