/*
 * Shows a grid of preview images that render a fixed set of visualization specifications under a
 * chosen style sheet. The original specifications are kept as given, and every styling pass works
 * on fresh clones of them held in previewSpecs. applyStyle restyles those clones and then calls
 * rebuild, which clears the panel and renders one centred image label per clone, sized to the
 * panel's current size. The panel listens to its own show and resize events so that the images are
 * rendered again at the new size.
 */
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
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A panel that contains one or more preview images of the user defined style sheet.
 * 
 */
public abstract class StyleSheetPreviewPanel extends JPanel implements ComponentListener {

	/**
	 * Kept as passed in so that each applyStyle call can start again from fresh clones.
	 */
	protected Collection<VisualizationSpecification> originalSpecs = null;
	/**
	 * The styled clones that paintImage renders; until a style is applied they are plain clones of
	 * originalSpecs.
	 */
	private Collection<VisualizationSpecification> previewSpecs = null;
	private List<BufferedImage> prevImages = new ArrayList<BufferedImage>();
	/**
	 * Builds a new StyleSheetPreviewPanel
	 * 
	 * @param specs the unstyled specifications to preview
	 */
	protected StyleSheetPreviewPanel(Collection<VisualizationSpecification> specs) {

		super();
		originalSpecs = specs;
		// getRowCount and getColumnCount run inside this constructor, before any subclass fields
		// are initialised, so implementations must return values that don't depend on them.
		previewSpecs = cloneSpecs(originalSpecs);
		setLayout(new GridLayout(getRowCount(), getColumnCount()));

		// The panel listens to its own events so that showing or resizing it renders the previews
		// again at the new size.
		addComponentListener(this);

	}

	// factory method to create the correct subclass
	public static StyleSheetPreviewPanel makePanel(Collection<VisualizationSpecification> specs,
			boolean vertical) throws VisualizationException {

		// An empty collection is rejected here, before any subclass is built.
		if (specs == null || specs.size() == 0) {
			throw new IllegalArgumentException(
					"The collection of unstyled visualization specifications for demostration is empty.");
		}

		StyleSheetPreviewPanel toReturn = null;

		// True gives the vertical subclass and false the horizontal one; each one supplies its own
		// row and column counts.
		if (vertical) {
			toReturn = new VerticalStyleSheetPreviewPanel(specs);
		} else {
			toReturn = new HorizontalStyleSheetPreviewPanel(specs);
		}

		// The title colour and font come from the look and feel's label settings, so the border
		// matches ordinary labels.
		final TitledBorder border = new TitledBorder(GraphboardInternationalization.UiBundle.getString("labelStyleSheetSample"));
		border.setTitleColor(UIManager.getColor("Label.foreground"));
		border.setTitleFont(UIManager.getFont("Label.font"));
		toReturn.setBorder(border);

		return toReturn;

	}

	/**
	 * Applies the style sheet to the VisualizationSpecifications in the demo list, stripping any
	 * previous styling first.
	 * 
	 * @param sheet
	 * @throws BadStyleSheetFileException if the style sheet can't be applied to a
	 *             VisualizationSpecification
	 */
	public void applyStyle(StyleSheet sheet) throws BadStyleSheetFileException {

		// Each call starts again from fresh clones of originalSpecs, and any styles left on a
		// clone are also stripped before the new sheet is applied.
		previewSpecs = cloneSpecs(originalSpecs);
		prevImages.clear();

		for (VisualizationSpecification spec : previewSpecs) {

			StyleSheetExtractor.stripStyles(spec);

			try {

				// If any spec fails, its VisualizationException is wrapped and the loop stops,
				// leaving previewSpecs partly styled and the panel not rebuilt.
				StyleSheetAction action = new StyleSheetAction(sheet.getStyle());
				action.modify(spec);
				prevImages.add(VisualizationFactory.getInstance().makeVisualization(spec)
						.makeImage());

			} catch (VisualizationException ve) {
				throw new BadStyleSheetFileException(ve);
			}

		}

		rebuild();

	}

	public void rebuild() {

		// Every existing child is removed before the images are added again, so repeated resizes
		// don't stack up labels.
		removeAll();
		paintImage();
		revalidate();

	}

	private void paintImage() {

		// Each cell gets 95% of the panel's share per column or row, e.g. a 400-pixel-wide panel
		// with 2 columns gives images 190 pixels wide; before layout the size is 0, which gives 0.
		final int imageWidth = (int) ((.95 * getSize().width) / getColumnCount());
		final int imageHeight = (int) ((.95 * getSize().height) / getRowCount());

		for (VisualizationSpecification spec : previewSpecs) {
			try {

				Visualization viz = VisualizationFactory.getInstance().makeVisualization(spec);
				viz.setOutputSize(imageWidth, imageHeight);

				final JLabel imgLabel = new JLabel(new ImageIcon(viz.makeImage()));
				imgLabel.setVerticalAlignment(SwingConstants.CENTER);
				imgLabel.setHorizontalAlignment(SwingConstants.CENTER);
				add(imgLabel);

			} catch (VisualizationException e) {
				// A spec that fails to render still fills its grid cell, with a text label, so the
				// other images keep their positions.
				add(new Label("Demo Specification is not valid!"));

			}
		}

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent) */
	public void componentHidden(ComponentEvent e) {
		// do nothing

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent) */
	public void componentMoved(ComponentEvent e) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent) */
	public void componentResized(ComponentEvent e) {
		rebuild();

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent) */
	public void componentShown(ComponentEvent e) {
		rebuild();

	}

	/**
	 * @return the the number of rows in the grid
	 */
	protected abstract int getRowCount();

	/**
	 * @return the the number of columns in the grid
	 */
	protected abstract int getColumnCount();

	/**
	 * Returns a new list holding each spec's clone() result, in the originals' iteration order.
	 */
	private static Collection<VisualizationSpecification> cloneSpecs(
			Collection<VisualizationSpecification> originals) {

		Collection<VisualizationSpecification> specs = new ArrayList<VisualizationSpecification>();

		for (VisualizationSpecification origSpec : originals) {

			specs.add((VisualizationSpecification) origSpec.clone());

		}

		return specs;

	}

}
