/*
 * Copies the current chart to the clipboard in two forms. On a matching MenuItemEvent, create()
 * renders the editor's visualization at the editor frame size as enhanced metafile bytes and as
 * BMP bytes, then passes each byte array to MetafileMaker or BitmapMaker. Each step can fail
 * without stopping the other; failures are only logged, and create() always returns null.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.IImageWriter;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.imageWriter.BMPByteArrayWriter;
import com.qualara.charteditor.imageWriter.EMFWriter;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Visualization;

import java.io.ByteArrayOutputStream;

import javax.swing.Action;

public class CopyChartAgent extends AgentWorker implements Constants {

	/**
	 * Package-visible cache filled by getAction(); updateEnableState() acts only once it is set.
	 */
	ChartEditorAction cachedAction = null;

	public CopyChartAgent(IFactory factory) {
		super(factory);
	}

	protected String getActionId() {
		return "CopyChart";
	}

	public Action getAction(String actionId, EditorInfo info) {
		if (actionId.equals(this.getActionId())) {
			if (cachedAction == null) {
				cachedAction = new ChartEditorAction(info, this.getActionId(), 32782);
				cachedAction.configureAction(false);
			}
			return cachedAction;
		}
		return null;
	}

	public Class getSpec() throws ClassNotFoundException {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	public Object create(Object arg) {
		Object instance = null;
		EventState event = (EventState) arg;
		MenuItemEvent klickevent = (MenuItemEvent) event.getEvent();
		// A null event is ignored; the id or the command string must match before anything is
		// rendered.
		if (klickevent != null) {
		byte bb[];
		MetafileMaker mfm;
		EditorInfo info = event.getInfo();
		int id = klickevent.getID();
		String command = klickevent.getActionCommand();
		if ( (id == 32782) || (command.equals("CopyChart")) ) {
			boolean metafileOnClipboard = false;
			bb = getMetafileAsBytes(info);
			if (bb != null) {
				try {
					mfm = new MetafileMaker();
					mfm.putEnhMetafileOnClipboard(bb, true);
					metafileOnClipboard = true;
				} catch (Exception excp) {
					info.getDebugOutputWindow().println("Can't put metafile bytes on Windows clipboard");
				}
			}
			bb = getBitmapAsBytes(info);
			if (bb != null) {
				try {
					BitmapMaker bm = new BitmapMaker();
					// The second argument is true only when the metafile step produced no bytes or
					// threw.
					bm.putBitmapOnClipboard(bb, (!metafileOnClipboard));
				} catch (Exception excp) {
					info.getDebugOutputWindow().println("Can't put bitmap bytes on Windows clipboard");
				}
			}

		}
		}
		return instance;
	}

	protected byte[] getMetafileAsBytes(EditorInfo info) {
		// write the metafile bytes to a byte array.

		Visualization temp = null;
		ByteArrayOutputStream baos = null;
		byte metafileBytes[];

		try {
			int size = 4096;

			EMFWriter metafileWriter = new EMFWriter();

			baos = new ByteArrayOutputStream(size);

			temp = info.getVisualization();
			MyEditor editor = info.getEditor();
			// The output size is set to the editor frame's width and height before writing, so the
			// metafile uses those dimensions.
			temp.setOutputSize(editor.getFrameWidth(), editor.getFrameHeight());

			metafileWriter.write(temp, baos);
			metafileBytes = baos.toByteArray();
			baos.close();

			return metafileBytes;

		} catch (Exception err) {
			CETracer.printStackTrace(err, MyEditor.debug);
			return null;
		}

	}

	protected byte[] getBitmapAsBytes(EditorInfo info) {

		Visualization temp = null;
		int size;
		ByteArrayOutputStream baos = null;
		byte bytes[];

		try {
			MyEditor editor = info.getEditor();
			int w = editor.getFrameWidth();
			int h = editor.getFrameHeight();

			// For example, a 400 by 300 frame gives 3*400*300+256 = 360256 bytes, and the stream
			// still grows if the BMP is larger. If the int product overflows to a negative size,
			// the stream constructor throws, and the catch below returns null.
			size = 3 * w * h + 256; // initial buffer: 3 bytes per pixel plus header room
			IImageWriter iiw = new BMPByteArrayWriter();

			baos = new ByteArrayOutputStream(size);

			temp = info.getVisualization();
			temp.setOutputSize(w, h);
			iiw.write(temp, baos);

			bytes = baos.toByteArray();
			baos.close();

			return bytes;

		} catch (Exception err) {
			CETracer.printStackTrace(err, MyEditor.debug);
			return null;
		}
	}

	public void updateEnableState(EditorInfo info) {
		boolean canPaste = false;
		canPaste = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode()
				|| RescaleChartAgent.inRescaleChartMode();
		canPaste = canPaste || info.getTextEditor() != null;
		// getEnableState() always returns true, so only the editor modes and an open text editor
		// disable copying.
		canPaste = !canPaste && getEnableState(info);

		if (cachedAction != null) {
			cachedAction.setEnabled(canPaste);
		}
	}

	public boolean getEnableState(EditorInfo info) {
		return true;
	}

}
