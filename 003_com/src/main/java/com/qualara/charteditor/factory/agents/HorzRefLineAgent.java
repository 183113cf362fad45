/*
 * Adds a reference line across the chart's y axis on a menu command and selects it. create calls
 * addHorzRefLine, which records an undo point, builds a 1pt line guide at a position taken from
 * the first y axis, hides it in facets where facet1 equals facet2 on SPLOM charts, and stores the
 * new guide's id in mRefLineId. create then marks the chart dirty and selects that id. Whether or
 * not a line was added, create requests a render, shows the palette window and selects palette 27.
 * getAction and getActionEx each cache an action under the same command id, and both are updated
 * by updateEnableState and updateMenuItemText.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class HorzRefLineAgent extends AgentWorker implements Constants
{
	/**
	 * Plain action, created by getAction on its first request.
	 */
	private ChartEditorAction 	mCachedAction = null;
	/**
	 * Parameterised variant from getActionEx. Its params are applied only when it is first
	 * created, so later calls with different params return the action configured with the first
	 * ones.
	 */
	private ChartEditorAction 	mCachedActionEx = null;
	/**
	 * Output of addHorzRefLine. It is reset to null at the start and set to the new guide's id
	 * only on success, which is why create reads it only after a true result.
	 */
	private String mRefLineId = null;
	
	public HorzRefLineAgent(IFactory f)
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

			if (evid == 32743 || cmd.equals("HorzRefLine"))
			{
	    		try
	    		{
	    			// Any exception thrown while adding the line is printed through CETracer and
	    			// then swallowed, so the render and palette steps below still run.
	    			if (addHorzRefLine(info) == true)
		    		{
		    			info.setChartDirt(true); 
		    			//select the new line
		    			ISelection sel = info.getSelection();
		    			sel.clear(false);
		    			ItemInfo ii = ItemInfo.makeItemInfo(mRefLineId);
		    			VESelectedItem selItem = new VESelectedItem(mRefLineId, null, new int[0], 0, ii, null);
		    			selItem.setSelectionType(1);
		    			sel.add(selItem, true); 
		    		}
	    		} 
	    		catch (Exception ee)
	    		{
		        	CETracer.printStackTrace(ee, MyEditor.debug);
	    		}
   				// Runs for every handled command, including when no line was added.
   				info.setRenderNeeded(true);
				IPaletteManager mgr = info.getPaletteMgr();
   				mgr.showPaletteWin();
   				mgr.setSelectedPalette(27);
				return result;
			}
		}
		return result;
	}

	  public Class getSpec() throws ClassNotFoundException
	  {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	  }
	
	  protected String getActionId()
	  {
		  return "HorzRefLine";
	  }

	  public Action getAction(String actionName, EditorInfo info)
	  {
	      if (actionName.equals(getActionId()))
	      {
	          if (mCachedAction == null)
	          {
	        	  mCachedAction = new ChartEditorAction(info, getActionId(), 32743);
	        	  mCachedAction.configureAction(true);
	          }
			  return mCachedAction;
	      }
		  return null;
	  }

	  /**
	   * Uses the same command id as getAction but is configured through configureActionEx with the
	   * given params.
	   */
	  public Action getActionEx(String actionName, EditorInfo info, String params)
	  {
	      if (actionName.equals(getActionId()))
	      {
	          if (mCachedActionEx == null)
	          {
	        	  mCachedActionEx = new ChartEditorAction(info, getActionId(), 32743);
	        	  mCachedActionEx.configureActionEx(true, params);
	          }
			  return mCachedActionEx;
	      }
		  return null;
	  }

	  private boolean addHorzRefLine(EditorInfo info) throws Exception
	  {
	        boolean result = false;
	        
			// Cleared first so that an early or failed return never leaves the id of an earlier
			// line behind.
			mRefLineId = null;	// return value

			VisualizationSpecification vSpec = info.getVisualizationSpecification();
			DimensionSpecification dSpec = TrinityUtil.getDimensionSpecByRole(vSpec, "y");
			AxisSpecification[] axSpecArr = dSpec.getAxisSpecifications();
			
			if (axSpecArr == null || axSpecArr.length == 0)
				return result;
			
			// Prefers the "baseline" item of the first y axis and otherwise falls back to the
			// first item registered under that axis id.
			ItemInfo ii = ItemPickHelper.getInstance().getItemInfoById(axSpecArr[0].getId(), "baseline", info);
			if (ii == null) {
				ItemInfo[] ii2 = ItemPickHelper.getInstance().getItemInfosById(axSpecArr[0].getId(), info);
				if (ii2 != null && ii2.length > 0) {
					ii = ii2[0];
				}
			}
			if (ii != null)
			{
				// A null position means the line cannot be placed, and false is returned before
				// any undo point is recorded.
				String pos = AxisUtil.getReferenceLinePosition(vSpec, ii, "y");
				if (pos == null) // no position available for the line
					return result;
		    	// The undo point is recorded before the spec is modified, so the added guide can
		    	// be undone.
		    	info.getUndoManager().addSpecUndo();
		    	LineGuideSpecification lineGuideSpec = new LineGuideSpecification();
			    // The line's Y is the position string from AxisUtil, which places it on the y
			    // axis.
			    lineGuideSpec.setY( new DataValue(pos) );	// position the line on this axis category
		        GraphSpecification gSpec = TrinityUtil.getGraphSpec(info.getVisualizationSpecification());
		        // Without a graph spec the undo point has already been recorded, yet nothing is
		        // added and false is returned.
		        if (gSpec != null)
		        {
		            StyleSpecification ss = new StyleSpecification();
		            ss.setWidth(new Length("1pt"));
		            //add gui specific defaults
		            TrinityUtil.setStyleForSpecification(gSpec.getTop(), lineGuideSpec, ss, "");

	            	if (TrinityUtil.isSPLOMChart(vSpec)) {
	            		StyleSpecification ss2 = new StyleSpecification();
	            		ss2.setVisible(Boolean.FALSE);
	            		// On SPLOM charts the line is hidden in every facet where both facet
	            		// indices are equal.
	            		lineGuideSpec.addFacetStyle(new ConditionalStyleSpecification(ss2, "facet1==facet2"));
	            	}

	            	gSpec.addGuide(lineGuideSpec);
		    		// Records the new guide's id so that create can select it.
		    		mRefLineId = lineGuideSpec.getId();
			    	result = true;
				}
			}
			return result;
	  }
	  
	  public void updateEnableState(EditorInfo info)
	  {
		  boolean inMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() ||  RescaleChartAgent.inRescaleChartMode();
		  boolean textEditor = (info.getTextEditor() != null);
	      // Any active mode or an open text editor disables both actions, whatever the chart looks
	      // like.
	      boolean menuItemEnable = inMode || textEditor ? false: getEnableState(info);

	      if (mCachedAction != null)
	          mCachedAction.setEnabled(menuItemEnable);
	      if (mCachedActionEx != null)
	          mCachedActionEx.setEnabled(menuItemEnable);
	  }

	  public boolean getEnableState(EditorInfo info)
	  {
		  GraphSpecification gSpec = TrinityUtil.getGraphSpec(info.getVisualizationSpecification());

		  // Enabled only when the chart has a y axis, is neither a pie nor a 3D chart, and
		  // isChartInDiagonalSelected is false.
		  return !isChartInDiagonalSelected(info) && !TrinityUtil.isPieChart(gSpec) && !TrinityUtil.is3DChart(gSpec) && AxisUtil.doesAxisExist(info, "y");
	  }
	  
	  @Override
	  public String updateMenuItemText(EditorInfo info)
	  {
	      URL url = null;
	      // Transposed charts get the "VertRefLine" image instead of "HorzRefLine".
	      boolean transposed = TrinityUtil.isTransposedChart(info.getVisualizationSpecification()); 
	      if (!transposed)
	    	  url = UILocale.getImageURL("HorzRefLine");
	      else
	    	  url = UILocale.getImageURL("VertRefLine");
	      mCachedAction.putValue(Action.SMALL_ICON, new ImageIcon(url));
	      if (mCachedActionEx != null)
	    	  mCachedActionEx.putValue(Action.SMALL_ICON, new ImageIcon(url));
	      // Only the icons change; returning null leaves the menu text as it is.
	      return(null);
	  }
}
