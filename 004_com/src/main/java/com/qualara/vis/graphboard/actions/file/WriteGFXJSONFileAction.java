/*
 * Exports the visualization as JSON text produced by a GFX processor. The action starts disabled
 * and listens to the model, turning on or off with each event according to the model's validity.
 * actionPerformed offers a .json chooser starting from the location remembered under "exportJSON",
 * adds the suffix if missing and stores the chosen file back. It then calls writeFile, and any
 * Throwable goes to the graphboard's error handler. writeFile renders into the processor and
 * writes its string form as UTF-8.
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
import com.qualara.vis.processors.GFXProcessor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

public class WriteGFXJSONFileAction extends AbstractAction implements
		NviznModelEventListener {
	private Graphboard graphboard;
	
	private static final String KEY="exportGFXJSON";
	

	public WriteGFXJSONFileAction(Graphboard graphboard) {
		super(ActionInternationalization
				.getLocalizedMessage("exportGFXJSON"));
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
			// This key holds the last chosen file itself, not its folder as the image exports
			// store under "export".
			VisFileChooser fc = new VisFileChooser(graphboard,GraphboardPreferences.getFile("exportJSON"),
					new String[] { ".json" }, ActionInternationalization
							.getLocalizedMessage("gfxJsonFiles",new Object[] { "(*.json)" }), true);
			File file = fc.chooseFile();
			
			if (file != null) {
				// For example, "graph" becomes "graph.json", while "graph.json" is kept as is.
				if (!file.getName().endsWith(".json")) {
					file = new File(file.getParent(), file.getName() + ".json");
				}
				GraphboardPreferences.putFile("exportJSON", file);
				writeFile(file);
			}

		} catch (Throwable t) {
			// Catching Throwable also routes Errors and the reflective exceptions declared by
			// writeFile to the handler.
			graphboard.getErrorHandler().handleThrowable(t);
		}
	}
		
	public void writeFile(File file) throws IOException,
			VisualizationException, ClassNotFoundException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {	
		Visualization vis = graphboard.getVisualizationComponent().getVisualization();
		// Opening the stream creates or truncates the file before any rendering happens.
		FileOutputStream outStream = new FileOutputStream(file);
		GFXProcessor gfx = new GFXProcessor();
		vis.runProcessor(gfx);
	
		Writer outwriter = new OutputStreamWriter(outStream,"UTF-8");
		// The whole JSON is built in memory first and written in one call.
		String src = gfx.toString();

		outwriter.write(src);
		// Closing the writer also closes the underlying file stream.
		outwriter.close();
	}

}
