/*
 * Declares what a visualization offers: user controllers and sources, output size, its
 * specification, image, image-map and component output, rendering hints, a cell limit and custom
 * output management. runProcessor is the general path to output. The callers shown pass it a
 * Graphics2D, VML, plain-text table or HTML table processor, and they read the output height and
 * width after construction to size an image.
 */
package com.qualara.vis;

import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Represents an implementation of a visualization.
 */
public interface Visualization {
	
	public void addUserController(Controller controller);
	
	public void addUserSource(Source source);
	
	/**
	 * The benchmark callers read the output height and width only after construct() and allocate
	 * their image from them.
	 */
	public int getOutputHeight() throws VisualizationException;
	
	public int getOutputWidth() throws VisualizationException;
	
	public Source getSource(String string);
	
	public VisualizationSpecification getSpecification();
	
	public VisualizationComponent makeComponent() throws VisualizationException;

	/**
	 * The factory's makeComponent without a build method passes ComponentBuildMethod.LAZY here.
	 */
	public VisualizationComponent makeComponent(ComponentBuildMethod buildMethod) throws VisualizationException;
	
	public BufferedImage makeImage() throws VisualizationException;
	
	BufferedImage makeImage(Color background, int quality) throws VisualizationException;
	
	public String makeImageMap(String imgname) throws VisualizationException;
	
	public void removeUserController(Controller controller);
	
	/**
	 * Output is written through the given processor, and it is the processor that determines the
	 * format. The factory's text and HTML helpers treat a VisualizationException from here as
	 * failure and return null.
	 */
	public void runProcessor(ResultsProcessor processor) throws VisualizationException;
	
	public void setCellLimit(Integer limit);
	
	public void setOutputSize(int width, int height);
	
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue);
	
	public void setRenderingHints(Map map);
	
	public void setSpecification(VisualizationSpecification spec);
	
	public CustomOutputManager getCustomOutputManager();
	
	/**
	 * Returns all the data from a single column as strings
	 * @throws VisualizationException if the data cannot be accessed.
	 */
	public String[] getColumnAsString(String sourceId) throws VisualizationException;

}
