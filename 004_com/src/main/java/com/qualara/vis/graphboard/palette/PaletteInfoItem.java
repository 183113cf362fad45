package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *  PaletteInfoItem is a class that shows a hierarchical list of elements and items in a visualization
 *  as a JTree.
 */
public class PaletteInfoItem extends PaletteItem implements TreeSelectionListener, FocusListener
{		
	private final Graphboard graphboard;
	private JTree tree;
	JButton mainButton = new JButton(" ");
	private JDialog selectionDialog;
	private HideAction hideAction;
	private ImageIcon imageIcon;
	private boolean isItemSelected;
	
	/**
	 * Constructor
	 * @param graphboard
	 * @param modifyAction
	 * @param toolTip
	 */
	public PaletteInfoItem(Graphboard graphboard, PaletteItemModifyAction modifyAction, String toolTip)
	{
		super("info-main", null, modifyAction, false, true);
		this.graphboard = graphboard;
		graphboard.setPaletteInfoItem(this);
	
		mainButton.setIcon(graphboard.getSwingActions().getPngIcon("graph-tree"));
		setPaletteStyleOnButton(mainButton);
		mainButton.setToolTipText(toolTip);
		
		mainButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{	
				GraphicsConfiguration gc = mainButton.getGraphicsConfiguration();
				//Get the graphics configuration so that we can launch the dialog onto the proper monitor.				
				selectionDialog = buildSelectionDialog(gc);
				
				// buildSelectionDialog returns null when the specification could not be turned
				// into a tree.
				if (selectionDialog != null)
				{
					//Set the location of the dialog along the upper right side of the palette.
					UiHelper.setAbsoluteBoundsOnDialog((JComponent)(mainButton.getParent()), selectionDialog, graphboard);
					selectionDialog.setVisible(true);
				}
			}
		});
		hideAction = new HideAction();
	}
	
	public void showSelectionFrame(GraphicsConfiguration gc, Point p)
	{
		// A null result from a failed build is not checked here, unlike in the button handler.
		selectionDialog = buildSelectionDialog(gc);
		selectionDialog.setLocation(p);
		selectionDialog.setVisible(true);
	}
	
	
	
	@Override
	protected BufferedImage createImage() 
	{
		return null;
	}
	/**
	 * We want to have a single item selected in the tree, based on the selected item in the 
	 * graphboard.
	 */
	private void setSelectedItem()
	{
		HitInfo hi = graphboard.getModel().getHitItem();
		
		if (hi == null)
			return;
		// A hit on a graph with no subType gets no selection in the tree, while graph parts such
		// as "cell" still do.
		if ( (hi.getSpecification() instanceof GraphSpecification) && (hi.getSubType() == null) )
			return;
		TreePath tp = findSelectedNode(hi.getSpecification().getId(), hi.getSubType());
		
		if (tp != null)
		{
			tree.setSelectionPath(tp);
		}
		else
		{
			tree.clearSelection();
		}
	}
	
	/**
	 * There isn't anything built into Jtree which will allow us to find a Treepath based on an Id.
	 * So we have to walk the tree here.
	 * @param selectedId
	 * @param subType
	 * @return
	 */
	private TreePath findSelectedNode(final String selectedId, final String subType)
	{
		// Selecting each row in turn is how the node behind a row is read, so the tree's selection
		// is changed by the search itself. A miss leaves the last row selected, which is why the
		// caller clears the selection when null is returned.
		int numRows = tree.getRowCount();
		for (int i = 0; i < numRows; i++)
		{
			tree.setSelectionRow(i);
			DefaultMutableTreeNode dmti = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			String id = ((SelectionItem)dmti.getUserObject()).getActionCommand();
			if (id.equals(selectedId))
			{
				// A null subType matches any node with the right id, so the first such row wins. A
				// non-null subType must equal the node's own subType, which keeps an axis baseline
				// apart from its tick rows that share the same id.
				if ((subType == null) || subType.equals(((SelectionItem)dmti.getUserObject()).getSubType()))
				{
					return new TreePath(dmti.getPath());
				}
			}
		}
		return null;
	}
	
	/**
	 * When in production mode, we don't want anything showing up on the button.  But when
	 * in developer mode, we might have text in order to find structures.
	 */
 	protected JButton makeChoiceButton(String toolTip) 
    {
		// With the "debug" preference set, the inherited button is used. Otherwise a disabled 1x1
		// button with no border is returned, which in practice is invisible.
		if (GraphboardPreferences.getBoolean("debug", false))
		{
			return super.makeChoiceButton(toolTip);
		}
		JButton button = new JButton();
		button.setEnabled(false);
		button.setPreferredSize(new Dimension(1,1));
 		button.setBackground(new Color(0, 255, 0, 255));
 		button.setForeground(new Color(0, 255, 0, 255));
		button.setBorderPainted(false);
		button.setToolTipText(toolTip);
        return button;
    }
 	
 	
	/**
	 * Builds the undecorated dialog holding the tree of the visualization's parts.
	 * Returns null if the tree could not be built.
	 */
	private JDialog buildSelectionDialog(GraphicsConfiguration gc)
	{
		try
		{
			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
			  
			// The root is hidden by setRootVisible(false), so its text never appears. The
			// visualization node is the real top row.
			DefaultMutableTreeNode top =
	            new DefaultMutableTreeNode("Test");
			
			DefaultTreeModel dtm = new DefaultTreeModel(top);
			
			// The tree contents are built from the current visualization each time, so the dialog
			// reflects the state at the moment it is opened.
			addSpecItemsToTree(visSpec, top);
			tree = new JTree(dtm);
			tree.setEditable(false);
			tree.setExpandsSelectedPaths(true);
			tree.setRootVisible(false);
			
			// Expanding has to come before the selected item is looked up, since findSelectedNode
			// only walks visible rows and a node inside a collapsed branch would never be found.
			setExpanded();
			// This runs before the selection listener is added on the next line. Because the
			// search in findSelectedNode selects rows one by one, adding the listener first would
			// push every visited row into graphboard.select.
			setSelectedItem();
			tree.addTreeSelectionListener(this);
			tree.addFocusListener(this);
			tree.getSelectionModel().setSelectionMode
			(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.addMouseListener(new CloseMouseListener());
						
	        tree.setOpaque(false);
	        addKeyBindings(tree);
	        tree.requestFocus();

			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			// The leaf icon is loaded once and reused on later openings.
			if (imageIcon == null)
			{
				URL iconURL = Palette.class.getResource("/com/qualara/vis/graphboard/palette/resource/leaf.gif");
				Image leafImage  = Toolkit.getDefaultToolkit().getImage(iconURL);
				imageIcon = new ImageIcon(leafImage);
			}
			
			renderer.setLeafIcon(imageIcon);
			renderer.setClosedIcon(imageIcon);
			renderer.setOpenIcon(imageIcon);
			// Transparent backgrounds let the unselected rows show what is behind them.
			renderer.setBackground(new Color(1,1,1,0));
			renderer.setBackgroundNonSelectionColor(new Color(1,1,1,0));
			tree.setCellRenderer(renderer);

			JScrollPane jsp = new JScrollPane(tree);
			jsp.setBackground(new Color(1,1,1,0));
			jsp.validate();
			Frame frame = JOptionPane.getFrameForComponent(graphboard);

			JDialog jd = new JDialog(frame);
			// The dialog has no title bar. It is closed by Escape, Enter, losing focus, or a click
			// after a selection.
			jd.setUndecorated(true);
			jd.getContentPane().add(jsp);
			jd.pack();
			jd.validate();
			
			return jd;
		}
		catch(Exception e)
		{
			Log.warning("error getting spec: " + e.toString());
		}
		return null;
	}

	private void addKeyBindings(JTree tree)
	{
		// Escape and Enter both hide the dialog
		ActionMap am = tree.getActionMap();
		am.put(UiHelper.addEscapeKeyToInputMap(tree, true), hideAction);
		am.put(UiHelper.addEnterKeyToInputMap(tree), hideAction);
	}
	
	private class HideAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e) 
		{
			// Escape and Enter both land here and close the dialog without changing the selection.
			selectionDialog.setVisible(false);
		}
	}
	
	
	private void setExpanded()
	{
		int numItems = tree.getRowCount();
		for (int i = 0; i < numItems; i++)
		{
			if (tree.isCollapsed(i))
			{
				tree.expandRow(i);
				// Expanding a row inserts its children as new rows below it, so the row count is
				// read again. The loop then reaches those children too and opens every level, not
				// just the top one.
				numItems = tree.getRowCount();
			}
		}
	}
	
	/**
	 * This method adds all of the elements of the selected object to the tree on the 
	 * first level below the object.  If there are additional children under those elements
	 * then those children are added under those elements as well, down to the elements themselves.
	 * It is an object-oriented recursive approach to adding the items to the tree.
	 * @param spec
	 * @param top
	 */
	private void addSpecItemsToTree(Specification spec, DefaultMutableTreeNode top)
	{
		if ((spec == null) || (top == null))
			return;

		if ( spec instanceof VisualizationSpecification )
		{
			addVisSpecPartsToTree(spec, top);
		}
		else if ( spec instanceof GraphSpecification ) 
		{			
			addGraphPartsToTree(spec, top);		
		}
		else if ( spec instanceof LabelFrameSpecification )
		{
			addLabelFramePartsToTree(spec, top);
		}
		else if ( spec instanceof LegendSpecification ) {
			addLegendPartsToTree(spec, top);
		}		

		else if ( spec instanceof ElementSpecification) 
		{
			addElementPartsToTree(spec, top);			
		}
		
		else if ( spec instanceof LegendTargetSpecification) 
		{
			addItem("descriptionLegendEntry",spec, top, "", "tickLabel");
			addItem("descriptionLegendSwatch",spec, top, "", "swatch");		
		}		
		
		//Add the guides here.
		else if (spec instanceof GuideSpecification)
		{
			addGuidePartsToTree(spec, top);
		}
		
		//Handle baseline, tick label, and major / minor grid lines + ticks.
		else if (spec instanceof AxisSpecification)
		{
			addAxisPartsToTree(spec, top);
		}
	}
	
	/**
	 * Create a tree hierarchy based on the visualization's children.
	 */
	private void addVisSpecPartsToTree(Specification current, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;		
		
		node = addItem("descriptionVisualization", current, top, "", null);
		
		if (node != null)
		{
			// Page titles come first so that their frames get the "title" extension before the
			// LabelFrameSpecification children are added just below, and those children then skip
			// them.
			addPageTitles((VisualizationSpecification)current,node);			
			Specification[] gsList = current.findDescendantsOfType(GraphSpecification.class);
			addChildren(gsList, node);
			Specification[] lsList = current.findDescendantsOfType(LegendSpecification.class);
			addChildren(lsList, node);
			Specification[] lfsList = current.findDescendantsOfType(LabelFrameSpecification.class);
			addChildren(lfsList, node);
		}
	}
	
	/**
	 * Create a tree hierarchy based on the active graph's children.  Note that this
	 * does not add the legends and label frames.
	 */
	private void addGraphPartsToTree(Specification current, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;
		node = addItem("descriptionGraph", current, top, "", "cell");
		
		if (node != null)
		{			
			addGraphTitles((GraphSpecification)current,node);	
			
			Specification[] esList = current.findDescendantsOfType(ElementSpecification.class);
			addChildren(esList, node);	
			Specification[] asList = current.findDescendantsOfType(AxisSpecification.class);
			addChildren(asList, node);
			Specification[] gsList = current.findDescendantsOfType(GuideSpecification.class);	
			addChildren(gsList, node);
		}
	}
	
	/**
	 * This method will display the frame, if the frame is not already shown as a title/footnote,
	 * and if there is a valid label child.  The Label child itself is added below the frame.
	 */
	private void addLabelFramePartsToTree(Specification current, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;
		LabelFrameSpecification lfs = (LabelFrameSpecification)current;
		
		ExtensionSpecification[] es = lfs.getExtensionSpecifications();
		// A frame is listed on its own only when no extension carries "title", meaning no title or
		// footnote row has claimed it.
		if ((es == null) || (es.length == 0) || noTitleInExtensions(es))
		{
			node = addItem("descriptionFrame", current, top, "", null);				

			LabelSpecification ls = lfs.getLabelChild();		
			if (ls != null)
			{
				addItem("descriptionLabel", ls, node, getNameFromLabel(ls), null);
			}
		}
	}
	
	private boolean noTitleInExtensions(ExtensionSpecification[] esArr)
	{
		for (int i = 0; i < esArr.length; i++)
		{
			if (esArr[i].get("title") != null)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This method will add the legend to the tree, together with its title and
	 * its legend targets.
	 */
	private void addLegendPartsToTree(Specification current, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;

		node = addItem("descriptionLegend", current, top, getNameFromLabel(((LegendSpecification)current).getTitleChild()), null);
		
		if (node != null)
		{
		
			if (((LegendSpecification)current).getTitleChild() != null)
			{
				addItem("descriptionLegendTitle", ((LegendSpecification)current).getTitleChild(), node, "", null);
			}
			
			Specification[] ltsList = current.findDescendantsOfType(LegendTargetSpecification.class);	
			addChildren(ltsList, node);
		}
	}
	
	/**
	 * Handles child elements for the ElementSpecifications.  This method is called after having
	 * drilled down the hierarchy to find an element.  It will show the name of the element (point, line, etc)
	 * and then a label entry for each labeling child of the element.
	 */
	private void addElementPartsToTree(Specification current, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;
		String elementName = getElementType(current);
		String subType = "main";
		
		// The schema is recognised by comparing localized names, so this test depends on
		// getElementType returning exactly the "descriptionSchema" message.
		if (elementName.equals(PaletteInternationalization.getLocalizedMessage("descriptionSchema")))
		{
			subType = "hinge";	
		}		
		// Intervals carry no subType, so selecting one selects the element as a whole.
		if (current instanceof IntervalSpecification)
		{
			subType = null;
		}
		node = addItem("descriptionElement", current, top, elementName, subType);
		
		if (node != null)
		{
			ElementSpecification es = (ElementSpecification)current;
			
			Specification [] children = es.getChildren();
			
			for (int i = 0; i < children.length; i++)
			{						
				if (children[i] instanceof LabelingSpecification)
				{
					// The row points at the element itself with the "Labeling" subType, not at the
					// labeling child. One such row is added for each LabelingSpecification child.
					addItem("descriptionLabel", current, node, "", "Labeling");
				}								
			}
		}		
		
	}
	
	/**
	 * This method queries the guides and gets the label child from them, if it exists.  Different
	 * types of Guides will highlight different items in the graphboard when clicking the node.
	 * @param current
	 * @param top
	 */
	private void addGuidePartsToTree(Specification current, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;
		String name = getGuideType(current);
		
		// Line, function and plane guides are selected through their "main" part, while other
		// guides carry no subType.
		node = addItem("descriptionGuide", current, top, name, 
				    (((current instanceof LineGuideSpecification) || 
				    (current instanceof FunctionGuideSpecification)|| 
				    (current instanceof PlaneGuideSpecification)) ? 
				    "main" : null));
		
		if (node != null)
		{
			GuideSpecification gs = (GuideSpecification)current;
			if ((gs.getLabelSpecifications() != null) && 
				(gs.getLabelSpecifications().length > 0))
			{
				// Only the first label of a guide is listed. A label with an empty text array
				// gets an empty name.
				LabelSpecification label = gs.getLabelSpecifications()[0];
				String text = "";
				if ((label != null) && (label.getTextSpecifications() != null) && (label.getTextSpecifications().length > 0))
				{
					text = label.getTextSpecifications()[0].getText();
				}
													
				// A point guide selects the label spec directly, while other guides select the
				// guide itself with the "Labeling" subType.
				if (current instanceof PointGuideSpecification)
				{
					addItem("descriptionLabel", label, node, text, null);												
				}
				else
				{
					addItem("descriptionLabel", current, node, text, "Labeling");				
				}
			}
		}
	}
	
	private void addAxisPartsToTree(Specification spec, DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode node;
		AxisSpecification as = (AxisSpecification)spec;

		node = addItem("descriptionAxisBaseline",spec, top, getNameFromLabel(as.getLabel()), "baseline");
		
		if ( node != null )
		{
			addItem("descriptionAxisLabel", as.getLabel(), node, "", null);
		}
		// If the baseline was filtered out, node is null here, so the ticks are added under top.
		DefaultMutableTreeNode tickParent = (node != null) ? node : top;
		DefaultMutableTreeNode motn = addItem("descriptionTickMark", as.getMajorTickChild(), tickParent, "", "majorTicks");	
		if (motn != null)
		{
			addItem("descriptionGridLines", as.getMajorTickChild().getGridLinesChild(), motn, "", "majorGridLines");
			addItem("descriptionTickLabel", as.getMajorTickChild(), motn, "", "tickLabel");
		}
		motn = addItem("descriptionTickMinor", as.getMinorTickChild(), tickParent, "", "minorTicks");
		if (motn != null)
		{
			addItem("descriptionGridLines", as.getMinorTickChild().getGridLinesChild(), motn, "", "minorGridLines");
		}
	}
	
	/**
	 * This method is used to get the name of the element children.  In particular, no name should
	 * be displayed for titles, footnotes, and other labels with no text.
	 */
	private String getNameFromLabel(LabelSpecification ls)
	{
		String text = "";
		if ((ls != null) && (ls.getTextSpecifications().length > 0) &&
		    (ls.getDescriptionGroupSpecification().length == 0))
		{
			text =  ls.getTextSpecifications()[0].getText();
		}
		return text;
	}

	/**
	 * Return the guide type as a localized string.
	 * @param spec
	 * @return
	 */
	private String getGuideType(Specification spec)
	{
		if (spec instanceof FrameGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionFrameGuide");
		else if (spec instanceof FunctionGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionFunctionGuide");
		else if (spec instanceof LineGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionLineGuide");
		else if (spec instanceof MapGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionMapGuide");
		else if (spec instanceof PlaneGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionPlaneGuide");
		else if (spec instanceof PointGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionPointGuide");
		else if (spec instanceof RectangleGuideSpecification)
			return PaletteInternationalization.getLocalizedMessage("descriptionRectangleGuide");
		else 
			return "";
	
	}
	
	private String getElementType(Specification spec)
	{
		if (spec instanceof PointSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionPoint");
		}
		else if (spec instanceof LineSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionLine");
		}
		else if (spec instanceof PathSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionPath");
		}
		else if (spec instanceof IntervalSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionInterval");
		}
		else if (spec instanceof AreaSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionArea");
		}
		else if (spec instanceof SchemaSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionSchema");
		}
		else if (spec instanceof PolygonSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionPolygon");				
		}
		else if (spec instanceof EdgeSpecification)
		{
			return PaletteInternationalization.getLocalizedMessage("descriptionEdge");				
		}
		else
		{
			return "";
		}		
	}
	
	/**
	 * Get the location specifications of the graph to find which titles  are displayed as labels.
	 */
	private void addGraphTitles(GraphSpecification spec, DefaultMutableTreeNode node)
	{
		Specification[] children = spec.getChildren();
		
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof LocationSpecification)
			{
				addTitles((LocationSpecification)children[i],node, "descriptionGraphTitle", "descriptionGraphFootnote");
			}
		}
	}
	
	/**
	 * Get the location specifications of the visualization to find which titles  are displayed as labels.
	 */
	private void addPageTitles(VisualizationSpecification spec, DefaultMutableTreeNode node)
	{
		Specification[] children = spec.getChildren();
		
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof ContainerFrameSpecification)
			{
				LocationSpecification[] locations = ((ContainerFrameSpecification)children[i]).getLocations();
				
				for (int j=0; j<locations.length; j++)
				{
					addTitles(locations[j],node, "descriptionPageTitle", "descriptionPageFootnote");
				}
			}
		}
	}
	
	/**
	 * This method gets the titles from location specifications.  This method works for both
	 * graphs and for the visualization page.
	 * @param locSpec
	 * @param node
	 * @param titleText
	 * @param footnoteText
	 */
	private void addTitles(LocationSpecification locSpec, DefaultMutableTreeNode node, String titleText, String footnoteText)
	{				
		// Only frames attached at the top or bottom are listed, as titles and footnotes. Other
		// locations are ignored.
		if ((locSpec.getMethod().equals(LocationMethodType.ATTACH))&&
		   (locSpec.getPart().equals(LocationPartType.TOP)))
		{
			FrameSpecification fs = locSpec.getAttachedTo();
			if ((fs instanceof LabelFrameSpecification) && (((LabelFrameSpecification)fs).getLabelChild() != null))
			{
				DefaultMutableTreeNode lfsNode = addItem("descriptionFrame", (LabelFrameSpecification)fs, node, "", null);
				if (lfsNode != null)
				{
					String name = getNameFromLabel(((LabelFrameSpecification)fs).getLabelChild());
					addItem(titleText, ((LabelFrameSpecification)fs).getLabelChild(), lfsNode, name, null);
					ExtensionSpecification es = new ExtensionSpecification();
					es.put("title", "shown");
					// Marks the frame as already listed under a title or footnote.
					// addLabelFramePartsToTree checks for this "title" extension and skips such
					// frames, so the same frame is not listed twice. This only works because page
					// and graph titles are added before the label frames are added as children.
					// A frame marked by an earlier opening of the tree is not marked again.
					if (noTitleInExtensions(fs.getExtensionSpecifications()))
						fs.addExtension(es);
				}
			}
		}
		else if ((locSpec.getMethod().equals(LocationMethodType.ATTACH))&&
				(locSpec.getPart().equals(LocationPartType.BOTTOM)))
		{
			FrameSpecification fs = locSpec.getAttachedTo();			
		   	if ((fs instanceof LabelFrameSpecification) && (((LabelFrameSpecification)fs).getLabelChild() != null))
		   	{
		   		DefaultMutableTreeNode lfsNode = addItem("descriptionFrame", (LabelFrameSpecification)fs, node, "", null);
		   		if (lfsNode != null)
		   		{
		   			// Unlike the title branch above, this uses the first text directly and
		   			// bypasses getNameFromLabel. A footnote label without texts gets an empty
		   			// name.
		   			String text = (((LabelFrameSpecification)fs).getLabelChild().getTextSpecifications().length > 0) ?
		   				((LabelFrameSpecification)fs).getLabelChild().getTextSpecifications()[0].getText() : "";
		   			addItem(footnoteText, ((LabelFrameSpecification)fs).getLabelChild(), lfsNode, text, null);
		   			ExtensionSpecification es = new ExtensionSpecification();
		   			es.put("title", "shown");
		   			if (noTitleInExtensions(fs.getExtensionSpecifications()))
		   				fs.addExtension(es);
		   		}
			}
		}
	}
	/**
	 * Add leaves to the tree.
	 * @param prefix
	 * @param spec
	 * @param parent
	 * @param data - Using null will not include a name string in the leaf
	 * @return
	 */
	private DefaultMutableTreeNode addItem(String prefix, Specification spec, DefaultMutableTreeNode parent, 
			 String data, String subType)
	{
		if (spec == null)
		{
			return null;
		}
				
		//Filter the hidden items out of the visualization.
		if (!graphboard.getVisualizationComponent().getHitDetector().isVisible(spec) && !(spec instanceof ElementSpecification))
		{
			return null;
		}				
		
		String labelString = PaletteInternationalization.getLocalizedMessage(prefix);
		
		// Anything over 10 characters gets truncated.
		if ((data != null) && (data.length() > 10))
		{
			labelString = labelString + " " + "\"" + data.substring(0, 10) + "\"";
		}
		else if ((data != null) && (data.length() > 0) && (data.length() <= 10))
		{
			labelString = labelString + " " + "\"" + data + "\"";
		}			
		
		// The spec id is stored as the action command. valueChanged and findSelectedNode both use
		// it, together with subType, to find the spec again.
		SelectionItem si = new SelectionItem(labelString, spec.getId(), subType);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(si);
		parent.add(node);
		return node;
	}
	
	private void addChildren(Specification[] specs, DefaultMutableTreeNode parent)
	{
		for (int i = 0; i < specs.length; i++)
		{
			addSpecItemsToTree(specs[i], parent);
		}
	}
	
	@Override
	public String getActionCommand() 
	{
		return null;
	}

	@Override
	public void setActionCommand(String actionCommand) 
	{
	}
	
	@Override
	public JComponent getMainButton() 
	{
		return mainButton;
	}
	
   /**
     *  Hides the dialog when a click follows a selection made in the tree.
     */ 
    private class CloseMouseListener extends MouseAdapter
    {
    	public void mouseClicked(MouseEvent e) 
    	{
    		// A click before anything has ever been selected in the tree leaves the dialog open.
    		if (tree.getAnchorSelectionPath() == null)
    		{
    			return;
    		}
    		if (isItemSelected)
    		{
    			selectionDialog.setVisible(false);
    		}
    		// The flag is reset so that a later click that does not change the selection keeps the
    		// dialog open.
    		isItemSelected = false;
    	}
    }

	public void valueChanged(TreeSelectionEvent e) 
	{
		try
		{
			DefaultMutableTreeNode dmti = 
				(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			String id = ((SelectionItem)dmti.getUserObject()).getActionCommand();
			String subType = ((SelectionItem)dmti.getUserObject()).getSubType();
			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();

			Specification spec = visSpec.getSpecification(id);
			
			// Guides are selected individually, everything else as a whole.
			ElementSelectionLevel selectionLevel = (spec instanceof GuideSpecification) ? ElementSelectionLevel.INDIVIDUAL : ElementSelectionLevel.ALL;
			graphboard.select(HitInfo.makeSimple(spec, subType), selectionLevel);
			// This flag tells CloseMouseListener that the click which follows is the one that made
			// a selection, so only that click closes the dialog.
			isItemSelected = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.warning("error getting spec: " + ex.toString());
		}
	}
	
	public void focusGained(FocusEvent fe) 
	{
		
		return;
	}
	
	public void focusLost(FocusEvent fe) 
	{
		// Clicking outside the tree closes the dialog. This relies on selectionDialog having been
		// built before the tree could gain focus.
		selectionDialog.setVisible(false);
	}

    protected Component getInitialFocusComponent()
    {
        return tree;
    }

	
}
