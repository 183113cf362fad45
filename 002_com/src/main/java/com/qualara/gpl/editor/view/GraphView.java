/*
 * Renders the model's specification as an image the size of the label and shows it as the label's
 * icon. Resizes, "specification" or "style" property changes and update notifications all call
 * imageChange. imageChange renders on a new background thread: it translates the specification
 * into a visualization specification, applies the model's style sheet, then draws at the label's
 * current size. A generation counter lets only the latest render set the icon. On failure the icon
 * is cleared, a red border is added and the stack trace is printed.
 */
package com.qualara.gpl.editor.view;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

public final class GraphView extends View {
    private final JLabel jlabel = new JLabel();
    /**
     * Incremented by each imageChange; a finished render compares its captured copy against this
     * value and drops its result if a newer render has started.
     */
    private int renderGeneration;
    /**
     * The translator and the factory are static, so all GraphView instances share them.
     */
    private static final GplTranslator gplTranslator = new GplTranslator();
    private static final VisualizationFactory vf = VisualizationFactory.getInstance();

    public GraphView(final EditorModel editorModel) {
        super(editorModel, "Graph");
        this.setLayout(new BorderLayout());
        this.add(jlabel, BorderLayout.CENTER);
        // Re-renders on every resize so the image is drawn at the label's new size instead of
        // being scaled.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent e) {
                imageChange();
            }
        });
        final Dimension d = new Dimension(800, 500);
        this.setPreferredSize(d);
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if(evt.getPropertyName().equals("specification") || evt.getPropertyName().equals("style")) {
            imageChange();
        }
    }

    public void stateChanged(final ChangeEvent e) {
        super.stateChanged(e);
        imageChange();
    }

    /**
     * Every call starts a new rendering thread, so several renders can run at once; only the most
     * recently started render sets the icon.
     */
    private void imageChange() {
        // Clears the border before each attempt; a failure in this render sets it again.
        this.setBorder(null);
        // For example, if renders 3 and 4 are both running and render 3 finishes last, its
        // callback sees renderGeneration 4 and discards its icon.
        final int generation = ++renderGeneration;
        // The size is read on the calling thread before the worker starts. A zero width or height,
        // as before the label is laid out, skips rendering and just clears the icon.
        final Dimension size = jlabel.getSize();
        if(size.width > 0 && size.height > 0) {
            // Render the image off the event thread, then hand it to the label on the event thread
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final Specification gplSpecification = editorModel.getGplSpecification();
                        final ImageIcon icon;
                        // With no specification the icon is null, so the label is cleared rather
                        // than drawn.
                        if(gplSpecification == null) {
                            icon = null;
                        } else {
                            final Image image = buildImage(gplSpecification, size);
                            icon = new ImageIcon(image);
                        }
                        // Only the label update is posted to the event thread; the costly
                        // rendering above stays on the worker.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if(generation != renderGeneration) {
                                    return;
                                }
                                jlabel.setIcon(icon);
                                jlabel.revalidate();
                                jlabel.repaint();
                            }
                        });
                    } catch (Throwable exception) {
                        // Catches every Throwable from fetching, translating or drawing. The
                        // generation check doesn't apply here, so a failure from an older render
                        // still clears the icon and sets the border.
                        handleException(exception);
                    }
                }
            }).start();
        } else {
            jlabel.setIcon(null);
        }
    }

    private void handleException(final Throwable exception) {
        jlabel.setIcon(null);
        this.setBorder(new MatteBorder(4, 4, 4, 4, Color.RED));
        exception.printStackTrace();
    }

    /**
     * The style sheet modifies the visualization specification before the factory builds a
     * visualization from it, so the styling appears in the image. The output size is set before
     * makeImage.
     */
    private Image buildImage(final Specification gplSpecification, final Dimension size) throws GplTranslationException, VisualizationException {
        final VisualizationSpecification visSpec = gplTranslator.getVisualizationSpecification(gplSpecification);
        final StyleSheetAction styleSheetAction = new StyleSheetAction(editorModel.getStyleSheet());
        if(styleSheetAction != null) {styleSheetAction.modify(visSpec);}
        final Visualization visualization = vf.makeVisualization(visSpec);
        visualization.setOutputSize(size.width, size.height);
        return visualization.makeImage();
    }
}
