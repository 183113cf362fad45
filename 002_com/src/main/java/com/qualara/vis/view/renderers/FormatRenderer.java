package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.Map;

/**
 * Renders a Format instance.
 * Renderer objects can be applied to model objects within DataFrames.
 * For instance, a color renderer could be responsible for mapping
 * a model color variable named "category" into colors for 'blue' oval
 * shapes. In this example the color renderer would take a data frame
 * cell object and return the Color object appropriate for each value
 * in the data frame. 
 */
@Copyright
public class FormatRenderer extends Renderer {

	private final Map<String,Format> formats;

	FormatRenderer(Map<String,Format> formats) {
		super("format",false,null,true);
		this.formats = formats;
	}

	public void apply(final double dataValue,final String dataValueAsString,
					  final RendererContext context) {
		// Formats are looked up by the exact string value; a value with no entry, including null,
		// leaves the context's format unchanged, since applyDefault does nothing.
		Format format = formats.get(dataValueAsString);
		if (format == null) {
			applyDefault(context);
		} else {
			((LabelRendererContext)context).setFormat(format);
		}
	}

	protected void applyDefault(final RendererContext context) {
	}

	Map makeCategoriesMap() {
		return Collections.EMPTY_MAP;
	}


	/**
	 * The string form is always required because it is the lookup key.
	 */
	public boolean needsValueAsString() {
		return true;
	}
}
