/*
 * Adds a chart title when the title menu item fires, then selects its label. create() records an
 * undo step and grows the outer frame. createTitleFrame() builds a transparent label frame with a
 * bold 12pt label and registers it in the "title" extension. When WhiteSpaceManager.sChartResize
 * is set, it first attaches the top edge of the graph or the current top-most title, and of the
 * top-most legend, to the new frame. create() then finds the label's on-screen item and posts a
 * select-at-point event at its centre, once directly and once later on the Swing event thread. The
 * two actions are built lazily and then reused.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.WhiteSpaceManager;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Listen to a MenuItemEvent, then bring up the title frame.
 */
public class TitleTextAgent extends AgentWorker implements Constants
{
	private static final int TITLE_HEIGHT = 28;
	/**
	 * Used twice: the outer frame grows by this many pixels, and the title frame's HEIGHT location
	 * is set to "56px".
	 */
	private static final int TITLE_FRAME_HEIGHT = 56;

	private static final String TITLE_TOP_VALUE="2.5%";
	private static final String TITLE_LEFT_VALUE="2%";
	private static final String TITLE_RIGHT_VALUE="98%";
	private ChartEditorAction mCachedAction = null;
	private ChartEditorAction mCachedActionEx = null;

	public TitleTextAgent(IFactory factory)
	{
		super(factory);
	}

	/**
	 * Other event types and other menu items fall through and return null.
	 */
	public Object create(Object info) throws Exception
	{
		final EventState state = (EventState)info;
		ActionEvent ae = state.getEvent();

		if (ae instanceof MenuItemEvent)
		{
			MenuItemEvent menuItemAE = (MenuItemEvent)ae;
			final EditorInfo editorInfo = state.getInfo();
			int ID = menuItemAE.getID();
			String actionCommand = menuItemAE.getActionCommand();

			// 32725 is the same ID given to both cached ChartEditorActions, so either the ID or
			// the "TitleText" command triggers the insertion.
			if (ID == 32725 || actionCommand.equals("TitleText"))
			{
				// The undo snapshot is taken before any spec change, so the height change and the
				// new frame can be undone.
				editorInfo.getUndoManager().addSpecUndo();
				VisualizationSpecification spec = editorInfo.getVisualizationSpecification();
				FrameUtil.heightenOuterFrame( editorInfo, TITLE_FRAME_HEIGHT);

				LabelFrameSpecification titleFrame = createTitleFrame(spec, UILocale.getLabel("TitleInitialValue"));

				// get the label child of the title frame
				final LabelSpecification label = titleFrame.getLabelChild();
				Object errObj = null;

				// select the title and open up the text editor
				editorInfo.getPaletteMgr().showPaletteWin();
				final ItemInfo itemInfo;
				try
				{
					// If the lookup fails, the stack trace is logged and create returns null
					// early. That skips the selection, dirty, render and scroll steps below, even
					// though the frame has already been added to the spec.
					itemInfo = ItemPickHelper.getInstance().getItemInfoById(label.getId(),
																			null,
																			editorInfo);
				}
				catch(Exception e)
				{
					CETracer.printStackTrace(e, MyEditor.debug);
					return errObj;
				}
				
				// set focus back to the editor
				editorInfo.getFrame().requestFocus();
				
				// Either value may be missing from the item info; then no selection event is sent.
				final Dimension size = (Dimension)itemInfo.get(ItemInfo.SIZE_KEY);
				final Point position  = (Point)itemInfo.get(ItemInfo.POSITION_KEY);
				if ( position != null && size != null)
				{
					// Aims at the centre of the label's box, e.g. position (100,40) and size
					// (200,28) give (200,54).
					final Point newPosition = new Point(position.x + size.width/2, position.y + size.height/2);
					final SelectItemAtPointEvent selectEvent = new SelectItemAtPointEvent(newPosition, false, false, false);
					// The same event is dispatched now and again through invokeLater, so the
					// second dispatch runs after events already queued on the Swing thread.
					editorInfo.getEventScheduler().actionPerformed(selectEvent);
					//launch runnable
			       SwingUtilities.invokeLater(new Runnable()
			       {
			          public void run()
			          {
			          	//Select the title label selection region
			          	editorInfo.getEventScheduler().actionPerformed(selectEvent);
			          }
			       });
				}

				// The chart is flagged as modified and for re-rendering, and selection highlights
				// are rebuilt for the new label.
				editorInfo.setChartDirt(true);
				editorInfo.setRenderNeeded(true);
				editorInfo.getPaletteMgr().regenerateSelectionHighlights();

				// reset the scrolling
				editorInfo.getEditor().getScrollPane().getViewport().setViewPosition( new Point(0,0) );

			}
		}
		return null;
	}

	/**
	 * The class object is looked up by name; it marks MenuItemEvent as the event type this agent
	 * handles.
	 */
	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	protected String getActionId()
	{
		return "TitleText";
	}

	/**
	 * Only the matching id gets an action; any other id returns null. The action and the
	 * EditorInfo it captured on first creation are reused on every later call.
	 */
	public Action getAction(String actionId, EditorInfo editorInfo)
	{
		if(actionId.equals(getActionId()))
		{
			if(mCachedAction == null)
			{
				//Block of code where the desired action should be instantiated.
				mCachedAction = new ChartEditorAction(editorInfo, getActionId(), 32725);
				mCachedAction.configureAction(true);
			}
			return mCachedAction;
		}
		return null;
	}

	/**
	 * popupName takes effect only on the first call, when the popup action is built.
	 */
	public Action getActionEx(String actionId, EditorInfo editorInfo, String popupName)
	{
		if(actionId.equals(getActionId()))
		{
			if(mCachedActionEx == null)
			{
				//Block of code where the desired action should be instantiated.
				mCachedActionEx = new ChartEditorAction(editorInfo, getActionId(), 32725);
				mCachedActionEx.configureActionEx(true,popupName);
			}
			return mCachedActionEx;
		}
		return null;
	}

	/**
	 * The action is disabled while point identification, lasso selection or rescaling is active,
	 * or while a text editor is open.
	 */
	public void updateEnableState(EditorInfo editorInfo)
	{
		boolean inDataID = DataIdentificationAgent.inPointIDMode();
		boolean inLassoSelect = LassoSelectAgent.inLassoSelectMode();
		boolean inRescaleChart = RescaleChartAgent.inRescaleChartMode();

		boolean inDI = inDataID || inLassoSelect || inRescaleChart;
		boolean inTE = editorInfo.getTextEditor() != null;

		boolean ableToEnabled = !inDI && !inTE && getEnableState(editorInfo);

		if(mCachedAction != null)
			mCachedAction.setEnabled(ableToEnabled);
	}

	public boolean getEnableState(EditorInfo editorInfo)
	{
		return !isChartInDiagonalSelected(editorInfo);
	}

	/**
	 * Answer the top-most title frame in the chart
	 */
	public static FrameSpecification getTopMostTitleFrame(VisualizationSpecification spec)
	{
		// Stays null when no title frame has a fixed top value below the threshold.
		FrameSpecification rval = null;
		// Only tops that truncate below 50 can win, e.g. tops 10, 5.7 and 60 give 5 for the second
		// frame. The strict less-than keeps the earlier frame on a tie.
		int currTop = 50;
		final LinkedList list = ExtensionResolver.findTheSpecs(spec, "title");

		for ( int i=0 ; list != null && i < list.size() ; i++ )
		{
			final FrameSpecification currFrame = (FrameSpecification)list.get(i);
			// Frames without a TOP location or without a fixed value are skipped.
			final LocationSpecification locSpec = FrameUtil.getLocationByPart(currFrame, LocationPartType.TOP);
			if ( locSpec != null )
			{
				final Length len = locSpec.getFixedValue();
				if ( len != null )
				{
					double valFl = len.getValue(); 
					int temp = (int)valFl;
					if ( temp < currTop )
					{
						rval = currFrame;
						currTop = temp;
					}
				}
			}
		}

		return rval;
	}

	/**
	 * Answer the top-most legend frame in the chart
	 */
	public static FrameSpecification getTopMostLegendFrame(VisualizationSpecification spec)
	{
		// Uses the same rule as the title search: lowest truncated fixed top below 50, null if
		// none.
		LegendSpecification rval = null;
		int currTop = 50;
		final LegendSpecification[] legends = spec.findDescendantsOfType(LegendSpecification.class);
		for ( int i=0 ; i < legends.length ; i++ )
		{
			final LegendSpecification legend = legends[i];
			final LocationSpecification locSpec = FrameUtil.getLocationByPart(legend, LocationPartType.TOP);
			if ( locSpec != null )
			{
				final Length len = locSpec.getFixedValue();
				if ( len != null )
				{
					double valFl = len.getValue(); 
					int temp = (int)valFl;
					if ( temp < currTop )
					{
						rval = legend;
						currTop = temp;
					}
				}
			}
		}

		return rval;
	}


	/**
	 * Positions, styles and links the new frame, then adds it to the spec and the "title"
	 * extension.
	 */
	private LabelFrameSpecification createTitleFrame(VisualizationSpecification spec, String titleText)
	{
		//create frame and label
		LabelFrameSpecification titleFrame = new LabelFrameSpecification(titleText);

		// Concatenation gives "56px".
		LocationSpecification height = FrameUtil.createLocationSpec(LocationPartType.HEIGHT, TITLE_FRAME_HEIGHT+"px");
		LocationSpecification top = FrameUtil.createLocationSpec(LocationPartType.TOP, TITLE_TOP_VALUE);
		LocationSpecification left = FrameUtil.createLocationSpec(LocationPartType.LEFT, TITLE_LEFT_VALUE);
		LocationSpecification right = FrameUtil.createLocationSpec(LocationPartType.RIGHT, TITLE_RIGHT_VALUE);
		titleFrame.addLocation(height);
		titleFrame.addLocation(top);
		titleFrame.addLocation(left);
		titleFrame.addLocation(right);

		// A new style is applied only when the frame has none, so an existing frame style is left
		// alone.
		if ( titleFrame.getStyle() == null )
		{
			// new Color(0, true) has alpha 0, so the fill and secondary colours are fully
			// transparent.
			FrameStyle frameStyleSpec = new StyleSpecification();
			// apply transparent colors to the created new title
			frameStyleSpec.setColor(new Color(0, true));
			frameStyleSpec.setSecondaryColor(new Color(0, true));
			TrinityUtil.setStyleForSpecification(spec, titleFrame, (StyleSpecification) frameStyleSpec,
												 "");
		}

		//set style
		LabelSpecification label = titleFrame.getLabelChild();
		StyleSpecification labelStyle = (StyleSpecification)label.getStyle();
		// Either a new bold 12pt label style is applied, or the existing one is switched to bold
		// 12pt and keeps its other settings.
		if ( labelStyle == null )
		{
			StyleSpecification labelStyleSpec = new StyleSpecification();
			// apply label style to created new title
			labelStyleSpec.setFontSize(new Length("12pt"));
			labelStyleSpec.setFontBold(Boolean.TRUE);
			labelStyleSpec.setSecondaryColor(new Color(0, true));

			TrinityUtil.setStyleForSpecification(spec, label, labelStyleSpec, "");
		}
		else
		{
			labelStyle.setFontSize(new Length("12pt"));
			labelStyle.setFontBold(Boolean.TRUE);
		}

		if ( WhiteSpaceManager.sChartResize )
		{
			LocationSpecification topLoc = null;
			// The search runs before addFrame and putSpecInExtension, so the new frame cannot find
			// itself.
			final FrameSpecification topTitle = getTopMostTitleFrame(spec);
			if ( topTitle == null )
			{
				final GraphSpecification graphSpec = TrinityUtil.getGraphSpec(spec);
				topLoc = FrameUtil.getLocationByPart(graphSpec, LocationPartType.TOP);

				// The graph's old TOP location is removed and a fresh one added, so the graph
				// keeps a single TOP location.
				if ( topLoc != null )
					topLoc.getParent().remove(topLoc);

				topLoc = new LocationSpecification(LocationPartType.TOP);
				graphSpec.addLocation(topLoc);
			}
			else
			{
				topLoc = FrameUtil.getLocationByPart(topTitle, LocationPartType.TOP);
			}
			// The chosen top edge now follows the new title frame.
			topLoc.setAttachedTo( titleFrame );

			final FrameSpecification topLegend = getTopMostLegendFrame(spec);
			if ( topLegend != null )
			{
				LocationSpecification locSpec = FrameUtil.getLocationByPart(topLegend, LocationPartType.TOP);
				locSpec.setAttachedTo( titleFrame );
			}

		}

		// The frame is added to the spec before it is put in the "title" extension, which makes
		// later searches find it.
		spec.addFrame(titleFrame);

		// add this new spec into the proper extension.
		ExtensionResolver.putSpecInExtension(spec, titleFrame, "title", true);

		return titleFrame;
	}

}
