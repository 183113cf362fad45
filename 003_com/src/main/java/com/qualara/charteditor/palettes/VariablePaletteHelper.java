/*
 * Static helpers for the variable palette: they build small Swing pieces (movement buttons,
 * labelled panels, scrolling list panels), edit DefaultListModel lists of VariableObject, and
 * change the visualization specification tree (axis variables, domains, facet levels, aesthetics,
 * style cycles, statistics). No mutable state is kept; the only shared data is the image-name
 * table, which createMovementButton indexes with the CONTENTS_* constants. Grid-bag layout goes
 * through PaletteView.addUsingGBL and setGBCFillWeight. Some helpers chain: editAxisVariable ends
 * in checkDomainToSet, copyDataElementChildren hands each cloned aesthetic to setAestheticCycle
 * and then to addClonedStyleCycleSpec, and getPanelBaseLevel uses getTheFacetLevels and
 * getMaxLevel.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.agents.ShowFitAgent;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.KeyframeUtil;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableObject;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
	    	A helper class of utility and common routines which
	      are considered pertinent to the VariablePalette.
 */


public class VariablePaletteHelper {
//	===========================================================================
/*  Constants */

// *IMPORTANT* 
// 
// these *must* match the ImageNames[] entries below
// 

	public static final int CONTENTS_UP					= 0;
	public static final int CONTENTS_DOWN				= 1;
	public static final int CONTENTS_EXCLUDE			= 2;
	public static final int CONTENTS_INCLUDE			= 3;

	protected static final String MAIN_PART_ID			= "";
	
//	===========================================================================
/*  Static initialization */

// *IMPORTANT* 
// 
// these *must* match the integer constants above in the indexed array
// 

	private static final String kImageNames[] = {
		"upArrow.gif", "downArrow.gif", "exclude.gif", "include.gif",
		"swapYX.gif"
	};


//	===========================================================================
/*  Static (Class Members) methods */


	public static JButton createMovementButton(int nImageResource,
		String sTooltip, String sSpeech) {

			// Setting maximum, minimum and preferred size to the same 25x25 keeps layout managers
			// from stretching or shrinking the button.
			JButton btn = new JButton();
			btn.setMaximumSize(new Dimension(25, 25));
			btn.setMinimumSize(new Dimension(25, 25));
			btn.setPreferredSize(new Dimension(25, 25));

			// nImageResource is an index into kImageNames, so CONTENTS_EXCLUDE (2) loads
			// "exclude.gif"; an index outside the array throws ArrayIndexOutOfBoundsException.
			btn.setIcon(new ImageIcon(ResUtil.getImageResource( kImageNames[nImageResource])));
			btn.setToolTipText( UILocale.getTooltip(sTooltip));

			// Accessible text is set only for a non-empty speech key; sSpeech must not be null,
			// because length() is called on it.
			if (sSpeech.length() > 0) {
				AccessibilityUtil.setAccessibleText(btn,
							UILocale.getSpeechLabel(sSpeech));
			}
			return btn;
	}


	/**
	 * Removes from includer each item that equals an item in excluder. The inner scan stops at the
	 * first match, so each excluded entry removes at most one copy: excluder [A] and includer [A,
	 * B, A] leave includer as [B, A]. Both models must hold VariableObject items, or the casts
	 * throw ClassCastException.
	 */
	public static void excludeTheInclude(DefaultListModel excluder, 
				DefaultListModel includer) {
		if (excluder.isEmpty() == false) {
			for (int i = 0; i < excluder.size(); i++) {
				VariableObject excludedItem = (VariableObject)(excluder.elementAt(i));
				for (int j = 0; j < includer.getSize(); j++) {
					VariableObject includedItem = (VariableObject)(includer.elementAt(j));
					// Matching relies on VariableObject.equals rather than identity, so a copy of
					// an item still removes it.
					if (excludedItem.equals(includedItem)) {
						includer.removeElement(includedItem);
						break;
					}
				}
			}
		}
	}


	/**
	 * The label text is used exactly as given, with no UILocale lookup, unlike the panel builders
	 * below.
	 */
	public static void addMenuItem(JPopupMenu menu, ActionListener listener, String sLabel) {
		JMenuItem menuItem = new JMenuItem(sLabel);

		menuItem.addActionListener(listener);
		menu.add(menuItem);
	}


	/**
	 * Looks up the localized label for sLabelID and links it to the component for accessibility
	 * only when that ID has an access key, then lets the other overload do the layout.
	 */
	public static JPanel createNormalVariablePanel(JComponent component, 
				int align, String sLabelID) {
		JLabel label = new JLabel(UILocale.getLabel(sLabelID));

		if (UILocale.getAccessKey(sLabelID) != null) {
			AccessibilityUtil.makeComponentAccessible(component, label, sLabelID);
		}
		return createNormalVariablePanel(component, label, align);
	}


	/**
	 * Label first, then component, in a FlowLayout; nAligned must be a FlowLayout alignment
	 * constant. The empty border pads 6 top, 5 left, 3 bottom and 5 right.
	 */
	public static JPanel createNormalVariablePanel(JComponent component, 
				JLabel newLabel, int nAligned)  {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(6, 5, 3, 5));
		panel.setLayout(new FlowLayout( nAligned));

		panel.add( newLabel);
		panel.add( component);
		return panel;
	}


	/**
	 * Two-column grid bag: label at column 0 and component at column 1, both anchored west, with a
	 * 4-pixel left inset separating them. Unlike createNormalVariablePanel, the component
	 * stretches across the spare width.
	 */
	public static JPanel createFilledVariablePanel(JComponent component, String sLabelID) {
		JLabel label = new JLabel(UILocale.getLabel(sLabelID));
		if (UILocale.getAccessKey(sLabelID) != null) {
			AccessibilityUtil.makeComponentAccessible(component, label, sLabelID);
		}

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		PaletteView.addUsingGBL(panel, label, gbc, 0, 0, 1, 1, GridBagConstraints.WEST, null);
		// The same constraints object is passed to both adds, so setting horizontal fill and
		// weight 1.0 here, between them, is what gives the stretch to the component and not to the
		// label.
		PaletteView.setGBCFillWeight(gbc, GridBagConstraints.HORIZONTAL, 1.0, 0.0);

		PaletteView.addUsingGBL(panel, component, gbc, 1, 0, 1, 1, 
					GridBagConstraints.WEST, new Insets(0, 4, 0, 0));
		return panel;
	}


	/**
	 * Unlike the single-component panels, this always links the label for accessibility, whether
	 * or not an access key exists.
	 */
	public static JPanel createMultipleListPanel(JList listPanel, String sLabelID) {
		JLabel label = new JLabel(UILocale.getLabel(sLabelID));
		AccessibilityUtil.makeComponentAccessible(listPanel, label, sLabelID);
		return createMultipleListPanel(listPanel, label);
	}


	/**
	 * Label at row 0, then the list's scroll pane at row 1, spanning five rows and filling
	 * horizontally.
	 */
	public static JPanel createMultipleListPanel(JList listPanel, JLabel newLabel)  {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JScrollPane listScrollPanel = createMultipleListScrollPane(listPanel, 70);
		PaletteView.addUsingGBL(panel, newLabel, gbc, 0, 0, 
					1, 1, GridBagConstraints.WEST, new Insets(0, 1, 0, 0));
		PaletteView.setGBCFillWeight(gbc, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		PaletteView.addUsingGBL(panel, listScrollPanel, gbc, 0, 1, 
			1, 5, GridBagConstraints.WEST, null);
		return panel;
	}


	/**
	 * Keeps the scroll pane's own preferred width but fixes its height, so the number of list
	 * entries does not decide the panel height.
	 */
	private static JScrollPane createMultipleListScrollPane(JList list, int nPreferredHeight) {
		JScrollPane pane = new JScrollPane();
		pane.setViewportView( list);
		pane.setPreferredSize(new Dimension(pane.getPreferredSize().width, nPreferredHeight));
		return pane;
	}


	/**
	 * The label spans two columns at row 0, the list sits in column 0 and the buttons in column 1.
	 * With entireButtons every button except the last is stacked from row 1 down; otherwise only
	 * the last button is placed, at row 1. For three buttons, true puts [0] at row 1 and [1] at
	 * row 2, while false puts only [2] at row 1.
	 */
	public static JPanel buildIncludeOrExcludePanel(JList listPanel, 
				JButton[] arrayButtons, JPanel namePanel, 
				String sLabelID, boolean entireButtons) {
		
		JLabel label = new JLabel( UILocale.getLabel(sLabelID));
		AccessibilityUtil.makeComponentAccessible(listPanel, label, sLabelID);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// The list is a little taller (80 against 70) when the full button column sits beside it.
		JScrollPane listScrollPanel = createMultipleListScrollPane(listPanel, entireButtons? 80 : 70);
		PaletteView.addUsingGBL(panel, label, gbc, 0, 0, 2, 1, 
					GridBagConstraints.WEST, null);

		if (entireButtons) {
			for (int i = 0; i < arrayButtons.length - 1; i++) {
				PaletteView.addUsingGBL(panel, arrayButtons[i], gbc, 
					1, i+1, 1, 1, 
					GridBagConstraints.NORTH, new Insets(0, 5, 3, 0));
			}
		} else {
			// With entireButtons false, arrayButtons must hold at least one element, or index
			// length - 1 throws.
			PaletteView.addUsingGBL(panel, arrayButtons[arrayButtons.length - 1], gbc, 
				1, 1, 1, 1, 
				GridBagConstraints.NORTH, new Insets(0, 5, 3, 0));
		}
		PaletteView.setGBCFillWeight(gbc, GridBagConstraints.HORIZONTAL, 1.0, 0.0);

		// The optional name panel goes under the list at row 4, anchored east.
		if (namePanel != null) {
			PaletteView.addUsingGBL(panel, namePanel, gbc, 0, 4, 
					1, 1, GridBagConstraints.EAST, null);
		}
		// The list is added after the fill weight is set, so it stretches horizontally across rows
		// 1 to 3 beside the buttons.
		PaletteView.addUsingGBL(panel, listScrollPanel, gbc, 0, 1, 
			1, 3, GridBagConstraints.WEST, null);

		return panel;
	}


	/**
	 * Gives the named variable a relabeling when it has none. A variable name containing
	 * "_attributes" is paired with the text before it, and any other name with itself plus
	 * "_attributes": "region_attributes" pairs with "region", and "region" with
	 * "region_attributes". If the paired variable has a string format, clones of its relabels are
	 * appended to the target's string format, and a new one is created when the target has another
	 * kind of format. The method does nothing when either variable is missing or the target
	 * already has a non-null relabel array.
	 */
	public static void appendRelabelToVariable(VisualizationSpecification top, 
					String sTargetAttribute) {
		RelabelSpecification[] relabelArray = null;

		VariableSpecification vs = (VariableSpecification)top.getSpecification(sTargetAttribute);

		if (vs == null) {
			return ;
		}
		FormatSpecification format = vs.getDisplayFormatChild();

		if (format instanceof StringFormatSpecification) {
			relabelArray = ((StringFormatSpecification)format).getRelabeling();
		}

		// Only a null array counts as missing here; a target that already has a relabel array is
		// left unchanged.
		if (relabelArray == null) {
			// take the relabeling from the paired "_attributes" variable
			int pos = sTargetAttribute.indexOf("_attributes");
			String sSourceAttribute = (pos != -1) ? 
				sTargetAttribute.substring(0, pos) : 
				sTargetAttribute + "_attributes";
			VariableSpecification sourceVs = (VariableSpecification)top.getSpecification(sSourceAttribute);
			if (sourceVs ==  null) {
				return ;
			}
			FormatSpecification sourceFormat = sourceVs.getDisplayFormatChild();
			if (sourceFormat instanceof StringFormatSpecification) {
				format = vs.getDisplayFormatChild();
				if (!(format instanceof StringFormatSpecification)) {
					format = new StringFormatSpecification();
					vs.setDisplayFormatChild( format);
				}
				relabelArray = ((StringFormatSpecification)sourceFormat).getRelabeling();
				for (int i = 0; i < relabelArray.length; i++) {
					// Each relabel is cloned, so the target gets its own relabel objects rather
					// than the source variable's.
					RelabelSpecification clonedRelabel = (RelabelSpecification)relabelArray[i].clone();
					((StringFormatSpecification)format).addRelabeling(clonedRelabel);
				}
			}
		}
	}


	/**
	 * Puts the variable named sAttribute on the axis role "x", "y" or "z". If the name does not
	 * resolve, nothing changes and no domain check runs. When the dimension already has a cluster
	 * variable and isCluster is set, only the cluster variable is replaced. Otherwise, with a
	 * first axis present: "y" is always set; for "x" and "z", a cluster request with no current
	 * cluster moves the current axis variable into the cluster slot with a 15% gap and leaves the
	 * axis variable as it is, and any other case replaces the axis variable.
	 */
	public static void editAxisVariable(ElementSpecification spec, 
			String sAxisRoleName, String sAttribute, boolean isCluster) {

		VariableSpecification clusterVar = null;
		VariableSpecification newVar = null;
		DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(spec.getTop(), sAxisRoleName);
		if (dim != null) {
			clusterVar = dim.getClusterVariable();
		}
		newVar = (VariableSpecification)spec.getTop().getSpecification(sAttribute);

		if (newVar != null) {

			// A non-null clusterVar means dim was found, so dim is safe to use in this branch.
			if (clusterVar != null && isCluster) {

				dim.setClusterVariable(newVar);
			} else if (dim != null && dim.getAxisSpecifications().length > 0
					&& dim.getAxisSpecifications()[0] != null) {

				if (sAxisRoleName.equals("x")) {
					VariableSpecification axisVar = spec.getX();

					// The comparison is by reference, so passing the variable already on the axis
					// changes nothing.
					if (axisVar != newVar) {
						if (isCluster && clusterVar == null) {

							dim.setClusterGap(new Length("15%"));
							dim.setClusterVariable(axisVar);
						} else {
							spec.setX(newVar);
						}
					}
				} else if (sAxisRoleName.equals("y")) {
					spec.setY(newVar);
				} else if (sAxisRoleName.equals("z")) {
					VariableSpecification axisVar = spec.getZ();
					if (axisVar != newVar) {
						if (isCluster && clusterVar == null) {

							dim.setClusterGap(new Length("15%"));
							dim.setClusterVariable(axisVar);
						} else {
							spec.setZ(newVar);
						}
					}
				}
			}
			// The domain check runs whenever the variable resolved, even when no branch above
			// changed anything.
			checkDomainToSet(spec.findAncestorOfType(
					GraphSpecification.class), 
					sAxisRoleName, sAttribute);
		}
	}


	/**
	 * Brings the role's domain in line with the new variable. A non-categorical variable on an
	 * interval domain either takes over the first reference when that reference points to a
	 * variable, or the domain is removed from both the dimension and its parent. A categorical
	 * variable on a categorical domain gets the categorical domain found for the variable, or no
	 * domain if none is found. Any other pairing of variable kind and domain kind is left as it
	 * is.
	 */
	public static void checkDomainToSet(GraphSpecification spec, 
				String sAxisRoleName, String sAttribute) {

		DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(spec, sAxisRoleName);
		// The variable is looked up before the dimension check, and it must resolve, since
		// getCategorical is called on it.
		VariableSpecification varspec = (VariableSpecification)spec.getTop().getSpecification(sAttribute);
		if (dim == null) {
			return ;
		}

		AbstractSpecification domainspec = dim.getDomain();

		boolean isCategorical = varspec.getCategorical();

		if (!isCategorical && (domainspec instanceof IntervalDomainSpecification)) {
			ReferenceSpecification refspec = 
				(ReferenceSpecification)TrinityUtil.findFirstDescendantOfType(domainspec, ReferenceSpecification.class);
			if (refspec != null && refspec.getReference() instanceof VariableSpecification) {

				// Only the first reference found is replaced; any later references under the
				// domain stay in place.
				domainspec.remove(refspec);

				((DomainSpecification)domainspec).addVariableReference(varspec);
			} else {
				if (domainspec != null) {

					dim.setDomain((DomainSpecification)null);
					((AbstractSpecification)domainspec.getParent()).remove(domainspec);
				}
			}
		} else if (isCategorical && domainspec instanceof CategoricalDomainSpecification) {

			CategoricalDomainSpecification dmspec = VariableUtil.findCategoricalDomain(varspec);
			if (dmspec != null){
				dim.setDomain(dmspec);
			} else {
				dim.setDomain((DomainSpecification)null);
			}
		}
	}


	/**
	 * Returns true when the graph's faceting child holds a NestSpecification at any depth, and
	 * false when there is no faceting child or no nest under it.
	 */
	public static boolean isNestedPanelingBy(VisualizationSpecification top, String sAxisRoleName) {
		boolean bPaneledBy = false;
		GraphSpecification graph = TrinityUtil.getGraphSpec(top);
		FacetingSpecification facet = graph.getFacetingChild();

		if (facet != null) {
			NestSpecification nest = (NestSpecification)TrinityUtil.findFirstDescendantOfType(
					facet, 
					NestSpecification.class);
			bPaneledBy = (nest != null);
		}
		return bPaneledBy;
	}


	/**
	 * Only the first style of the cycle is checked; an empty style array would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean isFillColorCycle(CycleSpecification cycle) {

		return (cycle.getStyles()[0].getColor() != null);
	}


	/**
	 * Like isFillColorCycle, this looks only at the first style, here for a pattern index.
	 */
	private static boolean isFillPatternCycle(CycleSpecification cycle) {

		return (cycle.getStyles()[0].getPatternIndex() != null);
	}


	/**
	 * Stops at the first categorical item; an empty list gives false.
	 */
	public static boolean hasAnyCategoricalVariable(DefaultListModel varList) {
		boolean isCategoricalFound = false;

		for (int i = 0; i < varList.size(); i++) {
			VariableObject variable = (VariableObject)(varList.elementAt(i));
			if (variable.isCatType()) {
				isCategoricalFound = true;
				break;
			}
		}
		return isCategoricalFound;
	}


	/**
	 * With two or more elements, returns the first one that is not an interval flagged as an error
	 * bar; [error-bar interval, point] gives the point. A lone element is returned even if it is
	 * an error bar, and an empty graph gives null.
	 */
	public static ElementSpecification 
	findFirstNoneErrorBarDataElement(VisualizationSpecification top) {
		ElementSpecification dataElement = null;
		GraphSpecification graph = TrinityUtil.getGraphSpec( top);
		ElementSpecification[] elements = graph.getElementSpecifications();

		int nSize = elements.length;
		if (nSize > 1) {
			for (int i = 0; i < nSize; i++) {
				ElementSpecification element = elements[i];
				if (element instanceof IntervalSpecification) {
					if (!TrinityUtil.isErrorBarElement( (IntervalSpecification)element)) {
						dataElement = element;
						break;
					}
				} else {
					dataElement = element;
					break;
				}
			}
		} else if (nSize == 1) {
			dataElement = elements[0];
		}
		return dataElement;
	}


	/**
	 * A type of -1 appends a copy of every item; a non-negative type appends only the item at that
	 * index, so type 2 copies source[2]. An index past the end, or a value below -1, copies
	 * nothing. The target is never cleared first.
	 */
	public static void copyListModel(DefaultListModel source, DefaultListModel target, int type) {

		for (int i = 0; i < source.size(); i++) {
			VariableObject item = (VariableObject)source.get(i);

			// -1 copies every item, otherwise only the item at that index
			if (type == -1 || (type > -1 && i == type)) {
				target.addElement(item.copyOf());
			}
		}
	}


	/**
	 * Builds a categorical derived variable with creator "internal_aggregate", sourced from the
	 * first DataSpecification under top. Unlike addExpressionVariable, it does not add the
	 * variable to top, so the caller must attach it.
	 */
	public static DerivedVariableSpecification
	createDerivedInternalAggregateVariable(VisualizationSpecification top) {
		DerivedVariableSpecification derivedVariable = new DerivedVariableSpecification();

		derivedVariable.setCreator("internal_aggregate");

		DataSpecification dataSpec = (DataSpecification)TrinityUtil.findFirstDescendantOfType(
				top, 
				DataSpecification.class);
		derivedVariable.setSource( dataSpec);
		derivedVariable.setCategorical(Boolean.TRUE);
		return derivedVariable;
	}


	/**
	 * Returns one more than the highest level among the non-pan-by facet levels, or 1 when there
	 * is no layout or no such level. On a non-SPLOM chart only levels at or below 0 are kept, so
	 * levels [0, 1, 2] give 1; on a SPLOM chart the cutoff is 2, so the same levels give 3.
	 */
	public static int getPanelBaseLevel(FacetLayoutSpecification facetLayout) {
		int nPaneledBy = 1;

		FacetLevelSpecification[] levels = getTheFacetLevels(facetLayout, false);
		if (levels != null && levels.length > 0) {
			nPaneledBy = getMaxLevel(levels) + 1;
		}
		return nPaneledBy;
	}


	/**
	 * A graph without a facet layout child yields 1 through the null check in getTheFacetLevels.
	 */
	public static int getPanelBaseLevel(GraphSpecification graph) {
		return getPanelBaseLevel(graph.getFacetLayoutChild());
	}


	/**
	 * Splits the layout's levels at a cutoff of 0, or 2 for a SPLOM chart. bFor_PAN_By true keeps
	 * levels above the cutoff and false keeps those at or below it, in their original order. A
	 * null layout returns null rather than an empty array.
	 */
	public static FacetLevelSpecification[] 
	getTheFacetLevels(FacetLayoutSpecification facetLayout, boolean bFor_PAN_By) {
		FacetLevelSpecification[] facetLevels = null;
		Vector vector = new Vector();

		if (facetLayout == null) {
			return facetLevels;
		}
		FacetLevelSpecification[] levels = facetLayout.getFacetLevels();

		// The SPLOM test is done once, because every level belongs to the same graph.
		boolean bSPLOM = TrinityUtil.isSPLOMChart( TrinityUtil.getGraphSpec( facetLayout));

		for (int i = 0; i < levels.length; i++) {
			FacetLevelSpecification level = levels[i];
			int levelType = level.getLevel();

			int nComparingValue = 0;
			if (bSPLOM) {
				nComparingValue = 2;
			}

			if ((bFor_PAN_By && levelType > nComparingValue) || 
				(!bFor_PAN_By && levelType <= nComparingValue)) {
				vector.add(level);
			}
		}
		facetLevels = new FacetLevelSpecification[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			facetLevels[i] = (FacetLevelSpecification)vector.get(i);
		}
		return facetLevels;
	}


	/**
	 * The maximum starts at 0, so an empty array or only negative levels give 0, never a negative
	 * result.
	 */
	private static int getMaxLevel(FacetLevelSpecification[] levels) {
		int maxType = 0;

		for (int i = 0; i < levels.length; i++) {
			FacetLevelSpecification level = levels[i];
			int levelType = level.getLevel();

			if (levelType > maxType) {
				maxType = levelType;
			}
		}
		return maxType;
	}


	/**
	 * Deletes every LineSpecification under the graph, together with its styles, whatever the line
	 * is used for, then removes all keyframes from the top specification.
	 */
	public static void removeAllFitAndInterpolationLines(GraphSpecification graph) {
		LineSpecification line = null;
		Specification[] lineSpecs = (Specification[])graph.findDescendantsOfType(LineSpecification.class);

		for (int i = 0; i < lineSpecs.length; i++) {
			line = (LineSpecification)lineSpecs[i];

			TrinityUtil.deleteSpecWithStyles(line);
		}
		KeyframeUtil.removeAllKeyFrames(graph.getTop());
	}


	/**
	 * Each call adds a new non-categorical variable with creator "internal_variable" to top, even
	 * when the same expression is passed again.
	 */
	public static ExpressionVariableSpecification 
	addExpressionVariable(VisualizationSpecification top, String sExpression) {
		ExpressionVariableSpecification exspec = null;

		exspec = new ExpressionVariableSpecification();

		exspec.setCreator("internal_variable");
		exspec.setCategorical(Boolean.FALSE);
		exspec.setExpression( sExpression);
		top.addVariable( exspec);
		return exspec;
	}


	/**
	 * Replaces the current selection with just the point, then creates a total fit line for each
	 * selected item whose resolved object type is 21 or 43. The point stays selected afterwards.
	 */
	public static void createTotalFitline(EditorInfo editorInfo, PointSpecification point) {
		VisualizationSpecification top = editorInfo.getVisualizationSpecification();
		SelectionModel selModel = (SelectionModel) editorInfo.getSelection();
		selModel.clear(false);

		AgentWorker.addItemToSelection( point, selModel, 1);
		Enumeration elements = selModel.elements();

		if (selModel.size() > 0) {
			while (elements.hasMoreElements()) {
				ISelectedItem selectedItem = (ISelectedItem)elements.nextElement();

				int nType = selectedItem.getStyleResolver(top).getObjectType();

				// only these object types get a total fit line
				if (nType == 21 || 
					nType == 43) {
						ShowFitAgent.createTotalFitLine(editorInfo, selectedItem);
				}
			}
		}
	}



	/**
	 * Copies parts of sourceE onto targetE, in this order: role variables (isReusingAll); cloned
	 * facet styles and coordinates (isKeepingStyles); cloned aesthetics with fresh cycles and
	 * legend entries (onlyAesthetics); then the position modifier. The name and coordinates are
	 * always copied at the end, so targetE gets the source coordinates even when isKeepingStyles
	 * is false.
	 */
	public static void copyDataElementChildren(VisualizationSpecification visTOP, 
				ElementSpecification sourceE, ElementSpecification targetE, 
				boolean isReusingAll, boolean onlyAesthetics, 
				boolean isKeepingStyles, boolean isReusingLabelTarget) {

		if (isReusingAll) {
			VariableUtil.copyRoleVariables(sourceE, targetE);
		}

		if (isKeepingStyles) {
			CoordinatesSpecification coordSpec = sourceE.getCoordinates();
			ConditionalStyleSpecification[] styleSpecs = sourceE.getFacetStyles();
			for (int i = 0; i < styleSpecs.length; i++) {
				targetE.addFacetStyle(
					(ConditionalStyleSpecification)styleSpecs[i].clone());
			}
			targetE.setCoordinates( coordSpec);
		}

		if (onlyAesthetics) {
			AestheticSpecification matchAes = null;
			AestheticSpecification clonedAes = null;

			AestheticSpecification[] aesthetics = sourceE.getAestheticSpecifications();
			for (int i = 0; i < aesthetics.length; i++) {

				// A style aesthetic is not cloned; a new color aesthetic on the same variable
				// takes its place, and it gets its cycle from setAestheticCycle below.
				if (aesthetics[i] instanceof StyleAestheticSpecification) {
					// a style aesthetic is replaced by a color aesthetic on the same variable
					clonedAes = new ColorAestheticSpecification();
					matchAes = aesthetics[i];		
					clonedAes.setVariable(matchAes.getVariable());
				} else {
					clonedAes = (AestheticSpecification)aesthetics[i].clone();
				}

				// Labels copied to the new element have connecting lines turned off.
				if (clonedAes instanceof LabelingSpecification) {
					((LabelingSpecification)clonedAes).setConnectingLines(Boolean.FALSE);
				}
				setAestheticCycle( visTOP, clonedAes);
				targetE.addAesthetic( clonedAes);

				// The legend entry is looked up by the source aesthetic, since the clone is not
				// yet known to any legend.
				LegendTargetSpecification legendTarget = 
					FrameUtil.findLegendTargetFor(visTOP, aesthetics[i]);

				if (legendTarget != null) {
					// Without reuse, a second legend target for the clone is added to the same
					// legend, so source and target are both listed; with reuse, the existing entry
					// is pointed at the clone and no longer targets the source aesthetic.
					if (!isReusingLabelTarget) {
						LegendTargetSpecification newLegendTarget = 
							new LegendTargetSpecification();
						newLegendTarget.setTarget(clonedAes);
						((LegendSpecification)legendTarget.getParent()).
							addLegendTarget(newLegendTarget);
					} else {
						legendTarget.setTarget(clonedAes);
					}
				}

				if (clonedAes instanceof StyleAestheticSpecification) {
					((StyleAestheticSpecification)clonedAes).setStyleCycle(null);
				}
			}
		}

		// A source modifier of MINUS_INTERSECTION is not copied, and the target keeps whatever
		// modifier it already had.
		if (sourceE.getPositionModifier() != PositionModifierType.MINUS_INTERSECTION) {
			targetE.setPositionModifier(sourceE.getPositionModifier());
		}
		targetE.setName( sourceE.getName());
		targetE.setCoordinates( sourceE.getCoordinates());
	}


	/**
	 * Chooses the repository cycle by aesthetic kind: "color" (falling back to "color2") for color
	 * and style aesthetics, "pattern", "stroke-dasharray" or "symbol" for the others. A found
	 * cycle is cloned into a new style cycle added to top, so every call that finds one adds
	 * another style cycle. Any other aesthetic kind, or a cycle missing from the repository,
	 * leaves iAes unchanged.
	 */
	public static void setAestheticCycle(VisualizationSpecification top, AestheticSpecification iAes) {

		CycleSpecification cycleSpec = null;

		if (iAes instanceof ColorAestheticSpecification ||
			iAes instanceof StyleAestheticSpecification) {
			cycleSpec = TrinityUtil.findTheCycleFromRepository(top, "color");
			if (cycleSpec == null) {
				cycleSpec = TrinityUtil.findTheCycleFromRepository(top, "color2");
			}
			if (cycleSpec != null) {
				StyleCycleSpecification styleCycle = 
					addClonedStyleCycleSpec(top, cycleSpec);
				if (iAes instanceof ColorAestheticSpecification) {
					((ColorAestheticSpecification)iAes).setCycle(styleCycle);
				} else {
					((StyleAestheticSpecification)iAes).setStyleCycle(styleCycle);
				}
			}
		} else if (iAes instanceof PatternAestheticSpecification) {
			cycleSpec = TrinityUtil.findTheCycleFromRepository(top, "pattern");
			if (cycleSpec != null) {
				StyleCycleSpecification styleCycle = 
					addClonedStyleCycleSpec(top, cycleSpec);
				((PatternAestheticSpecification)iAes).setCycle(styleCycle);
			}
		} else if (iAes instanceof DashAestheticSpecification) {
			cycleSpec = 
				TrinityUtil.findTheCycleFromRepository(top, "stroke-dasharray");
			if (cycleSpec != null) {
				StyleCycleSpecification styleCycle = 
					addClonedStyleCycleSpec(top, cycleSpec);
				((DashAestheticSpecification)iAes).setCycle(styleCycle);
			}
		} else if (iAes instanceof ShapeAestheticSpecification) {
			cycleSpec = TrinityUtil.findTheCycleFromRepository(top, "symbol");
			if (cycleSpec != null) {
				StyleCycleSpecification styleCycle = 
					addClonedStyleCycleSpec(top, cycleSpec);
				((ShapeAestheticSpecification)iAes).setCycle(styleCycle);
			}
		}
	}


	public static StyleCycleSpecification 
	addClonedStyleCycleSpec(VisualizationSpecification top, CycleSpecification cycleSpec) {
		StyleCycleSpecification styleCycle = null;

		// The repository cycle is cloned, so the new style cycle holds its own copy rather than
		// the repository's object.
		CycleSpecification clonedCycle = (CycleSpecification)cycleSpec.clone();
		styleCycle = new StyleCycleSpecification();
		styleCycle.addCycleChild( clonedCycle);
		top.addStyleCycle( styleCycle);
		return styleCycle;
	}


	/**
	 * Removes only the statistics returned by getStatistics on this element.
	 */
	public static void removeStats(ElementSpecification element) {
		StatisticSpecification[] stats = element.getStatistics();

		for (int i = 0; i < stats.length; i++) {
			element.remove(stats[i]);
		}
	}


	/**
	 * Removes every descendant of the given class found at any depth, calling remove on this
	 * element for each one.
	 */
	public static void removeStats(ElementSpecification element, Class classType) {
		StatisticSpecification[] stats = 
			(StatisticSpecification[])element.findDescendantsOfType( classType);

		for (int i = 0; i < stats.length; i++) {
			element.remove( stats[i]);
		}
	}

}
