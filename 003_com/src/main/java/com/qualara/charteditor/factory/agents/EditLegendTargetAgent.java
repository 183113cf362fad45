/*
 * Runs an in-place text edit of a legend entry or label in the chart. An EditInPlaceEvent with
 * EditLegend or ActivateLegend opens one InPlaceEditor, and Finish or Cancel closes it. Opening
 * records the selected item, the entry's first aesthetic value and its case index, and disables
 * the palette; finishEdit reads these fields later. Finishing writes the edited text back to the
 * visualization specification in one of three ways: it recodes the legend variable, replaces an
 * overlay-scatter derived variable with a constant, or replaces a label's text. It then re-enables
 * the palette. The editor is held in a static field, so all instances share one edit session and a
 * new session cannot start while one is open.
 */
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
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.awt.Component;

public class EditLegendTargetAgent extends AgentWorker {

	/**
	 * Shared by all instances and non-null while an edit session is open; isEditing reports this,
	 * and create refuses to start another session while it is set.
	 */
	private static InPlaceEditor editor;
	private ISelectedItem item;
	private EditorInfo info;
	private String originalLabel = null;
	/**
	 * Index of the legend case being edited, taken from the item's aesthetics index array;
	 * finishEdit uses it to pick the derived variable in overlay scatter charts.
	 */
	private int caseIndex = -1;

	static String kRelabel = "relabel";
	static String kElement = "element";
	static String kVariable = "variable";
	static String kLegendTarget = "legendTarget";
	static String kAesthetic = "aesthetic";

	public EditLegendTargetAgent() {
		super();
		init();
	}

	public EditLegendTargetAgent(IFactory factory) {
		super(factory);
		init();
	}

	public static boolean isEditing() {
		return editor != null;
	}

	void init() {
	}

	/**
	 * Get event spec for this agent
	 *
	 * @return Class
	 */
	public Class getSpec() throws ClassNotFoundException {
		// The agent is registered for events of this class, and create casts every incoming event
		// to it.
		return Class.forName("com.qualara.charteditor.events.EditInPlaceEvent");
	}
	
	/**
	 * Returns the open editor's component; the editor field is null between sessions, so callers
	 * depend on isEditing being true.
	 */
	public static Component getComponent() {
		return editor.getComponent();
	}

	/**
	 * Dispatches on the action command. Returns an empty string when it handled the command, or
	 * null when it did nothing, for example Cancel with no open editor, or an edit command while
	 * an edit is already open.
	 */
	public Object create(Object obj) {
		Object returnObject = null;

		EventState state = (EventState) obj;
		info = state.getInfo();
		EditInPlaceEvent event = (EditInPlaceEvent) state.getEvent();

		if (event instanceof EditInPlaceEvent) {
			String actionCommand = event.getActionCommand();

			// Finish commits the text and marks the chart as changed only when an editor is open
			// and its text is non-null.
			if (actionCommand.equals("Finish")) {
				if (editor != null && editor.getText() != null) {
					finishEdit(info);
					info.setChartDirt(true);
				}
				returnObject = "";
			} else if (actionCommand.equals("Cancel") && editor != null) {
				// Cancel discards the text without touching the specification, restores the
				// palette and clears the session state.
				editor.cancelEdit();
				info.getPaletteMgr().enablePalette(true);
				editor = null;
				item = null;
				info = null;
				originalLabel = null;
				returnObject = "";
			} else if (editor == null
						&& (actionCommand.equals("EditLegend") || actionCommand
								.equals("ActivateLegend"))) {
				// An edit starts only when no editor is open, and the item under the event point
				// is resolved through the ProcessItemAtPoint source; an empty string is returned
				// even when that item has no item info.
				ProcessItemAtPoint pip = (ProcessItemAtPoint) event.getSource();
				item = pip.getItem(info);
				ItemInfo legendTargetInfo = item.getItemInfo();

				if (legendTargetInfo != null) {
					originalLabel = null;

					Object[] aesthetics = (Object[]) item.getItemInfo().get(
							ItemInfo.AESTHETICS_KEY);
					int[] index = (int[]) item.getItemInfo().get(
							ItemInfo.AESTHETICS_INDEX_KEY);
					// The first aesthetic value is the label shown in the legend and is kept as
					// the old value for recoding; index[0] is the case index.
					originalLabel = (String) aesthetics[0];
					caseIndex = index[0];

					// The palette stays disabled for the whole session, and both Finish and Cancel
					// re-enable it.
					info.getPaletteMgr().enablePalette(false);
					editor = new InPlaceEditor(legendTargetInfo, info);

					Integer slowClickPos = (Integer) legendTargetInfo
							.get(ItemInfo.CHAR_POSITION_KEY);
					int initCaretPosition = -1;

					// slow click: place the caret at the clicked character
					if (event.getActionCommand().equals("EditLegend")
							&& slowClickPos != null) {
						initCaretPosition = slowClickPos.intValue();
						CETracer.println("SlowClick = " + initCaretPosition);
					} else {
						CETracer.println("DoubleClick");
						// default caret position
						initCaretPosition = -1;
					}
					
					// The caret goes to the clicked character for a slow click with a known
					// position; otherwise -1 lets the editor choose.
					editor.handleEdit(item, extractScrollPane(info
							.getFrame().getContentPane()), initCaretPosition, 2);
				}
				returnObject = "";
			}
		}
		return returnObject;
	}

	/**
	 * Called to finish the legend edit.
	 *
	 * @param info the <code>EditorInfo</code> object that contains the
	 *             visualization specification
	 */
	public void finishEdit(EditorInfo info) {
		if (editor != null) {

			// The text is read before cancelEdit closes the editor. The static field is cleared
			// before the specification is changed, so a new session can start even if the update
			// below throws.
			String editedText = editor.getText();
			editor.cancelEdit();
			editor = null;

			if (editedText != null) {
				VisualizationSpecification spec = info
						.getVisualizationSpecification();
				// A non-null variable means the item is a legend target with an aesthetic; null
				// sends the text to the label branch instead.
				VariableSpecification var = getVariable(item.getName(), spec);

				if (var != null) {
					// Ordinary charts rename the category by recoding the old label to the edited
					// text within the variable.
					if (!TrinityUtil.isOverlayScatterChart(TrinityUtil
							.getGraphSpec(spec))) {
						// Recode the variable label
						RecodeVariables.recode(var, originalLabel, editedText,
								spec);
					} else {
						
						// Overlay scatter plot: set the derived variable for this
						// case to a constant holding the edited text.
						if (var instanceof ExpressionVariableSpecification) {
							String expression = ((ExpressionVariableSpecification) var)
									.getExpression();
						
							// In overlay scatter charts the legend variable is an expression; the
							// variable it refers to for caseIndex is looked up, and it is changed
							// only if it is a derived variable.
							VariableSpecification aggrVar = VariableUtil.getVariableFromExpression(var.getTop(), expression, caseIndex);
							// For example, edited text Sales gives the expression constant(Sales),
							// so that case's derived value becomes the literal text.
							String newExpr = "constant(" + editedText + ")";
							if(aggrVar instanceof DerivedVariableSpecification){
								((DerivedVariableSpecification)aggrVar).setValue(newExpr);
							}
						}
					}
				} else {
					// Since the item isn't a legendTarget item, find the item
					// that was selected in the spec and relabel it
					AbstractSpecification selectedItemSpec = (AbstractSpecification) info
							.getVisualizationSpecification().getSpecification(
									item.getName());
					if (selectedItemSpec instanceof LabelSpecification) {
						LabelSpecification labelSpec = (LabelSpecification) selectedItemSpec;
						// An undo snapshot is taken before the label's text elements are replaced
						// by the single edited string; other kinds of specification are left
						// unchanged.
						info.getUndoManager().addSpecUndo();
						InPlaceEditAgent.removeTextElements(labelSpec);
						labelSpec.addText(editedText);
					}
				}
			}
		}
		// Runs whether or not an editor was open, so the palette is re-enabled and the session
		// fields are cleared on every call.
		info.getPaletteMgr().enablePalette(true);

		item = null;
		info = null;
		originalLabel = null;
	}

	// Try and get the variable from legend item key
	public VariableSpecification getVariable(String key,
			VisualizationSpecification spec) {
		VariableSpecification retVal = null;

		AbstractSpecification s = (AbstractSpecification) spec
				.getSpecification(key);

		// Only a legend target that has an aesthetic yields a variable; any other specification,
		// or no specification for the key, gives null.
		if (s instanceof LegendTargetSpecification) {
			AestheticSpecification aes = ((LegendTargetSpecification) s)
					.getAesthetic();
			if (aes != null) {
				retVal = aes.getVariable();
			}
		}

		return retVal;
	}
}
