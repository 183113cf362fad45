/*
 * Handles in-place edit events for a category axis tick label through three commands. "EditAxis"
 * opens an editor on the tick at the event's source and disables the palette. "Finish" reads the
 * typed text and, when it differs, recodes the category of the axis variable as an undoable
 * change. "Cancel" just closes the editor. Both closing commands re-enable the palette. The editor
 * is static, so one edit is open across all instances. mItem and mOriginalLabel are instance
 * fields set on opening, so Finish recodes only on the instance that opened the edit; elsewhere
 * mOriginalLabel is null and nothing changes.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ProcessItemAtPoint;
import com.qualara.charteditor.events.EditInPlaceEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.InPlaceEditor;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Edits a tick label of a category axis in place ("EditAxis"); the text typed becomes the
 * category's new label ("Finish"), or is dropped ("Cancel"). One edit is open at a time.
 */
public class EditAxisAgent extends AgentWorker {

    /**
     * Static, so isEditing and every instance share it; it is non-null exactly while an edit is
     * open.
     */
    private static InPlaceEditor sEditor = null;
    private ISelectedItem mItem = null;
    /**
     * The label when the edit opened; Finish compares the typed text with it, and it is the old
     * value handed to the recode.
     */
    private String mOriginalLabel = null;

    public EditAxisAgent(final IFactory factory) {
        super(factory);
    }

    /** Is a tick label being edited? */
    public static boolean isEditing() {
        return sEditor != null;
    }

    /**
     * The event class is resolved by name at run time; a failed lookup throws
     * ClassNotFoundException to the caller.
     */
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.EditInPlaceEvent");
    }

    public Object create(final Object obj) {
        final EventState state = (EventState) obj;
        final EditorInfo info = state.getInfo();
        final String cmd = state.getEvent().getActionCommand();
        // Finish and Cancel act only with an editor open and EditAxis only with none, so a second
        // EditAxis during an edit falls through and returns null.
        if (sEditor != null && "Finish".equals(cmd)) {
            // The text is read before cancelEdit closes the editor.
            final String text = sEditor.getText();
            sEditor.cancelEdit();
            sEditor = null;
            // Unchanged text adds no undo entry and no recode, but the palette is still re-enabled
            // below.
            if (text != null && mOriginalLabel != null && !text.equals(mOriginalLabel)) {
                relabel(info, text);
            }
            info.getPaletteMgr().enablePalette(true);
            return "";
        }
        if (sEditor != null && "Cancel".equals(cmd)) {
            sEditor.cancelEdit();
            sEditor = null;
            info.getPaletteMgr().enablePalette(true);
            return "";
        }
        if (sEditor == null && "EditAxis".equals(cmd)) {
            mItem = ((ProcessItemAtPoint) state.getEvent().getSource()).getItem(info);
            final ItemInfo tick = mItem.getItemInfo();
            // Nothing opens unless the tick has content and the item names an axis specification
            // with a variable; mItem has already been replaced even when this returns null.
            if (tick == null || tick.get(ItemInfo.CONTENT_KEY) == null || variableOf(info) == null) {
                return null;
            }
            mOriginalLabel = (String) tick.get(ItemInfo.CONTENT_KEY);
            info.getPaletteMgr().enablePalette(false);
            sEditor = new InPlaceEditor(tick, info);
            // -1 is passed when the tick carries no character position.
            final Integer caret = (Integer) tick.get(ItemInfo.CHAR_POSITION_KEY);
            sEditor.handleEdit(mItem, extractScrollPane(info.getFrame().getContentPane()),
                    (caret != null) ? caret.intValue() : -1, 2);
            return "";
        }
        return null;
    }

    /** The variable of the category axis edited, or null. */
    private VariableSpecification variableOf(final EditorInfo info) {
        // Reads mItem, so it is only meaningful after EditAxis has set it; a non-axis
        // specification gives null.
        final Specification axis = info.getVisualizationSpecification().getSpecification(mItem.getName());
        return (axis instanceof AxisSpecification) ? AxisUtil.variableForAxis((AxisSpecification) axis) : null;
    }

    /** Gives the category the label typed, as an undoable change of the chart. */
    private void relabel(final EditorInfo info, final String text) {
        final VisualizationSpecification spec = info.getVisualizationSpecification();
        final VariableSpecification var = variableOf(info);
        if (var != null) {
            // The undo entry is added before the recode changes the specification, and the chart
            // is marked dirty afterwards.
            info.getUndoManager().addSpecUndo();
            RecodeVariables.recode(var, mOriginalLabel, text, spec);
            info.setChartDirt(true);
        }
    }
}
