/*
 * Contract for a Swing-backed view of a Visualization: it exposes the underlying JComponent,
 * rendering output as an image and as hits, an overlay, navigation, and registration of listeners
 * for component events and for build progress. Throwables are routed through a replaceable error
 * handler. The aboutToMakeSpecificationChange and doneMakingSpecificationChange pair is meant to
 * bracket a specification edit.
 */
package com.qualara.vis.component;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.implementation.OverlayPane;
import com.qualara.vis.util.Copyright;

import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.util.Collection;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface VisualizationComponent {

    public JComponent getJComponent();

    public void refresh();

    public void addListener(VisualizationComponentListener listener);

    public void removeListener(VisualizationComponentListener listener);

    public boolean ready();

    public FontRenderContext getFontRenderContext();

    public void repaintOverlay();

    public Visualization getVisualization();

    public VisualizationComponentErrorHandler getErrorHandler();

    public void setErrorHandler(VisualizationComponentErrorHandler handler);

    /**
     * Both getImage and getHits declare VisualizationException, so callers must handle a failed
     * render; getHits takes a completeness flag like BuildResult.getHitInfo.
     */
    public Image getImage() throws VisualizationException;

    public HitDetector getHitDetector();

    public OverlayPane getOverlay();

    public void destroy();

    public void updateSpecifiedControllers();

    /**
     * Takes a BuildReporter, so a ProgressReporter can be registered here too because it extends
     * that interface.
     */
    public void addBuildListener(BuildReporter bl);

    public void removeBuildListener(BuildReporter bl);

    public ComponentNavigation getNavigation();
    
    public void setMaxArea(int area);
    
    public void setUnshowable();
        
    public void aboutToMakeSpecificationChange();
    
    public void doneMakingSpecificationChange();
    
    public Collection<HitInfo> getHits(boolean all) throws VisualizationException;
     
    public void cancel();

    /**
     * When true, the image is scaled to fit the component.
     */
    public void setAutoFit(boolean autoFit);
}
