package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.implementation.swingControllers.SwingController;

import java.util.Locale;

import javax.swing.JComponent;

/**
 * Makes the swing component that a SwingController places over a visualization. The class named
 * in a SwingControllerSpecification implements this and has a public no-argument constructor.
 */
public interface SwingInteraction {

	/**
	 * Creates the swing component to show.
	 *
	 * @param component the visualization component the controller is attached to
	 * @param locale the locale for any text in the component
	 * @return the swing component
	 */
	public JComponent createComponent(VisualizationComponent component, Locale locale);

	/**
	 * @return how the component is placed on its target frame
	 */
	public SwingController.LayoutStrategyType getLayoutStrategy();
}
