package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.BadStyleSheetFileException;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Base class for displaying a visualization image list vertically or horizontally
 */
public abstract class StyleSheetPreviewPanel extends JPanel implements ComponentListener{
	
	/**
	 * The original specifications.
	 */
	protected Collection<VisualizationSpecification> originalSpecs = null;
	
	/** The specification clone clones the originalSpecs , apply style to the cloned vss specs that is used to produce the image */
	private Collection<VisualizationSpecification> previewSpecs = null;
	
	/** The image list cache */
	private List<BufferedImage> prevImages = new ArrayList<BufferedImage>();
	
	/** The selected style sheet */
	private StyleSheet selectedStyle;

	
	
	/**
	 * Constructor
	 * @param originalSpecs List of unstyled visualization specifications for demostration
	 */
	protected StyleSheetPreviewPanel(Collection<VisualizationSpecification> originalSpecs) {
		super();
		
		this.originalSpecs = originalSpecs;
		
		// Previews always work on copies, so styling never changes the caller's specifications.
		previewSpecs = cloneSpecs(this.originalSpecs);
		
		// getRowCount and getColumnCount are called from this constructor, so subclasses must
		// answer them using only originalSpecs.
		this.setLayout(new GridLayout(getRowCount(), getColumnCount()));
		this.addComponentListener(this);
	}
	
	/**
	 * Set the selected style sheet.
	 * @param style the selected style sheet
	 */
	public void setSelectedStyle(StyleSheet style) {
		this.selectedStyle = style;
	}
	
	/**
	 * Factory method to create the proper panel depending on value of "vertical" parameter
	 * @param originalSpecs List of unstyled visualization specifications for demostration
	 * @param vertical whether or not to make a vertical layout
	 * @return resulting panel
	 * @throws VisualizationException if the panel cannot be created.
	 */
	public static StyleSheetPreviewPanel makePanel(
				Collection<VisualizationSpecification> originalSpecs,
				boolean vertical) throws VisualizationException {
		
		// An empty collection would give a zero count to GridLayout and a division by zero when
		// painting.
		if (originalSpecs == null || originalSpecs.size() == 0) {
			throw new IllegalArgumentException( "The collection of unstyled visualization specifications for demostration is empty." ); //$NON-NLS-1$
		}
		
		StyleSheetPreviewPanel panel = null;
		
		if (vertical) {
			panel = new VerticalStyleSheetPreviewPanel(originalSpecs);
		}
		else {
			panel = new HorizontalStyleSheetPreviewPanel(originalSpecs);
		}
		
		TitledBorder border = new TitledBorder(GraphboardInternationalization.getLocalizedMessage("labelStyleSheetSample")); //$NON-NLS-1$
		border.setTitleColor(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
	    border.setTitleFont(UIManager.getFont("Label.font")); //$NON-NLS-1$
	    
	    panel.setBorder(border);
		
		return panel;
	}
	        
    /**
     * Apply the selected style sheet to the demo visualizations.
     * @param style the style to apply
     * @throws BadStyleSheetFileException if the style cannot be applied
     */
    public void applyStyle(StyleSheet style) throws BadStyleSheetFileException { 
		
		selectedStyle = style;
		// The copies are made fresh each time so that styles from an earlier call cannot build up.
		previewSpecs = cloneSpecs(originalSpecs);
		prevImages.clear();
		
	    for (VisualizationSpecification vizSpec: previewSpecs) {
	    	
	        //remove all styles, if any
	        StyleSheetExtractor.stripStyles(vizSpec);
	        
	        //apply
	        try {
	            if (style != null) {
	                StyleSheetAction action = new StyleSheetAction(style.getStyle());
	                action.modify(vizSpec);
	                // This image is stored in prevImages, but paintImage renders its own images at
	                // the panel size.
	                prevImages.add(VisualizationFactory.getInstance().makeVisualization(vizSpec).makeImage());
	            }

	        } 
	        catch (VisualizationException e) {
	            // Any rendering failure aborts the whole apply step, leaving previewSpecs partly
	            // styled.
	            throw new BadStyleSheetFileException(e);
	        }
	    }
	    
	    this.rebuild();
    }
    
    /**
     * Rebuild the panel, update the sample images.
     * Remove all the components, then re-add the sample images.
     */
    public void rebuild() {
    	removeAll();
    	// Nothing is painted until a style has been selected.
    	paintImage();
    	revalidate();
    }
    
    /**
     * Generate sample images and paint them on the panel.
     */
    private void paintImage(){

    	int maxWidth = getSize().width;
		int maxHeight = getSize().height;
		//different component has different proportion, without the 0.95, the width/ height is longer than required,
		//and the bottom/ right side is cut off.
		int componentWidth = (int)(0.95 * maxWidth / getColumnCount());
		// The 0.95 factor keeps each image inside its grid cell; for example, a width of 400 with
		// 2 columns gives 190 pixels each.
		int componentHeight = (int)(0.95 * maxHeight / getRowCount());

		if(previewSpecs.size() != 0 && selectedStyle != null){
		    Iterator<VisualizationSpecification> it = previewSpecs.iterator();
		    while(it.hasNext() ) {
		        VisualizationSpecification spec = it.next();
		        try{
		            Visualization viz				= VisualizationFactory.getInstance().makeVisualization( spec );
		            viz.setOutputSize(componentWidth, componentHeight);
		            BufferedImage img 				= viz.makeImage();
		            ImageIcon ii 					= new ImageIcon( img );
		            JLabel label 					= new JLabel( ii );
		            label.setVerticalAlignment  ( JLabel.CENTER );
		            label.setHorizontalAlignment( JLabel.CENTER );

		            this.add( label );
		        } catch ( VisualizationException e ) {
		            // A bad specification becomes a message in its grid slot, so the other
		            // previews are still shown.
		            Label label = new Label( "Demo Specification is not valid!" ); //$NON-NLS-1$
		            this.add( label );
		        }
		    }
		}
	}

	
	@Override
	public void componentHidden(ComponentEvent paramComponentEvent) {}

	@Override
	public void componentMoved(ComponentEvent paramComponentEvent) {}

	@Override
	public void componentResized(ComponentEvent paramComponentEvent) {
		// Images are regenerated at the new size every time the panel is resized.
		this.rebuild();
	}

	@Override
	public void componentShown(ComponentEvent paramComponentEvent) {
		this.rebuild();
	}

    /**
     * @return the row count of the component
     */
    protected abstract int getRowCount();

    /**
     * @return the column count of the component
     */
    protected abstract int getColumnCount();
    
    /**
     * Deep clone the input specs.
     * @param specs the input specs to clone
     * @return the cloned specs
     */
    private static Collection<VisualizationSpecification> cloneSpecs(Collection<VisualizationSpecification> specs) {
    	
    	Collection<VisualizationSpecification> ret = new ArrayList<VisualizationSpecification>();
    	
    	Iterator<VisualizationSpecification> iter = specs.iterator();
    	while (iter.hasNext()) {
    		VisualizationSpecification spec = iter.next();
    		// This relies on clone giving an independent copy, so that stripping styles does not
    		// touch the originals.
    		ret.add(spec.clone());
    	}
    	
    	return ret;
    }
}
