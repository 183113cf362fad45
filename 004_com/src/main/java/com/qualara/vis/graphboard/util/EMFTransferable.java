/*
 * Exposes the board's current visualization to the clipboard or to drag-and-drop as a one-element
 * file list holding a freshly rendered EMF file. Only the file-list flavor is offered, so targets
 * receive a List of File objects.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.Visualization;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.processors.EMFProcessor;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EMFTransferable implements Transferable {
	private DataFlavor emfDataFlavor;
	private Graphboard graphboard;
	
	public EMFTransferable(Graphboard gb) {
		this.graphboard = gb;
		this.emfDataFlavor = DataFlavor.javaFileListFlavor;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { emfDataFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return emfDataFlavor.equals(flavor);
	}

	@SuppressWarnings("unchecked")
	public List getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (emfDataFlavor.equals(flavor)) {
			List list = new ArrayList();
			// Each request renders into a new temporary file, which is kept until the JVM exits.
			File tempEMF = File.createTempFile("temp", ".emf");
			try {
				Visualization viz = graphboard.getVisualizationComponent().getVisualization();
				FontRenderContext frc = graphboard.getVisualizationComponent().getFontRenderContext();
				// The output rectangle is sized from the visualization's output width and height
				// for the component's font render context.
				EMFProcessor emfProcessor = new EMFProcessor(new Rectangle(viz.getOutputWidth(frc),viz.getOutputHeight(frc)), tempEMF.getAbsolutePath(), true);
				viz.runProcessor(emfProcessor);
			} catch (Exception e) {
				graphboard.getErrorHandler().handleThrowable(e);
			}
			list.add(tempEMF);
		    tempEMF.deleteOnExit();
			return list;
		}
		throw new UnsupportedFlavorException(flavor);
	}

}
