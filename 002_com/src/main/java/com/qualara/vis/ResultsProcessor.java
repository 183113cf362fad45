package com.qualara.vis;

import java.util.Map;

/**
 * Receives the results of <code>Visualization.runProcessor(ResultsProcessor)</code>.
 * <p>
 * The source snippet below shows the outline of a simple
 * <code>ResultsProcessor</code>.
 * 
 * <pre>
 * public class PrintFormatsProcessor implements ResultsProcessor
 * {
 * 
 * 	public void setVisualization(Visualization visualization)
 * 	{
 * 		this.visualization = visualization;
 * 	}
 * 
 * 	public PrintFormatsProcessor()
 * 	{
 * 		super();
 * 	}
 * 
 * 	public void setParameter(String name, Object value)
 * 	{
 * 		// Our simplistic implementation of ResultsProcessor is not configurable and thus has no parameters
 * 	}
 * 
 * 	public Map getParameters()
 * 	{
 * 		return new HashMap();
 * 	}
 * 
 * 	protected Visualization visualization;
 * 
 * }
 * </pre>
 * 
 * @see Visualization#runProcessor(ResultsProcessor)
 */

public interface ResultsProcessor {

	/**
	 * Allows users to configure certain aspects of the results processor. This
	 * API can also be used by developers to configure a library for use within
	 * an application.
	 * 
	 * @param name
	 * @param value
	 */
	public void setParameter(String name, Object value);

	/**
	 * Allows users to inspect the state of a results processor and allows
	 * developers to configure an application for use with your processor.
	 * 
	 * @return A map of name and value for each parameter. The exact type of the
	 *         parameter is, obviously, application or library specific.
	 */
	public Map getParameters();

	/**
	 * Provides access to the visualization the output comes from.
	 * 
	 * @param visualization
	 *            The visualization being processed
	 */
	public void setVisualization(Visualization visualization);

}
