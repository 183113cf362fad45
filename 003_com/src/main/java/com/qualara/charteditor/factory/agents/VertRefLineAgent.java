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

/**
 * This class handles the "New Vertical Reference Line" menu item, as well as enabling/disabling
 * it and updating the menu item's icon. The icon depends on whether the chart is transposed.
 */
public class VertRefLineAgent extends AgentWorker implements Constants
{
	/**
	 * Holds the ID of the line added by the most recent successful addVertRefLine; it is null
	 * after a failure.
	 */
	private String mRefLineId = null;
	private ChartEditorAction mCachedAction = null;
	private ChartEditorAction mCachedActionEx = null;
	
	/**
	 * The constructor.
	 */	
	public VertRefLineAgent(IFactory factory)
	{
		super(factory);
	}

	/**
	 * Adds a vertical reference line, selects it and shows the line palette.
	 */
	public Object create(Object info) throws Exception
	{
		Object errObj = null;
		final EventState state = (EventState)info;
		MenuItemEvent menuItemAE = (MenuItemEvent)state.getEvent();

		if (menuItemAE instanceof MenuItemEvent)
		{
			final EditorInfo editorInfo = state.getInfo();
			final int ID = menuItemAE.getID();
			final String actionCommand = menuItemAE.getActionCommand();
			
			// 32742 must stay the same as the ID used for the cached actions.
			if ( ID == 32742 || actionCommand.equals( "VertRefLine") )
			{
				try
				{
					if ( this.addVertRefLine(editorInfo) )
					{
						editorInfo.setChartDirt(true);

						final ISelection selection = editorInfo.getSelection();
						selection.clear(false);
						
						final ItemInfo refLineItemInfo = ItemInfo.makeItemInfo(mRefLineId);
						final VESelectedItem selItem = new VESelectedItem(mRefLineId, null, new int[0],
																		  0, refLineItemInfo, null);
						// Marks the selection as a whole-element selection, using selection type
						// 1.
						selItem.setSelectionType( 1 );
						selection.add(selItem, true);
					}
				}
				catch(Exception e)
				{
					CETracer.printStackTrace(e, MyEditor.debug);
				}
					
				editorInfo.setRenderNeeded(true);
				
				final IPaletteManager palMgr = editorInfo.getPaletteMgr();
				palMgr.showPaletteWin();
				// Opens palette 27 for the newly selected reference line.
				palMgr.setSelectedPalette( 27 );
			}
		}
		return null;
	}
	
	/**
	 * Method getSpec answer the event's spec.
	 */
	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	protected String getActionId()
	{
		return "VertRefLine";
	}
	
	public Action getAction(String actionId, EditorInfo editorInfo)
	{
		if(actionId.equals(getActionId()))
		{
			if(mCachedAction == null)
			{
				//Block of code where the desired action should be instantiated.
				mCachedAction = new ChartEditorAction(editorInfo, getActionId(), 32742);
				mCachedAction.configureAction(true);
			}
			return mCachedAction;
		}
		return null;
	}

	public Action getActionEx(String actionId, EditorInfo editorInfo, String popupName)
	{
		if(actionId.equals(getActionId()))
		{
			if(mCachedActionEx == null)
			{
				//Block of code where the desired action should be instantiated.
				mCachedActionEx = new ChartEditorAction(editorInfo, getActionId(), 32742);
				mCachedActionEx.configureActionEx(true,popupName);
			}
			return mCachedActionEx;
		}
		return null;
	}

	/**
	 * This is private, since it's only used by this class.
	 * Inserts a vertical reference line (if the chart has a horizontal axis at baseline).
	 * Style: width=1pt.
	 */
	private boolean addVertRefLine(EditorInfo editorInfo) throws Exception
	{
		boolean rval = false;
		mRefLineId = null;
		//access the baseline of the first X axis
		final VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		final DimensionSpecification xDimSpec = TrinityUtil.getDimensionSpecByRole(visSpec, "x");
		// Assumes an x dimension exists, since a missing one would throw here; in create, that
		// exception is caught and logged.
		final AxisSpecification[] xAxes = xDimSpec.getAxisSpecifications();
		
		if ( xAxes == null || xAxes.length == 0 )
			return rval;


		ItemInfo axisItem = ItemPickHelper.getInstance().getItemInfoById(xAxes[0].getId(), "baseline", editorInfo);

		// When there is no baseline item, the first pickable item of the axis is used.
		if ( axisItem == null )
		{
			final ItemInfo[] items = ItemPickHelper.getInstance().getItemInfosById(xAxes[0].getId(), editorInfo);
			axisItem = (items != null && items.length > 0 ) ? items[0] : null;
		}
		
		if ( axisItem != null )
		{
			final String xpos = AxisUtil.getReferenceLinePosition(visSpec, axisItem, "x");
			// When no position can be found, the method returns before the undo step, so nothing
			// is recorded.
			if ( xpos == null )
				return rval;

			// The undo is recorded only once the line can be placed. If graph is null after this,
			// an undo step exists without any change.
			editorInfo.getUndoManager().addSpecUndo();

			final LineGuideSpecification vertRefLine = new LineGuideSpecification();
			vertRefLine.setX( new DataValue(xpos) );

			final GraphSpecification graph = TrinityUtil.getGraphSpec(editorInfo.getVisualizationSpecification());
			if ( graph != null )
			{	
				// Create style to set in refline
				final StyleSpecification addCompositionStyle = new StyleSpecification();
				addCompositionStyle.setWidth(new Length("1pt"));
				TrinityUtil.setStyleForSpecification(graph.getTop(), vertRefLine, addCompositionStyle, "" );
				
				if (TrinityUtil.isSPLOMChart(visSpec))
				{
					// don't show the reference on the diagonal for a Scatter Plot Matrix
					final StyleSpecification onDiagonalStyle = new StyleSpecification();
					onDiagonalStyle.setVisible(Boolean.FALSE);
					ConditionalStyleSpecification conStyle = new ConditionalStyleSpecification(onDiagonalStyle,
									"facet1==facet2");
					vertRefLine.addFacetStyle(conStyle);
				}

				graph.addGuide( vertRefLine );
				// The ID is read after addGuide, which is the point the line belongs to the graph.
				mRefLineId = vertRefLine.getId();
				rval = true;
			}
		}

		return rval;
	}

	public void updateEnableState(EditorInfo editorInfo)
	{
		boolean inDataID = DataIdentificationAgent.inPointIDMode();
		boolean inLassoSelect = LassoSelectAgent.inLassoSelectMode();
		boolean inRescaleChart = RescaleChartAgent.inRescaleChartMode();

		boolean inDI = inDataID || inLassoSelect || inRescaleChart;
		boolean inTE = editorInfo.getTextEditor() != null;

		boolean ableToEnabled = !inDI && !inTE && getEnableState(editorInfo);

		// Unlike the title agent, this one updates both the menu and the popup action.
		if ( mCachedAction != null )
			mCachedAction.setEnabled(ableToEnabled);

		if ( mCachedActionEx != null  )
			mCachedActionEx.setEnabled(ableToEnabled);
	}
	
	/**
	 * Make sure that the chart is capable of having a reference line.
	 * Pie charts, three dimensional charts and a selected chart in the diagonal are excluded.
	 */
	public boolean getEnableState(EditorInfo editorInfo)
	{		
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(editorInfo.getVisualizationSpecification());
		if(isChartInDiagonalSelected(editorInfo)  || 
				TrinityUtil.isPieChart(graphSpec) ||
				TrinityUtil.is3DChart(graphSpec))
		{
			return false;			
		}
				
		return true;
	}

	/**
	 * Update the menu item icon according to whether the chart is transposed.
	 */
	public String updateMenuItemText(EditorInfo editorInfo)
	{
		String rval = null;
		final URL url;
		if (!TrinityUtil.isTransposedChart(editorInfo.getVisualizationSpecification()))
			url = UILocale.getImageURL("VertRefLine");
		else
			url = UILocale.getImageURL("HorzRefLine");
		// Needs mCachedAction to have been created first, because getAction must run before this
		// method. It always returns null.
		mCachedAction.putValue(Action.SMALL_ICON, new ImageIcon(url));
		if ( mCachedActionEx != null )
		{
			mCachedActionEx.putValue(Action.SMALL_ICON, new ImageIcon(url));
		}
		
		return rval;
	}
		
}
