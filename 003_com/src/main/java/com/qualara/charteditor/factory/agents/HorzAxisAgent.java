/*
 * Selects every horizontal-axis item of the current chart in response to a menu command. create
 * clears the selection and finds the x axes, using AxisUtil.getAxisForSplom when
 * TrinityUtil.isSPLOMChart holds and the dimension with role "x" otherwise. It then looks up each
 * axis's "baseline" item, adds a copy of it to the selection, forces a render and shows the
 * palette window. getAction builds the menu action lazily. updateEnableState turns the action off
 * while point-identification, lasso or rescale mode is active, while a text editor is open, or
 * when no x axis exists.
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

public class HorzAxisAgent extends AgentWorker implements Constants
{
	private ChartEditorAction 	cachedAction = null;
	
	public HorzAxisAgent(IFactory f)
	{
		super(f);
	}

	public Object create(Object eventSt) throws Exception
	{
		Object result = null;
		EventState es = (EventState)eventSt;
	
		MenuItemEvent e = (MenuItemEvent)es.getEvent();
		if ( e instanceof MenuItemEvent )
		{
			EditorInfo info = es.getInfo();
			int evid = e.getID();
			String cmd = e.getActionCommand();

			if (evid == 32754 || cmd.equals("SelectHorizontalAxis"))
			{
				ISelection sel = info.getSelection();
				// The selection is cleared before any axis lookup, so a chart with no x axis ends
				// up with nothing selected.
				sel.clear(false);	// Clean up previous selections
				VisualizationSpecification vSpec = info.getVisualizationSpecification();
				GraphSpecification gSpec = TrinityUtil.getGraphSpec(vSpec);

				AxisSpecification[] axSpec = null;
				// Looks up the graph spec again from vSpec instead of reusing gSpec; both come
				// from the same call.
				if (TrinityUtil.isSPLOMChart(TrinityUtil.getGraphSpec(vSpec)))
				{
					axSpec = AxisUtil.getAxisForSplom(gSpec, "x");
				}
				else
				{
					DimensionSpecification dSpec = TrinityUtil.getDimensionSpecByRole(vSpec, "x");
					if (dSpec != null)
						axSpec = dSpec.getAxisSpecifications();
				}

				// A missing x dimension or an empty axis array returns early, which skips the
				// render flag and the palette window.
				if (axSpec == null || axSpec.length == 0)
					return result;
				
				for (int i = 0; i < axSpec.length; i++)
				{
					String id = axSpec[i].getId();
					// Axes whose "baseline" item cannot be found are skipped without notice.
					ItemInfo ii = ItemPickHelper.getInstance().getItemInfoById(id, "baseline", info);
					if (ii != null)
					{
						// The attribute map is copied into a new HashMap, so the selected ItemInfo
						// does not share its map with ii.
						ItemInfo selII = ItemInfo.makeItemInfo(id, new HashMap(ii.getAll()));//copy ii.
						// Each axis is selected as a whole ("all"), with an empty index array and
						// 0.
						VESelectedItem selItem = new VESelectedItem(id, "all", new int[0], 0, selII, null); 
						sel.add(selItem, true, true);
					}
				}
				
				// Set RenderNeeded flag to force render
		          info.setRenderNeeded(true);
				info.getPaletteMgr().showPaletteWin();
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
		  return "SelectHorizontalAxis";
	  }

	  public Action getAction(String actionName, EditorInfo info)
	  {
	      if (actionName.equals(getActionId()))
	      {
	          if (cachedAction == null)
	          {
	        	  cachedAction = new ChartEditorAction(info, getActionId(), 32754);
	        	  cachedAction.configureAction(true);
	          }
	          return cachedAction;
	      }
	      return null;
	  }

	  public void updateEnableState(EditorInfo info)
	  {
		  boolean inMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() || RescaleChartAgent.inRescaleChartMode();
		  boolean textEditor = (info.getTextEditor() != null);
	      // Any active mode or an open text editor forces the action off; only when none applies
	      // does the existence of an x axis decide.
	      boolean menuItemEnable = inMode || textEditor ? false : getEnableState(info);

	      if (cachedAction != null)
	          cachedAction.setEnabled(menuItemEnable);
	  }

	  public boolean getEnableState(EditorInfo info)
	  {
		  return AxisUtil.doesAxisExist(info, "x");
	  }	
}
