/*
 * Provides a Swing component that shows the image built by its model and takes its tool tips from
 * the model's hit information. Painting, preferred size and resize handling are delegated to a
 * VisualizationUI looked up through UIManager, with BasicVisualizationUI used when no look and
 * feel supplies one.
 */
package com.qualara.vis.swing;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.util.Copyright;

import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Swing component for the {@link com.qualara.vis}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Chart Designer\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public class JVisualization extends JComponent implements Accessible {

    private static final String uiClassID = "VisualizationUI";

    /**
     * This is initialized before the constructor runs updateUI, which matters because installing
     * BasicVisualizationUI adds a change listener to this model.
     */
    private VisualizationModel model = new DefaultVisualizationModel();

    /**
     * Create a new visualization component.
     */
    public JVisualization() {
        updateUI();
    }

    /**
     * Get the visualization model.
     * @return the current model.
     */
    public VisualizationModel getModel() {
        return model;
    }

    /**
     * Set the model for the visualization component.
     * @param newModel the new model
     */
    public void setModel(VisualizationModel newModel) {
        VisualizationModel oldModel = model;
        model = newModel;

        firePropertyChange("model", oldModel, newModel);
        // Revalidating and repainting makes layout and painting pick up the new model's preferred
        // size and image.
        revalidate();
        repaint();
    }

    @Override
    public void updateUI() {
        // UIManager returns a string under this ID only when a look and feel registers one;
        // otherwise the basic UI is created directly.
        if (UIManager.getString(uiClassID) != null) {
            setUI((VisualizationUI) UIManager.getUI(this));
        } else {
            setUI(new BasicVisualizationUI());
        }
    }

    protected void setUI(VisualizationUI newUI) {
        super.setUI(newUI);
    }

    public VisualizationUI getUI() {
        return (VisualizationUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Get the tool tip to display based on the hot item the mouse is over.
     * {@inheritDoc}
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        // Returns the first non-null popup content among the items hit at the mouse point, in the
        // order the model lists them; with no such item, the component's plain tool tip text is
        // used.
        for (HitInfo hitInfo : model.getHitInfo(event.getPoint())) {
            String popupContent = hitInfo.getPopupContent();
            if (popupContent != null) {
                return popupContent;
            }
        }

        return getToolTipText();
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJVisualization();
        }
        return accessibleContext;
    }

    class AccessibleJVisualization extends AccessibleJComponent {

        AccessibleJVisualization() {
            super();
        }

        public String getAccessibleName() {
            return super.getAccessibleName();
        }

        public String getAccessibleDescription() {
            return super.getAccessibleDescription();
        }

    }
}
