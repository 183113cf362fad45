/*
 * Starts a demo window that shows one specification file in a JVisualization. main queues run on
 * the event dispatch thread, which builds and shows the frame and hands file loading to a single
 * background thread. LoadFileTask parses the file there, then passes the parsed specification to
 * the model back on the event dispatch thread. Clicking the visualization opens an input dialog
 * for each hit item at that point that has text content, and prints what was entered.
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

/**
 * The main harness for JVisualization.  Simple example, creates a window and shows the text of an item when you click it.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class Harness  implements Runnable {

    /**
     * The specification file to load.
     */
    private File file;

    /**
     * The file read later by LoadFileTask on the background thread.
     */
    public Harness(File f) {
        file = f;
    }

    /**
     * Opens a window showing the specification file named by the first argument.
     */
    public static void main(String[] args) {

        // The first argument is required; with none, args[0] throws
        // ArrayIndexOutOfBoundsException.
        Runnable r = new Harness(new File(args[0]));

        SwingUtilities.invokeLater(r);
    }

    public void run() {

    	Log.entering();

    	JFrame f = new JFrame();

    	// Closing disposes the frame rather than calling System.exit.
    	f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    	Log.finest("frame created");

    	final JVisualization visualization = new JVisualization();

    	// A non-null tooltip text registers the component with the ToolTipManager, which then asks
    	// getToolTipText(MouseEvent) for per-point popup text.
    	visualization.setToolTipText("");
    	// Click on something to display its associated text.
    	final JVisualization v = visualization;
    	visualization.addMouseListener(new MouseAdapter() {

    		public void mouseClicked(final MouseEvent me) {
    			// Several items can contain the click point, in which case one dialog opens after
    			// another.
    			for (HitInfo hitInfo : v.getModel().getHitInfo(me.getPoint())) {
    				if (hitInfo.getTextContent() != null) {
    					// showInputDialog returns null when cancelled, so "Change to null" is
    					// printed; the entered value is only printed and is not applied to the
    					// model.
    					String value = JOptionPane.showInputDialog("Value was: ", hitInfo.getTextContent());
    					System.out.println("Change to " + value);
    				}
    			}
    		}
    	});

    	Log.finest("JVisualization created");

    	// Use one background thread
    	ExecutorService executor = Executors.newSingleThreadExecutor();

    	// We create a background thread to do the loading.
    	executor.submit(new LoadFileTask(visualization.getModel()) );

    	// Lets the submitted load finish and then ends the worker thread; no further tasks are
    	// accepted.
    	executor.shutdown();

    	Log.finest("Load File Task started");

    	// The frame can appear before loading finishes, showing the model's default specification
    	// until the loaded one is set.
    	f.add(visualization);
    	Log.finest("visualization added to frame");

    	f.setSize(800, 600);
    	Log.finest("size set");

    	f.setLocationByPlatform(true);

    	f.setVisible(true);

    	Log.exiting();
    }

    private class LoadFileTask implements Callable<VisualizationSpecification> {
    	private VisualizationModel model;

    	LoadFileTask(VisualizationModel m) {
    		model = m;
    	}
    	public VisualizationSpecification call() throws Exception {
    		FileInputStream fis = null;
    		try {
    			fis = new FileInputStream(Harness.this.file);
    			final VisualizationSpecification specification = new VisualizationSpecification(fis);

    			// setSpecification fires change events to UI listeners, so it is queued onto the
    			// event dispatch thread instead of being called from this worker.
    			SwingUtilities.invokeLater(
    					new Runnable() {
    						public void run() {
    							LoadFileTask.this.model.setSpecification(specification);
    						}
    					}
    					);

    			return specification;
    		} finally {
    			// Closes the stream whether parsing succeeded or threw.
    			if (fis != null) {
    				fis.close();
    			}
    		}
    	}
    }
}
