/*
 * Handles the chart-options menu command by showing the palette window and selecting palette 6 in
 * it. create() acts on a MenuItemEvent that matches either the numeric id or the command string,
 * and it always returns null. getAction() builds one Swing action on the first request and caches
 * it.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;

import javax.swing.Action;

public class ChartOptionsAgent extends AgentWorker implements Constants {

	private ChartEditorAction cachedAction = null;

	public ChartOptionsAgent(IFactory factory) {
		super(factory);
	}

	public Object create(Object arg) throws Exception {
		Object instance = null;
		EventState eventState = (EventState) arg;
		MenuItemEvent event = (MenuItemEvent) eventState.getEvent();
		if (event instanceof MenuItemEvent) {
			EditorInfo info = eventState.getInfo();
			int id = event.getID();
			String command = event.getActionCommand();
			if ((id == 32756) || (command.equals("ChartOptions"))) {
				info.getPaletteMgr().showPaletteWin();
				info.getPaletteMgr().getPaletteWin().setSelectedPalette(6);
			}
		}
		return null;
	}

	public Class getSpec() throws ClassNotFoundException {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	protected String getActionId() {
		return "ChartOptions";
	}

	public Action getAction(String actionId, EditorInfo info) {
		if (actionId.equals(this.getActionId())) {
			if (cachedAction == null) {
				// The action is created once, bound to the first caller's EditorInfo, and reused
				// afterwards.
				cachedAction = new ChartEditorAction(info, this.getActionId(), 32756);
				cachedAction.configureAction(true);
			}
			return cachedAction;
		}
		return null;
	}

	public void updateEnableState(EditorInfo info) {
		boolean canPaste = false;
		canPaste = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode()
				|| RescaleChartAgent.inRescaleChartMode();
		canPaste = canPaste || info.getTextEditor() != null;
		// getEnableState() is always true, so the action is disabled only during point
		// identification, lasso selection or rescale mode, or while a text editor is open.
		canPaste = !canPaste && getEnableState(info);
		if (cachedAction != null) {
			cachedAction.setEnabled(canPaste);
		}
	}

	public boolean getEnableState(EditorInfo info) {
		return true;
	}

}
