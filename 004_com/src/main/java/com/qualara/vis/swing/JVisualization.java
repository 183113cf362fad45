package com.qualara.vis.swing;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.util.Copyright;

import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Swing component to display a visualization.
 * 
 *
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class JVisualization extends JComponent implements Accessible {

    private static final String uiClassID = "VisualizationUI";
    
	private VisualizationModel model;

	public JVisualization() {
		// The model must exist before updateUI, because installing the UI attaches listeners to
		// getModel().
		model = new DefaultVisualizationModel();
		updateUI();
	}

	public VisualizationModel getModel() {
		return model;
	}

	public void setModel(VisualizationModel newModel) {
		VisualizationModel oldModel = model;
		model = newModel;
		// Listeners installed by the UI stay on the old model; only the property change is
		// announced here.
		firePropertyChange("model", oldModel, model);
		revalidate();
		repaint();
	}

	/*
     * @see JComponent#updateUI
     */
	public void updateUI() {
		// A UI class registered under "VisualizationUI" in the current look and feel takes
		// precedence. Otherwise the basic UI is used.
		if (UIManager.getString(uiClassID) != null) {
			setUI((VisualizationUI)UIManager.getUI(this));
		} else {
			setUI(new BasicVisualizationUI());
		}
	}

	protected void setUI(VisualizationUI ui) {
		super.setUI(ui);
	}
	
	public VisualizationUI getUI() {
		return (VisualizationUI) ui;
	}
	
	public String getUIClassID() {
		return uiClassID;
	}
	
    /**
     * Checks at the model to see if there is an item at the mouse that popup message to display.
     * @see JComponent#getToolTipText(MouseEvent)
     */
    @Override
    public String getToolTipText(final MouseEvent e) {

    	// The first hit item with non-null popup content wins. With no such item, the component's
    	// own tooltip text is used, and an empty string there means no item popup applies.
    	for (HitInfo hitInfo : model.getHitInfo(e.getPoint())) {
    		final String text = hitInfo.getPopupContent();
    		if (text != null) {
    			return text;
    		}
    	}
    	return getToolTipText();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.accessibility.Accessible#getAccessibleContext()
     */
    public AccessibleContext getAccessibleContext() {
        // The accessible context is created lazily, once per component, and is then reused.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJVisualization();
        }
        return accessibleContext;
    }

    /**
     * Accessibility support for JVisualization.
     */
    class AccessibleJVisualization extends JComponent.AccessibleJComponent {

        AccessibleJVisualization() {
            super();
        }

        /**
         * Get the accessible name for this object context.
         * 
         * @return the localized name of this object
         */
        public String getAccessibleName() {
            return super.getAccessibleName();
        }

        /**
         * Description currently not set for this object, so use super method.
         * 
         * @return the localized description of this object
         */
        public String getAccessibleDescription() {
            return super.getAccessibleDescription();
        }

    }

}
