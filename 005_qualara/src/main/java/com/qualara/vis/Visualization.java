package com.qualara.vis;

import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A representation of an SPSS Visualization
 * @see com.qualara.vis.specification.VisualizationSpecification
 */
public interface Visualization {
	/**
	 * Add a data source that is accessible by a URI specified in
	 * the specification.
	 *
	 * @param userSource Source that provides data to specifications
	 * @see com.qualara.vis.Source
	 */
	public void addUserSource(Source userSource);

	/**
	 * Retrieve a URI-specified data source.
	 *
	 * @return Map of registered data sources.
	 * @see com.qualara.vis.Source
	 */
	public Map<String, ? extends Source> getUserSources();

	/**
	 * Get the height of the output that this visualization will produce.
	 * This height may change with changes to the properties of the
	 * visualization.
	 *
	 * @return Height of output
	 * @throws com.qualara.vis.exception.VisualizationException Encountered an error while
	 *      determining the height of the output
	 */
	public int getOutputHeight() throws VisualizationException;

	/**
	 * Get the height of the output that this visualization will produce.
	 * This height may change with changes to the properties of the
	 * visualization.
	 *
	 * @param frc Context for rendering graphics
	 * @return Height of output
	 * @throws com.qualara.vis.exception.VisualizationException Encountered an error while
	 *      determining the height of the output
	 */
	public int getOutputHeight (FontRenderContext frc) throws VisualizationException;

	/**
	 * Get the width of the output that this visualization will produce.
	 * This width may change with changes to the properties of the
	 * visualization.
	 *
	 * @return Width of output
	 * @throws com.qualara.vis.exception.VisualizationException Encountered an error while
	 *      determining the width of the output
	 */
	public int getOutputWidth() throws VisualizationException;

	/**
	 * Get the width of the output that this visualization will produce.
	 * This width may change with changes to the properties of the
	 * visualization.
	 *
	 * @param frc Context for rendering graphics
	 * @return Width of output
	 * @throws com.qualara.vis.exception.VisualizationException Encountered an error while
	 *      determining the width of the output
	 */
	public int getOutputWidth (FontRenderContext frc) throws VisualizationException;

	/**
	 * Get the registered source specified by a URI.
	 * @param uri URI of the source
	 * @return The registered source for the URI.
	 */
	public Source getSource(String uri);

	/**
	 * Get the current specification for this {@link com.qualara.vis.Visualization}
	 *
	 * @return current specification
	 */
	public VisualizationSpecification getSpecification();

	/**
	 * Build a {@link com.qualara.vis.component.VisualizationComponent} using default properties.
	 *
	 * @return the new visualization component
	 * @throws com.qualara.vis.exception.VisualizationException
	 * @see com.qualara.vis.component.ComponentBuildMethod#SUCCESS_PREFERRED
	 */
	public VisualizationComponent makeComponent() throws VisualizationException;

	/**
	 * Build a {@link com.qualara.vis.component.VisualizationComponent} using the build method
	 * specified.
	 *
	 * @param method build method to use
	 * @return the new visualization component
	 * @throws com.qualara.vis.exception.VisualizationException
	 * @see com.qualara.vis.component.ComponentBuildMethod#FAILURE_AVOID
	 * @see com.qualara.vis.component.ComponentBuildMethod#SUCCESS_PREFERRED
	 */
	public VisualizationComponent makeComponent(ComponentBuildMethod method) throws VisualizationException;

	/**
	 * Create a {@link BufferedImage} for this {@link com.qualara.vis.Visualization}
	 *
	 * @return a BufferedImage representing this component
	 * @throws VisualizationException
	 */
	public BufferedImage makeImage() throws VisualizationException;

	/**
	 * Create a {@link BufferedImage} for this {@link com.qualara.vis.Visualization}
	 * Using a background {@link Color} and an image type determining its transparency
	 * and color models. Dynamic images will be frozen in the resulting image.
	 *
	 * @param backgroundColor color for the visualization background
	 * @param imageType type for the image (TRANSPARENT, INT_RGB, INT_ARGB)
	 * @return a BufferedImage representing this visualization
	 * @throws VisualizationException
	 * @see java.awt.image.BufferedImage
	 */
	public BufferedImage makeImage(Color backgroundColor, int imageType) throws VisualizationException;

	/**
	 * Creates an image map for the output of this visualization.
	 *
	 * @param imageMapName to use for <code>map</code> <code>name</code> attribute
	 * @return an image map
	 * @throws VisualizationException if an exception occurs while generating the image map
	 */
	public String makeImageMap(String imageMapName) throws VisualizationException;

	/**
	 * Removes a previously added {@link Controller}
	 * @see #addUserController(com.qualara.vis.component.Controller)
	 */
	public void removeUserController(Controller controller);

	/**
	 * Run the given processor on the resulting data after the specification has been evaluated
	 *
	 * @param processor to run
	 * @throws com.qualara.vis.exception.VisualizationException
	 * @see com.qualara.vis.ResultsProcessor
	 */
	public void runProcessor(ResultsProcessor processor) throws VisualizationException;

	/**
	 * Set a max number of enumerated elements for categorical data.
	 *
	 * @param maxNumElements Max number of elements that a single field can contain.
	 */
	public void setCellLimit(Integer maxNumElements);

	/**
	 * Specify the Visualization's preferred dimensions in pixels (width, height).
	 *
	 * @param width preferred width in pixels
	 * @param height preferred height in pixels
	 */
	public void setOutputSize (int width, int height);

	/**
	 * Sets the RenderingHint rh to value newValue.  Cannot be null.
	 *
	 * @param rh RenderingHints key
	 * @param rhValue RenderingHints value
	 * @see RenderingHints
	 */
	public void setRenderingHint (RenderingHints.Key rh, Object rhValue);

	/**
	 * Specify a map of <i>Key/Value</i>  pairs to use as a preferences for the rendering
	 * algorithms. Cannot be null.
	 *
	 * @param hintMap a map containing the rendering hints
	 * @see RenderingHints
	 */
	public void setRenderingHints (Map<RenderingHints.Key, Object> hintMap);


	/**
	 * Assign a {@link VisualizationSpecification}
	 *
	 * @param specification
	 */
	public void setSpecification(VisualizationSpecification specification);

	/**
	 * Build and return a CustomOutputManager to create custom output based on the
	 * desired page format.  This method may return null if there's an error building
	 * the CustomOutputManager IE no page format is supplied.
	 *
	 * @param format - PageFormat representing desired page format
	 * @return {@link com.qualara.vis.CustomOutputManager}
	 * @throws VisualizationException if error occurs building manager
	 */
	public CustomOutputManager getCustomOutputManager(PageFormat format) throws VisualizationException;

	/**
	 * Makes the field <code>fieldName</code> available to {@link com.qualara.vis.ResultsProcessor}
	 * instances after {@link com.qualara.vis.Visualization#runProcessor(com.qualara.vis.ResultsProcessor)}
	 * is called.
	 *
	 * @param fieldName field to retrieve
	 * @return the contents of fieldName as String[]
	 * @throws com.qualara.vis.exception.VisualizationException thrown if the requested
	 * field is not requested by the specification.
	 * @see com.qualara.vis.ResultsProcessor
	 */
	public String[] getColumnAsString (String fieldName) throws VisualizationException;

	/**
	 * Makes the field <code>fieldName</code> available to {@link com.qualara.vis.ResultsProcessor}
	 * instances after {@link com.qualara.vis.Visualization#runProcessor(com.qualara.vis.ResultsProcessor)}
	 * is called.
	 *
	 * @param fieldName field to retrieve
	 * @return the contents of fieldName as double[]
	 * @throws com.qualara.vis.exception.VisualizationException thrown if the requested
	 * field is not requested by the specification.
	 * @see com.qualara.vis.ResultsProcessor
	 */
	public double[] getColumnAsDouble (String fieldName) throws VisualizationException;

	/**
	 * Returns a List of the unique values for the field <code>fieldName</code>.
	 *
	 * @param fieldName field to retrieve
	 * @return a List of the unique values for the field <code>fieldName</code>.
	 * @throws com.qualara.vis.exception.VisualizationException thrown if the requested
	 * field is not requested by the specification.
	 * @see com.qualara.vis.ResultsProcessor
	 */
	public List<String> getColumnDomainAsCategories (String fieldName) throws VisualizationException;

	/**
	 * Register {@link Credentials} that can be used by the {@link com.qualara.vis.Visualization}
	 * @param credentials to register
	 */
	public void setCredentials(Credentials credentials);

	/**
	 * Get the current registered {@link Credentials}
	 * @return Credentials to be used when required
	 */
	public Credentials getCredentials();

	/**
	 * Clear specification, renderers, and variables.
	 */
	public void reset();

	/**
	 * Tells the Visualization to perform any cleanup it may need to do.
	 */
	public void dispose();

	/**
	 * Provide a {@link com.qualara.vis.Progress} listener to be notified on evaluation progress.
	 * @param progressListener optional listener
	 */
	public void setProgress(Progress progressListener);

	/**
	 * Get the {@link com.qualara.vis.Progress} currently listening to this Visualization
	 * @return the progress listener
	 */
	public Progress getProgress();

	/**
	 * Add a {@link Controller} to the graphical components that supports
	 * controller interaction, and the built-in {@link Controller} implementations
	 */
	public void addUserController(Controller userController);

	/**
	 *
	 * @return Collection(Controller) A Collection of Controllers added by the user.
	 */
	public Collection<Controller> getUserControllers();
}
