/*
 * Bundles everything needed to start one image build: cell limit, specification, named data
 * sources, credentials, requested size, font render context, and per-key animation values and
 * filters. The constructor copies the three maps and turns the integer size into a double-based
 * Dimension2D. The size and animation getters hand out copies or read-only views, while the
 * specification, credentials and font context are kept and returned by reference.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Immutable;

import java.awt.Dimension;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * All information required in order to start building an image.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@Immutable
public class VisualizationInput
{
	private final Integer cellLimit;
	private final VisualizationSpecification specification;
	private final Map <String, Source> userSources;
	private final Credentials credentials;
	private final Dimension2D userSize;
	private final HashMap<String, double[]> animationAugmentation;
	private final HashMap<String, FilteredSource.Filter> filters;
	private final FontRenderContext fontRenderContext;

	/**
	 * The sources, animationInput and filterInput maps must be non-null, because HashMap's copy
	 * constructor throws a NullPointerException on null. A null size is allowed and means no user
	 * size.
	 */
	public VisualizationInput(
		Integer cellLimit,
		VisualizationSpecification specification,
		java.util.Map <String, Source> sources,
		Credentials credentials,
		FontRenderContext fontRenderContext,
        java.awt.Dimension size,
        HashMap<String, double[]> animationInput,
        HashMap<String, FilteredSource.Filter> filterInput)
	{
        this.cellLimit = cellLimit;
        this.fontRenderContext = fontRenderContext;
        if(size== null) {
            this.userSize = null;
        } else {
            this.userSize = new DoubleDimension2D(size.getWidth(), size.getHeight());
        }
        // These copies mean later changes to the caller's maps are not seen by this input.
        this.animationAugmentation = new HashMap<String,double[]> (animationInput);
        this.filters = new HashMap<String, FilteredSource.Filter>(filterInput);
		this.specification = specification;
		this.userSources = new HashMap <String, Source> (sources);
		this.credentials = credentials;
	}


	/**
	 * This is the maximum allowed number of cells.
	 * @return (Maybe null)
	 */
	public Integer getCellLimit()
	{
		// Null means no cell limit was given.
		return this.cellLimit;
	}


	/**
	 * Return the target of the image.
	 */
	public VisualizationSpecification getSpecification()
	{
		return specification;
	}


	/**
	 * Return the sources for each of the data definitions.
	 */
	public Map <String, Source> getUserSources()
	{
		return this.userSources;
	}


	public Credentials getCredentials()
	{
		return credentials;
	}


	public Dimension2D getUserSize()
	{
        // A new copy is returned on each call, so callers cannot change the stored size. When no
        // size was given, the result is null.
        if(this.userSize == null) {
            return null;
        }
		return new DoubleDimension2D(this.userSize.getWidth(), this.userSize.getHeight());
	}

	/**
	 * Returns a context to use for text rendering.
	 */
	public FontRenderContext getFontRenderContext()
	{
		return this.fontRenderContext;
	}


    public Map<String, double[]> getAnimationAugmentation()
    {
        // A read-only view over the copy made in the constructor, and the same applies to
        // getFilters.
        return Collections.unmodifiableMap(this.animationAugmentation);
    }


    public Map<String, FilteredSource.Filter> getFilters(){
        return Collections.unmodifiableMap(this.filters);
    }
}
