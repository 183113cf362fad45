/*
 * Selects every vertical axis of the chart when the "SelectVerticalAxis" menu item fires. create()
 * clears the selection and takes the y axes from AxisUtil.getAxisForSplom for scatter-plot-matrix
 * charts, or from the "y" dimension otherwise. Each axis whose "baseline" item can be found is
 * added to the selection. Then a render is requested and the palette shown. The single action is
 * built lazily, and updateEnableState enables it only when a y axis exists and no blocking mode or
 * text editor is active.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import java.util.HashMap;

import javax.swing.Action;

/**
 * Listen to a MenuItemEvent, then select the vertical axis.
 */
public class VertAxisAgent extends AgentWorker implements Constants
{
	/**
	 * Built on the first matching getAction call and reused after that.
	 */
	private ChartEditorAction cachedAction = null;

	public VertAxisAgent(IFactory factory)
	{
		super(factory);
	}


	public Object create(Object info) throws Exception
	{
		Object errObj = null;
		final EventState state = (EventState)info;
		MenuItemEvent menuItemAE = (MenuItemEvent) state.getEvent();

		if ( menuItemAE instanceof MenuItemEvent )
		{
			final EditorInfo editorInfo = state.getInfo();
			final int ID = menuItemAE.getID();
			final String actionCommand = menuItemAE.getActionCommand();

			// 32753 is the ID given to the cached action, so the ID or the command string selects
			// the axes.
			if (ID == 32753 || actionCommand.equals("SelectVerticalAxis") )
			{
				final ISelection selections = editorInfo.getSelection();
				// Clearing first means the result holds only the axes added below.
				selections.clear(false);

				final VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
				final GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
				final AxisSpecification[] axes;

				//retrieve the axis
				if (TrinityUtil.isSPLOMChart(TrinityUtil.getGraphSpec(visSpec)))
				{
					axes = AxisUtil.getAxisForSplom(graphSpec, "y");
				}
				else
				{
					// A chart without a "y" dimension gets null axes and stops at the check below.
					final DimensionSpecification vertDimSpec = TrinityUtil.getDimensionSpecByRole(visSpec, "y");
					axes = (vertDimSpec != null) ? vertDimSpec.getAxisSpecifications() : null;	
				}
				
				// Returning here leaves the selection cleared, with no render requested and no
				// palette shown.
				if ( axes == null || axes.length == 0 )
					return errObj;

				for ( int i=0 ; i < axes.length ; i++ )
				{
					final String id = axes[i].getId();
					// Axes with no "baseline" item are skipped rather than failing the whole
					// selection.
					final ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(id, "baseline", editorInfo);
					
					if ( itemInfo != null )
					{
						// new HashMap copies the entries from getAll, so the selected item gets
						// its own map.
						final ItemInfo realItemInfo = ItemInfo.makeItemInfo(id, new HashMap (itemInfo.getAll()));
						// The "all" part and the empty index array mark the whole axis as
						// selected.
						selections.add(new VESelectedItem(id, "all", new int[0], 0, realItemInfo, null), true, true);
					}
				}

				editorInfo.setRenderNeeded(true);
				editorInfo.getPaletteMgr().showPaletteWin();
			}
		}
		return null;
	}

	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}


	protected String getActionId()
	{
		return "SelectVerticalAxis";
	}

	public Action getAction(String actionId, EditorInfo editorInfo)
	{
		if(actionId.equals(getActionId()))
		{
			if(cachedAction == null)
			{
				//Block of code where the desired action should be instantiated.
				cachedAction = new ChartEditorAction(editorInfo, getActionId(), 32753);
				cachedAction.configureAction(true);
			}
			return cachedAction;
		}
		return null;
	}

	/**
	 * The action is disabled during point identification, lasso or rescale modes, or while a text
	 * editor is open.
	 */
	public void updateEnableState(EditorInfo editorInfo)
	{
		boolean inDataID = DataIdentificationAgent.inPointIDMode();
		boolean inLassoSelect = LassoSelectAgent.inLassoSelectMode();
		boolean inRescaleChart = RescaleChartAgent.inRescaleChartMode();

		boolean inDI = inDataID || inLassoSelect || inRescaleChart;
		boolean inTE = editorInfo.getTextEditor() != null;

		boolean ableToEnabled = !inDI && !inTE && getEnableState(editorInfo);

		if(cachedAction != null)
			cachedAction.setEnabled(ableToEnabled);
	}

	/**
	 * Enabled only when AxisUtil reports a "y" axis.
	 */
	public boolean getEnableState(EditorInfo editorInfo)
	{
		if ( AxisUtil.doesAxisExist(editorInfo, "y") )
		{
			return true;
		}
		return false;
	}
}
