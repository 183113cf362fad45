/*
 * Builds a toggle button that shows one Template as an icon, with its name split over several
 * lines below it and its description as the tooltip. The icon comes from the template's own image
 * when it has one, otherwise from a bundled PNG named after the template, otherwise from a shared
 * placeholder. Two buttons are equal when their templates have the same name.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.graphboard.template.util.TemplateIconsBuilder;
import com.qualara.vis.template.Template;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A JToggle button that shows a tooltip description for its associated <code>Template</code>.
 */
class VizTemplateButton extends JToggleButton { 

    /**
     * the  <code>Template</code> associated with this button.
     */
    private final Template template;

    public VizTemplateButton(final Template _template) {
        this.template = _template;
        setIcon(makeImageIcon());
        final String multiLineNameText = TemplateHelper.getMultiLineNameText(template.getName());

        try {
            setText(multiLineNameText);
        	} catch (Exception _ex) {
        		setText(multiLineNameText);
        }

        setToolTipText(template.getDescription());

        // Places the text centred under the icon, not beside it.
        setHorizontalTextPosition   (SwingConstants.CENTER);
        setVerticalTextPosition     (SwingConstants.BOTTOM);
        setHorizontalAlignment      (SwingConstants.CENTER);
        setVerticalAlignment        (SwingConstants.CENTER);
        setBorder                   (BorderFactory.createEmptyBorder(8, 10, 2, 10));
    }

    public Template getTemplate() {
        return template;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) 
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final VizTemplateButton that = (VizTemplateButton) o;

        // A button without a template equals no other button; only the same instance, caught
        // above, counts as equal.
        if (template == null || that.getTemplate()  == null) {
            return false;
        }
        
        return template.getName().equals(that.getTemplate().getName());
    }

    @Override
    public int hashCode() {
        return template != null ? template.hashCode() : 0;
    }

   /**
    * Created on first failure and then reused by every button whose icon cannot be loaded.
    */
   private static ImageIcon FAILED;
   private Icon makeImageIcon() {
       if ( template.getImage() != null ) {
           return  new ImageIcon(template.getImage());
       }
       
        try {
            // The path is relative to TemplateIconsBuilder's package, so a template named "Bar" is
            // looked up as "resource/Bar.png" there. Any exception while reading it falls through
            // to the placeholder.
            final InputStream is = TemplateIconsBuilder.class.getResourceAsStream("resource/" + template.getName() + ".png");
            final BufferedInputStream bis = new BufferedInputStream(is);
            final BufferedImage bi = ImageIO.read(bis);
            final ImageIcon ii = new ImageIcon(bi);
            return ii;
        } catch (Exception _ex) {
            if ( FAILED == null ) {
                FAILED  = new ImageIcon(TemplateIconsBuilder.makeFailed("?"));
            }
            return FAILED;
        }
    }
}
