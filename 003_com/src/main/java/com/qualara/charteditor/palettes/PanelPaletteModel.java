/*
 * Holds the panel settings of a faceted chart (wrap, mirroring along each screen axis, and the gap
 * of one facet level) and moves them between a graph specification and a palette view.
 * fillAttributeHolder records the selected element, and loadData must follow it. loadData reads
 * the facet layout, fills the level combo with faceting variable labels, sets the base and active
 * levels, and through refreshLevelOptions sets the mirror flags and spacing. The view writes the
 * user's choices back through the setters. apply then changes only the parts whose dirty bit is
 * set, mapping screen X and Y to the other dimension when the graph holds a transpose.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class PanelPaletteModel extends PaletteModel
{
	/**
	 * Labels of the faceting variables in the order their references are found; a combo index plus
	 * baseLevel gives the facet level number.
	 */
	private DefaultComboBoxModel levelComboModel;
	private AbstractSpecification selectedElement;
	/**
	 * Facet layout child of the graph, set by loadData; apply, isTransposed, hasMirror and the
	 * level lookup all read it, so loadData must run first.
	 */
	private FacetLayoutSpecification facetLabelingElement;

	private boolean isWrap;
	/**
	 * Facet level whose spacing is shown and edited; it stays 1 until loadData reads the graph's
	 * base level.
	 */
	private int activeLevel;
	private int baseLevel;
	private boolean isMirrorX;
	private boolean isMirrorY;
	/**
	 * Gap of the active level in percent; it holds DEFAULT_GAP when the level has no gap or the
	 * typed text is not a number.
	 */
	private Length spacing;
	private static final Length DEFAULT_GAP = new Length(0.0f, UnitType.PERCENT);

	public PanelPaletteModel()
	{
		levelComboModel = new DefaultComboBoxModel();
		activeLevel = 1;
		baseLevel = 1;
	}
	public int getActiveLevel()
	{
		return activeLevel;
	}
	public void setActiveLevel(int activeLevel)
	{
		this.activeLevel = activeLevel;
	}
	public int getBaseLevel()
	{
		return baseLevel;
	}
	public DefaultComboBoxModel getLevelComboModel()
	{
		return levelComboModel;
	}
	/**
	 * Returns true when the spacing is dirty but no spacing is set.
	 */
	public boolean apply(AbstractSpecification data, boolean[] dirtyBits)
	{
		boolean reInitCat = false;
		// Each block runs only when its view control was touched, so settings the user left alone
		// are not rewritten in the specification.
		if( dirtyBits[PanelPaletteView.PANEL_WRAP] )
		{
			// Wrap maps to the unstructured facet method and no wrap to the structured one.
			FacetMethodType fmt = isWrap ? FacetMethodType.UNSTRUCTURED : FacetMethodType.STRUCTURED;
			facetLabelingElement.setMethod( fmt );
		}
		if( dirtyBits[PanelPaletteView.PANEL_MIRROR_X] )
		{
			// On a transposed graph the on-screen X axis is the Y dimension, so the mirror for the
			// X checkbox is applied to Y.
			DimensionType dim = isTransposed() ? DimensionType.Y : DimensionType.X;
			applyMirrorChange( dim, isMirrorX );
		}
		if( dirtyBits[PanelPaletteView.PANEL_MIRROR_Y] )
		{
			DimensionType dim = isTransposed() ? DimensionType.X : DimensionType.Y;
			applyMirrorChange( dim, isMirrorY );
		}
		if( dirtyBits[PanelPaletteView.PANEL_SPACING] )
		{
			if( spacing != null )
			{
				FacetLevelSpecification[] fls = facetLabelingElement.getFacetLevels();
				for( int i = 0; i < fls.length; i++ )
				{
					FacetLevelSpecification fl = fls[i];
					// Every facet level whose number equals activeLevel gets the new gap; a level
					// whose number is null never matches.
					if( new Integer( activeLevel ).equals( fl.getLevel() ) )
						fl.setGap( spacing );
				}
			} else reInitCat = true;
		}
		return reInitCat;
	}
	private void applyMirrorChange(DimensionType dim, boolean isOn)
	{
		// Every existing reflection on dim, anywhere in the graph, is removed from its own parent
		// first, so at most the one new set remains; turning mirroring off only removes.
		GraphSpecification gs = TrinityUtil.getGraphSpec( selectedElement );
		List reflects = getReflections( gs, dim );
		ReflectionCoordinateSpecification rcs;
		CoordinatesSpecification cs;
		Iterator itr = reflects.iterator();
		while( itr.hasNext() )
		{
			rcs = (ReflectionCoordinateSpecification)itr.next();
			cs = (CoordinatesSpecification)rcs.getParent();
			cs.remove( rcs );
		}
		if( isOn )
		{
			addReflection( gs, dim, true );
		}
	}
	private List getReflections(GraphSpecification gs, DimensionType dim)
	{
		// An empty result means the dimension is not mirrored; hasMirror relies on that.
		List list = new LinkedList();
		ReflectionCoordinateSpecification[] rs;
		rs = gs.findDescendantsOfType( ReflectionCoordinateSpecification.class );
		for( int i = 0; i < rs.length; i++ )
		{
			if( rs[i].getDimension() == dim )
				list.add( rs[i] );
		}
		return list;
	}
	private void addReflection(GraphSpecification gs, DimensionType dim, boolean isAlternating)
	{
		CoordinatesSpecification[] css = gs.getCoordinatesSpecifications();
		for( int i = 0; i < css.length; i++ )
		{
			// All children are taken out and put back after the new reflection, so the reflection
			// becomes the first coordinate transform and the earlier children keep their relative
			// order.
			Specification[] cslds = css[i].getChildren();
			for( int j = 0; j < cslds.length; j++ )
			{
				css[i].remove( cslds[j] );
			}
			ReflectionCoordinateSpecification r = new ReflectionCoordinateSpecification( dim );
			r.setAlternating( isAlternating );

			css[i].addCoordinateTransform( r );
			for( int j = 0; j < cslds.length; j++ )
			{
				if( cslds[j] instanceof DimensionSpecification )
					css[i].addDimension( (DimensionSpecification)cslds[j] );
				else if( cslds[j] instanceof CoordinateTransformSpecification )
					css[i].addCoordinateTransform( (CoordinateTransformSpecification)cslds[j] );
			}
		}
	}
	void fillAttributeHolder(ISelectedItem itemRoot, AbstractSpecification specToLook)
	{
		// Only remembers the element; loadData reads the graph from it later.
		selectedElement = specToLook;
	}
	public String getSpacing()
	{
		// The float gap is cast to int, so a gap of 2.7 percent shows as "2". spacing is non-null
		// once loadData has run.
		return Integer.toString( (int)spacing.getValue() );
	}
	public boolean isMirrorX()
	{
		return isMirrorX;
	}
	public boolean isMirrorY()
	{
		return isMirrorY;
	}
	public boolean isWrap()
	{
		return isWrap;
	}
	void loadData()
	{
		// Clears the combo and resets spacing first, so reloading does not append the same labels
		// again.
		initialize();

		GraphSpecification gs = TrinityUtil.getGraphSpec( selectedElement );
		facetLabelingElement = gs.getFacetLayoutChild();
		loadLevelCombo();

		// The active level starts at the base level; for an axis tick or label inside a facet
		// level, that level's number takes over when it is set.
		baseLevel = VariablePaletteHelper.getPanelBaseLevel( gs );
		activeLevel = baseLevel;
		if( ( selectedElement instanceof MajorTicksSpecification ) || ( selectedElement instanceof LabelSpecification ) )
		{
			// take the level from the enclosing facet level, if any
			FacetLevelSpecification fl = selectedElement.findAncestorOfType( FacetLevelSpecification.class );
			if( fl != null )
			{
				Integer i = fl.getLevel();
				if( i != null )
				{
					activeLevel = i.intValue();
				}
			}

		}

		FacetMethodType fmt = facetLabelingElement.getMethod();
		// Any method other than unstructured, including null, reads as no wrap.
		isWrap = FacetMethodType.UNSTRUCTURED.equals( fmt );
		// Runs last because it needs facetLabelingElement and the final activeLevel.
		refreshLevelOptions();
	}
	private void initialize()
	{
		levelComboModel.removeAllElements();
		activeLevel = baseLevel;
		spacing = DEFAULT_GAP;
	}
	/**
	 * Loads the levelCombo with the labels of the faceting variables
	 */
	public void loadLevelCombo()
	{
		GraphSpecification gs = TrinityUtil.getGraphSpec( selectedElement );
		FacetingSpecification fs = gs.getFacetingChild();
		if( fs != null )
		{
			ReferenceSpecification[] rs = fs.findDescendantsOfType( ReferenceSpecification.class );
			for( int i = 0; i < rs.length; i++ )
			{
				// Each reference under the faceting spec is cast to a variable and yields one
				// combo entry.
				VariableSpecification vs = (VariableSpecification)rs[i].getReference();
				levelComboModel.addElement( VariableUtil.createVariableObject( vs ).getLabel() );
			}
		}
	}
	public void refreshLevelOptions()
	{
		boolean transposed = isTransposed();
		// The same transpose swap as in apply, so the flags are in screen terms.
		isMirrorX = hasMirror( transposed ? DimensionType.Y : DimensionType.X );
		isMirrorY = hasMirror( transposed ? DimensionType.X : DimensionType.Y );

		FacetLevelSpecification fls = findFacetLevel( activeLevel );
		// The gap comes from the active level, or from the fallback level chosen by
		// findFacetLevel.
		Length len = fls.getGap();
		if( len != null )
			spacing = len;
		else
			spacing = DEFAULT_GAP;
	}
	private boolean hasMirror(DimensionType dim)
	{
		GraphSpecification gs = TrinityUtil.getGraphSpec( facetLabelingElement );
		List l = getReflections( gs, dim );
		return l.size() > 0;
	}
	public boolean isTransposed()
	{
		GraphSpecification gs = TrinityUtil.getGraphSpec( facetLabelingElement );
		TransposeCoordinateSpecification[] tcs = gs
				.findDescendantsOfType( TransposeCoordinateSpecification.class );
		return tcs.length > 0;
	}
	/**
	 * @return <code>DimensionType.X</code> if the faceting expression is a single variable,
	 * otherwise <code>null</code>.
	 */
	DimensionType findFacetLevel(FacetingSpecification fs, VariableSpecification vs)
	{
		Specification spec = fs.getExpressionChild();
		CrossSpecification cs;
		NestSpecification ns;
		BlendSpecification bs;
		if( spec instanceof CrossSpecification )
		{
			cs = (CrossSpecification)spec;
		}
		else if( spec instanceof NestSpecification )
		{
			ns = (NestSpecification)spec;

		}
		else if( spec instanceof BlendSpecification )
		{
			bs = (BlendSpecification)spec;

		}
		else if( spec instanceof VariableSpecification )
		{
			return DimensionType.X;
		}
		return null;
	}
	private FacetLevelSpecification findFacetLevel(int level)
	{
		// Returns the first level whose number equals level; when none matches it falls back to
		// the first entry. For example, asking for 4 when the levels are 1 and 2 gives level 1's
		// spec.
		FacetLevelSpecification[] fls = facetLabelingElement.getFacetLevels();
		Integer i = new Integer( level );
		for( int k = 0; k < fls.length; k++ )
		{
			if( i.equals( fls[k].getLevel() ) )
				return fls[k];
		}
		return fls[0];
	}
	public void setMirrorX(boolean isMirrorX)
	{
		this.isMirrorX = isMirrorX;
	}
	public void setMirrorY(boolean isMirrorY)
	{
		this.isMirrorY = isMirrorY;
	}
	public void setSpacing(String spacing)
	{
		try
		{
			// Text is parsed as a float and stored as a percent, so "12" becomes 12 percent; text
			// that is not a number falls back to DEFAULT_GAP.
			this.spacing = new Length( Float.parseFloat( spacing ), UnitType.PERCENT );
		}
		catch( NumberFormatException e )
		{
			this.spacing = DEFAULT_GAP;
		}
	}
	public void setWrap(boolean isWrap)
	{
		this.isWrap = isWrap;
	}
	public boolean isSPLOMChart()
	{
		return TrinityUtil.isSPLOMChart( selectedElement );
	}
}
