package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ProcessItemAtPoint;
import com.qualara.charteditor.events.EditInPlaceEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.InPlaceEditor;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * On receipt of an edit in place event determines which chart item is to be edited and provides the facility for the
 * user to change its text. Activates an InPlaceEditor control and manages its lifetime.
 *
 * This agent method receives an EventState as its argument and returns a null Object.
 *
 */
public class InPlaceEditAgent extends AgentWorker {
	private ISelectedItem item;

	private EditorInfo info;

	/**
	 * Static, so only one in-place edit can be active across all agent instances; isEditing reads
	 * it.
	 */
	private static InPlaceEditor editor;

	public InPlaceEditAgent() {
		init();
	}

	public InPlaceEditAgent(IFactory f) {
		super(f);
		init();
	}

	public static boolean isEditing() {
		return editor != null;
	}

	void init() {
	}

    public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.EditInPlaceEvent");
	}

    /**
     * Valid only while an edit is active; editor is null otherwise.
     */
    public Component getComponent() {
    	return editor.getComponent();
    }

    /**
     * Determines which chart item has been selected and acts accordingly. If the user is currently editing a chart item
     * the event is one requesting a finish to the editing or a cancellation in which case this method acts accordingly.
     *
     * The method then creates a InPlaceEditor control for the required item and activates it.
     *
     */
    public Object create(Object eventSt) {
		Object result = null;
		EventState es = null;
		EditInPlaceEvent is = null;
		es = (EventState) eventSt;
		info = es.getInfo();
		is = (EditInPlaceEvent) es.getEvent();
		if (is instanceof EditInPlaceEvent) {
			String cmd = is.getActionCommand();
			// Finish keeps a local copy of info because finishEdit sets the field to null.
			if (cmd.equals("Finish")) {
				if (editor != null) {
					EditorInfo info = this.info;
					finishEdit();
					info.getPaletteMgr().enablePalette(true);
					info.setChartDirt(true);
				}
			} else if (cmd.equals("Cancel") && editor != null) {
				// Cancel clears all state so the next edit starts fresh.
				editor.cancelEdit();
				info.getPaletteMgr().enablePalette(true);
				editor = null;
				item = null;
				info = null;
			}
			else if(cmd.equals("EditLabel") || cmd.equals("ActivateLabel")) {
				// Both "EditLabel" and "ActivateLabel" start an edit of the item under the point.
				item = ((ProcessItemAtPoint)is.getSource()).getItem(info);
				ItemInfo ii=item.getItemInfo();
				if(ii != null) {
					try { // disable the palette while editing
						// Nested invokeLater pushes palette disabling behind events already
						// queued; the null checks cover an edit that ended before it runs.
						SwingUtilities.invokeLater(new Runnable() {
					    	public void run()
					    	{
					    		SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										if (info != null && info.getPaletteMgr() != null)
											info.getPaletteMgr().enablePalette(false);
									}
						    	});
					    	}
						});

						editor = new InPlaceEditor(ii,info);

							int pos = -1;

							// A slow click places the caret at the clicked character; a double
							// click passes -1 for no caret position.
							if (is.getActionCommand().equals("EditLabel")) {
								Integer p = (Integer)ii.get(ItemInfo.CHAR_POSITION_KEY);

								if (p != null) {
									pos = p.intValue();
								}

								CETracer.println("SlowClick = "+pos);
							}
							else {
								pos = -1;
								CETracer.println("DoubleClick");
							}

							// Legend, axis and point labels get 2, framed labels 1, all others 0;
							// legend wins if several tests match.
							int valign = 0;

							if (isLegendText()) {
								valign = 2;
							}
							else if (isFramedLabel()) {
								valign = 1;
							}
							else if (isAxisText()) {
								valign = 2;
							}
							else if (isPointLabel()) {
								valign = 2;
							}

							editor.handleEdit(item,extractScrollPane(info.getFrame().getContentPane()),pos,valign);
					}
					catch(Error e){
						e.printStackTrace();
					}
				}
			}
		}
		return(result);
    }

    /**
     * Determines whether the selected chart item is a frame label.
     *
     * @return true if selected item is a frame label; else false.
     */
    protected boolean isFramedLabel() {
		boolean is = false;

		AbstractSpecification spec;

		String name = item.getName();

		spec = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(name);

		if (spec != null) {
			Object o=spec.getParent();
			if(o instanceof FrameSpecification)
				is=true;
		}

		return is;
	}

    /**
     * Determines whether the selected chart item is an axis label.
     *
     * @return true if selected item is an axis label; else false.
     */
	protected boolean isAxisText() {
		boolean isAxisText = false;

		AbstractSpecification spec;

		String name = item.getName();

		spec = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(name);

		if (spec != null) {
			Object o=spec.getParent();
			if(o instanceof AxisSpecification)
				isAxisText=true;
		}

		return isAxisText;
	}


	/**
     * Determines whether the selected chart item is a legend label.
     *
     * @return true if selected item is a legend label; else false.
     */
	protected boolean isLegendText()
	{
		boolean isLegend = false;

		AbstractSpecification spec;

		String name = item.getName();

		 spec = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(name);

		if (spec != null) {
			Object o=spec.getParent();
			if(o instanceof LegendSpecification)
				isLegend=true;
		}

		return isLegend;
	}

		/**
	     * Determines whether the selected chart item is a point label.
	     *
	     * @return true if selected item is a point label; else false.
	     */
		protected boolean isPointLabel()
		{
			boolean isLabel = false;

			AbstractSpecification spec;

			String name = item.getName();

			 spec = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(name);

			if (spec != null) {
				Object o=spec.getParent();
				if(o instanceof GuideSpecification)
					isLabel=true;
			}

			return isLabel;
		}

	/**
	 * Ends the edit operation and updates the chart specification with the new text.
	 *
	 */
	public void finishEdit()
	{
		// The text is read before cancelEdit, which tears the editor down.
		String text = editor.getText();

		editor.cancelEdit();

		editor = null;

		if (text != null) {
			LabelSpecification textSpec;

			String name = item.getName();

			AbstractSpecification spec = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(name);

			// Only label specs take the new text; for other items the text is discarded but the
			// state is still cleared.
			if (spec instanceof LabelSpecification) {
				textSpec = (LabelSpecification) spec;
				info.getUndoManager().addSpecUndo();
				// Old text children are removed first so the label holds just the new text.
				removeTextElements(textSpec);
				textSpec.addText(text);
			}
		}

		item = null;

		info = null;
	}

	/**
	 * Removes remnants of previous text settings in the specification.
	 */
	public static void removeTextElements(LabelSpecification specification)
	{
		VisSpecificationList specList = TrinityUtil.getSpecsByName(specification, "text");
		// The length is read once; each child is removed through its own parent.
		int l = specList.getLength();
		for (int i = 0; i < l; i++) {
			AbstractSpecification spec = (AbstractSpecification) specList.item(i).getParent();
			spec.remove(specList.item(i));
		}
	}
}
