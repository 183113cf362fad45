/*
 * Exports the visualization as an HTML file by streaming a VML processor's output straight to
 * disk. The action starts disabled and listens to the model, so each model event re-evaluates its
 * enabled state from the model's validity. actionPerformed offers a chooser for .html and .htm
 * files starting at the "export" location and adds ".html" unless either suffix is present. It
 * stores the chosen file under that key and calls writeFile. Any Throwable is passed to the
 * graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.VMLProcessor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

public class WriteHTMLFileAction extends AbstractAction implements
		NviznModelEventListener {
	private Graphboard graphboard;
	
	private static final String KEY="exportHTML";
	

	public WriteHTMLFileAction(Graphboard graphboard) {
		super(ActionInternationalization
				.getLocalizedMessage("exportHTML"));
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		setEnabled(false);
	}

	@Override
	public void modelChanged(NviznModelEvent e) {
		setEnabled(graphboard.getModel().isValid());
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent event)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			VisFileChooser fc = new VisFileChooser(graphboard,GraphboardPreferences.getFile("export"),
					new String[] { ".html", ".htm" }, ActionInternationalization
							.getLocalizedMessage("htmlFiles",
									new Object[] { "(*.htm, *.html)" }), true);
			File file = fc.chooseFile();
			
			if (file != null) {
				// For example, "report.htm" is kept, while "report" becomes "report.html".
				if (!file.getName().endsWith(".html")
						&& !file.getName().endsWith(".htm")) {
					file = new File(file.getParent(), file.getName() + ".html");
				}
				// The image actions store a folder under this same key, while this stores the
				// file; both are read back by getFile("export").
				GraphboardPreferences.putFile("export", file);
				writeFile(file);
			}

		} catch (Throwable t) {
			graphboard.getErrorHandler().handleThrowable(t);
		}
	}
		
	public void writeFile(File file) throws IOException,
			VisualizationException, ClassNotFoundException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		Visualization vis =graphboard.getVisualizationComponent().getVisualization();
		FileOutputStream outStream = new FileOutputStream(file);
		// The processor writes into the stream while it runs, so the stream may only be closed
		// after this call returns.
		vis.runProcessor(new VMLProcessor(outStream, true, false,"http://unknown"));
		outStream.close();
	}

}
