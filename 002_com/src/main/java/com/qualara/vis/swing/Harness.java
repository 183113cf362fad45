/*
 * Opens a window that shows a visualization read from the file path given as the first argument.
 * The frame is built on the event dispatch thread. The specification file is parsed on a separate
 * single worker thread and then handed to the model back on the event dispatch thread. Clicking an
 * item that carries text content opens an input dialog and prints what was entered.
 */
package com.qualara.vis.swing;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Explore the Swing Visualization API.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Chart Designer\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public class Harness implements Runnable {

    private File file;

    public Harness(File file) {
        this.file = file;
    }

    public static void main(String[] args) {
        // Swing components must be created on the event dispatch thread, so all of the setup in
        // run is queued there; args[0] must be present or this throws before anything is queued.
        SwingUtilities.invokeLater(new Harness(new File(args[0])));
    }

    public void run() {
        Log.entering();

        JFrame frame = new JFrame();

        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        Log.finest("frame created");

        final JVisualization visualization = new JVisualization();
        // A non-null tool tip text registers the component with the tool tip manager, which is
        // what makes the per-location getToolTipText of JVisualization get asked.
        visualization.setToolTipText("");
        visualization.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                for (HitInfo hitInfo : visualization.getModel().getHitInfo(e.getPoint())) {
                    if (hitInfo.getTextContent() != null) {
                        // The dialog returns null when cancelled, which then prints as Change to
                        // null; nothing is written back to the specification.
                        String s = JOptionPane.showInputDialog("Value was: ", hitInfo.getTextContent());
                        System.out.println("Change to " + s);
                    }
                }
            }

        });

        Log.finest("JVisualization created");

        ExecutorService svc = Executors.newSingleThreadExecutor();
        svc.submit(new LoadFileTask(visualization.getModel()));
        // Shutting down right after the submit lets the one queued load run to completion while
        // the executor accepts no further work.
        svc.shutdown();

        Log.finest("Load File Task started");

        frame.add(visualization);
        Log.finest("visualization added to frame");

        frame.setSize(800, 600);
        Log.finest("size set");

        frame.setLocationByPlatform(true);

        frame.setVisible(true);

        Log.exiting();
    }

    private class LoadFileTask implements Callable<VisualizationSpecification> {

        private VisualizationModel model;

        LoadFileTask(VisualizationModel model) {
            this.model = model;
        }

        public VisualizationSpecification call() throws Exception {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                final VisualizationSpecification specification = new VisualizationSpecification(in);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The model gets the specification on the event dispatch thread because
                        // setting it fires change events that repaint Swing components.
                        model.setSpecification(specification);
                    }
                });

                return specification;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
    }
}
