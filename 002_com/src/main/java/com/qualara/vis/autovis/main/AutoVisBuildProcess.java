/*
 * Builds a visualization specification on its own thread and hands the result to the event
 * dispatch thread, where it replaces what the given component shows. The AutoBuilder produces the
 * spec, popups are added, and the stylesheet text loaded from basicStyle.txt when this object is
 * created is applied last.
 */
package com.qualara.vis.autovis.main;

import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.autovis.builder.AutoBuilder;
import com.qualara.vis.autovis.graph.GraphBuilder;
import com.qualara.vis.autovis.resource.ResourceManager;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

public final class AutoVisBuildProcess extends Thread implements VisualizationComponentErrorHandler {
    private final AutoBuilder builder;
    private final VisualizationComponent component;
    private final String style = ResourceManager.getResourceText("basicStyle.txt");

    public AutoVisBuildProcess(final VisualizationComponent component, AutoBuilder builder) {
        this.component = component;
        this.builder = builder;
    }

    public void run() {
        try {
            final VisualizationSpecification spec = buildSpec();
            component.setErrorHandler(this);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Setting the specification touches Swing state, so it is queued on the event
                    // thread while the slow build above stays off that thread.
                    component.getVisualization().setSpecification(spec);
                }
            });
        } catch (Exception e) {
            // If building or styling fails, the component keeps what it showed before, and the
            // failure shows only in this dialog and the stack trace.
            JOptionPane.showMessageDialog(component.getJComponent(), "An error prevented the visualization from being shown");
            e.printStackTrace();
        }
    }

    public VisualizationSpecification buildSpec() throws Exception {
        final VisualizationSpecification spec = builder.buildSpecification();
        GraphBuilder.addPopups(spec);
        final StyleSheetAction astyle = new StyleSheetAction(style);
        astyle.modify(spec);
        return spec;
    }

    public void handleThrowable(Throwable t) {
        t.printStackTrace();
    }

    /**
     * The show flag has no effect; both overloads only print the stack trace.
     */
    public void handleThrowable(Throwable t, boolean show) {
        handleThrowable(t);
    }
}
