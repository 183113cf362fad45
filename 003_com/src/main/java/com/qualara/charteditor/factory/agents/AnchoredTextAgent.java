/*
 * Handles the anchored-text menu command. On a matching MenuItemEvent it records an undo point and
 * builds a point guide holding one label, placed at the middle of the x axis with a y position
 * taken from AxisUtil. It marks the guide visible, adds it to the graph and then selects the new
 * label in the rendered chart. For a SPLOM chart with two scale axes, the position is instead the
 * midpoint of the data range of the first element's variables, read from the data resolver or from
 * the first embedded source. The two cached Swing actions carry the same numeric ID that create
 * checks, and updateEnableState toggles both.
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
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class AnchoredTextAgent extends AgentWorker implements Constants
{
	/**
	 * Created lazily by getAction and reused on later calls; while it is still null,
	 * updateEnableState skips it.
	 */
	private ChartEditorAction m_cachedAction=null;
	/**
	 * Built once by getActionEx, so the actionCommand passed on the first call is the one kept;
	 * later calls return this instance unchanged.
	 */
	private ChartEditorAction m_cachedActionEx=null;	//Agent Action with ActionCommand as Extra info.

	public AnchoredTextAgent(IFactory factory) 
	{
		super(factory);
	}

	public Object create(Object input) throws Exception
	{
		EventState state=(EventState)input;
		MenuItemEvent event=(MenuItemEvent)state.getEvent();

		if(event instanceof MenuItemEvent)
		{
			final EditorInfo info=state.getInfo();
			int id=event.getID();
			String actionCommand=event.getActionCommand();
			// Either the numeric ID given to both cached actions or the command string returned by
			// getActionId triggers the insertion.
			if (id==32745 || actionCommand.equals("AnchoredText")) 
			{	
				try
				{				
					VisualizationSpecification spec;
					final PointGuideSpecification guide;

					// The undo point is recorded before the spec changes, so undoing restores the
					// chart as it was before the guide was added.
					info.getUndoManager().addSpecUndo();
					spec = info.getVisualizationSpecification();					
					// Returns null when either axis is missing or the x middle is null or empty.
					guide = addAnchoredTextObject(info);					

					GraphSpecification graph=TrinityUtil.getGraphSpec(spec);
					StyleSpecification guideVisibleStyle=new StyleSpecification();
					guideVisibleStyle.setVisible(new Boolean(true));
					// The guide gets an explicit visible style on top of the label styles that
					// createPointGuide sets.
					TrinityUtil.setStyleForSpecification(spec, guide,guideVisibleStyle,"");
					graph.addGuide(guide);	

					final ISelection selection=info.getSelection();
					info.getPaletteMgr().showPaletteWin(); 
					// createPointGuide adds exactly one label, so index 0 is that label's id; the
					// id is used to find the rendered item.
					String selectedItem = guide.getLabelSpecifications()[0].getId();
					final ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(selectedItem, null, info);

					if (itemInfo != null)
					{
						info.getFrame().requestFocus();
						final Dimension size = (Dimension) itemInfo.get(ItemInfo.SIZE_KEY);
						Point pos = (Point) itemInfo.get(ItemInfo.POSITION_KEY);						
						// Without a size, the item is selected directly by id; with a size,
						// selection goes through a point event at the item's centre instead.
						if(null == size)
							selection.select(new VESelectedItem(selectedItem,null,new int[0],0,itemInfo,null),true);
						else	//using Point pseudoDataPos	
						{
							// When the item has no position, the top-left corner of its first
							// shape's bounds is used.
							if (pos == null)
							{
								Shape[] shape = (Shape[])itemInfo.get(ItemInfo.SHAPE_KEY);
								if (shape.length > 0)
									pos = new Point(shape[0].getBounds().x, shape[0].getBounds().y);
							}
							if (pos != null)
							{
								// Example: pos (100,40) and size 60x20 give the point (130,50).
								final Point pseudoDataPos=new Point(pos.x+size.width/2,pos.y+size.height/2);//move to the center of the item
								final SelectItemAtPointEvent selectItemAtPointEvent = new SelectItemAtPointEvent( pseudoDataPos, false, false, false); 
								info.getEventScheduler().actionPerformed(selectItemAtPointEvent);

								// The same event is dispatched a second time after the pending
								// Swing events have run.
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										info.getEventScheduler().actionPerformed(selectItemAtPointEvent);
									}
								});	
							}
						}

						// The chart is marked dirty only when the new label was found among the
						// rendered items.
						info.setChartDirt(true) ;
					}
				}
				catch(Exception e)
				{
					// A failure is only traced, and the undo point added above stays recorded.
					CETracer.printStackTrace(e, MyEditor.debug);
				}				
			}
		}
		// Always returns null; the command's effect is on the editor's spec and selection.
		return null;
	}

	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}	

	protected String getActionId() //Agent Action
	{
		return "AnchoredText";
	}

	/**
	 * Returns the shared action only for "AnchoredText"; any other name yields null.
	 */
	public Action getAction(String action,final EditorInfo info)
	{
		if (action.equals(getActionId()))
		{			
			if(null==m_cachedAction)
			{
				m_cachedAction=new ChartEditorAction(info,getActionId(), 32745);			
				m_cachedAction.configureAction(true);
			}			
			return m_cachedAction; 
		}
		return null;
	}

	public Action getActionEx(String action,final EditorInfo info,String actionCommand)
	{
		if (action.equals(getActionId()))
		{	
			if(null==m_cachedActionEx)
			{	
				m_cachedActionEx=new ChartEditorAction(info,getActionId(), 32745);	
				m_cachedActionEx.configureActionEx(true, actionCommand);
			}
			return m_cachedActionEx; 
		}

		return null;
	}


	private PointGuideSpecification addAnchoredTextObject(EditorInfo info)
	{	
		PointGuideSpecification pgs = null;

		VisualizationSpecification visSpec = info.getVisualizationSpecification();
		// Get x and y axis
		AxisSpecification axisSpecX= AxisUtil.getFirstAxisByRole(visSpec, "x");
		AxisSpecification axisSpecY= AxisUtil.getFirstAxisByRole(visSpec, "y");

		if(axisSpecX==null || axisSpecY==null)
		{
			info.getDebugOutputWindow().println("Error getting axis spec for anchored text");
			return pgs;
		}

		// A non-categorical axis counts as a scale; these flags feed axisMiddle and the SPLOM
		// check below.
		boolean XisScale = !AxisUtil.isCategoricalAxis(visSpec,"x");
		boolean YisScale = !AxisUtil.isCategoricalAxis(visSpec,"y");
		// Get the central position from axis specification
		String xMiddle=AxisUtil.axisMiddle( info, axisSpecX, XisScale);
		if( xMiddle!=null && xMiddle.length()>0)
		{
		    // The y position is requested relative to the x middle with an argument of 8.0; when
		    // AxisUtil returns null, the middle of the y axis is used.
		    String yPos = AxisUtil.getAnchoredTextYPosForGuide(info, axisSpecY, xMiddle, 8.0);
            if (yPos == null)
            {
                yPos=AxisUtil.axisMiddle(info, axisSpecY, YisScale);
            }
			// The axis-based values are replaced by data midpoints, e.g. x values ranging from 2
			// to 10 give xMiddle "6.0". If no data is found, both holders stay 0 and the position
			// becomes "0.0".
			if(TrinityUtil.isSPLOMChart(visSpec)&&XisScale&&YisScale)
			{
				MinMax matrixX=new MinMax();
				MinMax matrixY=new MinMax();
				getMatrixMinMax(info,matrixX,matrixY);
				xMiddle=String.valueOf((matrixX.max+matrixX.min)/2);
				yPos=String.valueOf((matrixY.max+matrixY.min)/2);
			}
			// Create the point guide using the above position values.
			pgs = createPointGuide(visSpec, xMiddle, yPos);
		}
		return pgs;
	}

	/**
	 * Builds the guide at data coordinates x and y with one localized label. The label's attached
	 * text width is capped at half the output width (400 px for an 800 px chart), and its
	 * textFrame style gets a white primary and a black secondary colour.
	 */
	private PointGuideSpecification createPointGuide( VisualizationSpecification spec, String x, String y)
	{
		PointGuideSpecification guide = new PointGuideSpecification();
		guide.setX( new DataValue( x));
		guide.setY( new DataValue( y));
		
		String txt=UILocale.getLabel("AnnotationInitialValue");
		LabelSpecification ls = new LabelSpecification(txt);

		StyleSpecification guideStyle = new StyleSpecification();		
		guideStyle.setTextMaxAttachedWidth(new Length(spec.getOutputSize().width/2,UnitType.PX));//A width of half need to be set;		
		TrinityUtil.setStyleForSpecification(spec, ls,guideStyle,"");

		StyleSpecification frameStyle = new StyleSpecification();
		frameStyle.setColor(Color.white);
		frameStyle.setSecondaryColor(Color.black);
		TrinityUtil.setStyleForSpecification(spec, ls,frameStyle,"textFrame");		

		if(TrinityUtil.isSPLOMChart(spec))
		{
			StyleSpecification visibleStyle=new StyleSpecification();
			visibleStyle.setVisible(Boolean.FALSE);	
			// In a SPLOM, this facet style hides the guide in the cells where both facets are the
			// same.
			ConditionalStyleSpecification condiStyle=new ConditionalStyleSpecification(visibleStyle,"facet1==facet2");
			guide.addFacetStyle(condiStyle);
		}

		guide.addLabel(ls);

		return guide;		

	}

	public void updateEnableState(EditorInfo info)
	{
		// The action is disabled while point identification, lasso selection or rescale mode is
		// active, while a text editor is open, or when getEnableState is false.
		boolean agentMode=DataIdentificationAgent.inPointIDMode()||LassoSelectAgent.inLassoSelectMode()||RescaleChartAgent.inRescaleChartMode();
		boolean textEditMode=(info.getTextEditor()!=null)?true:false;
		boolean newState=!agentMode && !textEditMode && getEnableState(info);

    	if(m_cachedAction!=null)
		{	    		
    		m_cachedAction.setEnabled(newState);
		}
    	if(m_cachedActionEx!=null)
    	{
    		m_cachedActionEx.setEnabled(newState);
    	}
	}	 

	/**
	 * True only when a spec exists, no chart in the diagonal is selected, both x and y axes exist
	 * and the graph is not 3D.
	 */
	public boolean getEnableState(EditorInfo info)
	{		
    	boolean result=false;

    	VisualizationSpecification spec=info.getVisualizationSpecification();
    	if(spec!=null)
    	{
    		GraphSpecification graph=TrinityUtil.getGraphSpec(spec);
    		result=!isChartInDiagonalSelected(info) &&
    			AxisUtil.doesAxisExist(info, "x") &&
    			AxisUtil.doesAxisExist(info, "y") && !TrinityUtil.is3DChart(graph);
    	}
    	return result;
	}


	/**
	 * A mutable holder that lets getMatrixMinMax fill two values per axis; both fields default to
	 * 0.
	 */
	private class MinMax
	{
		double min;
		double max;
	}

	/**
	 * Fills matrixX and matrixY from the columns behind the first element's x and y variables,
	 * using the variable ids found before '/' in each expression. The data come from the
	 * editor-wide data resolver when it has entries, otherwise from the first embedded source,
	 * looked up by source name. The holders stay untouched when the element, either id or the data
	 * is missing.
	 */
	private void getMatrixMinMax(EditorInfo info,MinMax matrixX,MinMax matrixY)
	{
		//Approach1, loop through the embedded Data
		String varID1="",varID2="";
		VisualizationSpecification visSpec=info.getVisualizationSpecification();		
		ElementSpecification ele=TrinityUtil.getFirstElementSpec(visSpec);
		if(ele!=null)
		{
			varID1=getFirstExpressVariableId(ele.getX());
			varID2=getFirstExpressVariableId(ele.getY());

			if(varID1!=null && varID2!=null)
			{
				SourceVariableSpecification sourceVar1=(SourceVariableSpecification)visSpec.getSpecification(varID1);
				SourceVariableSpecification sourceVar2=(SourceVariableSpecification)visSpec.getSpecification(varID2);
				
				String srcName1=sourceVar1.getSourceName();
				String srcName2=sourceVar2.getSourceName();
				DataResolverEx dataResolver=EditorInfo.getDataResolver();
				if(dataResolver!=null && dataResolver.size()>0)
				{										
					String column1[]=dataResolver.getColumn(srcName1);
					String column2[]=dataResolver.getColumn(srcName2);
					getMinMax(column1,matrixX);
					getMinMax(column2,matrixY);
				}
				else
				{
					EmbeddedSourceSpecification embeddedSpec=TrinityUtil.findFirstEmbeddedSourceSpec(visSpec);
					if(embeddedSpec!=null)
					{
						Object[] embededData=embeddedSpec.getData();
						int col1=DataResolver.getColumnBySourceName(embeddedSpec,srcName1);
						// Only String[] columns are scanned; a column of any other type leaves its
						// holder at 0.
						if (embededData[col1] instanceof String[])
							getMinMax((String[])embededData[col1],matrixX);//X

						int col2=DataResolver.getColumnBySourceName(embeddedSpec,srcName2);
						if (embededData[col2] instanceof String[])
							getMinMax((String[])embededData[col2],matrixY);//Y
					}
				}
			}
		}	//end of "if ele!=null"
	}

	/**
	 * Parses every entry as a double, so a non-numeric value throws NumberFormatException to the
	 * caller. Null or empty input leaves mm unchanged. Example: {"3","-1","7"} gives min -1 and
	 * max 7.
	 */
	private void getMinMax(String[] s,MinMax mm)
	{
		if(s==null || s.length==0)
			return;
		
		double min=Double.parseDouble(s[0]);
		double max=min;

		for(int i=0;i<s.length;i++)
		{
			double cur=Double.parseDouble(s[i]);
			if(cur<min)
			{
				min=cur;
			}
			if(cur>max)
			{
				max=cur;
			}
		}
		mm.min=min;
		mm.max=max;
	}
	/**
	 * Get Var1ID from express=var1ID/var2ID;
	 * */ 
	private String getFirstExpressVariableId(VariableSpecification expSpec)
	{		
		String id=null;
		if(expSpec instanceof ExpressionVariableSpecification)
		{
			ExpressionVariableSpecification expVari=(ExpressionVariableSpecification)expSpec;
			String express=expVari.getExpression();
			if(express!=null)
			{
				// pos>0 requires at least one character before '/': "a / b" gives "a", while "/b"
				// or an expression with no slash gives null.
				int pos=express.indexOf('/');
				if(pos>0)
				{
					id=express.substring(0,pos);
					id=id.trim();
				}
			}
		}
		return id;
		
	}


}
