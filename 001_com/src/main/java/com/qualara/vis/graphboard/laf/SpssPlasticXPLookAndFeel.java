/*
 * Extends the JGoodies Plastic XP look and feel by adding its own entries after the parent fills
 * each UI defaults table. It swaps in two UI delegate class names from this package and replaces
 * file chooser, option pane, tree and radio button icons with images from the Plastic3D resources.
 * It also installs its own text field and radio button borders. Both borders are built lazily as
 * shared compound borders, each a custom outer painter around a margin border. The toggle border
 * hands its drawing to a nested helper whose routines move the graphics origin to the border's
 * corner and back.
 */
package com.qualara.vis.graphboard.laf;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

public class SpssPlasticXPLookAndFeel extends PlasticXPLookAndFeel {	
	/**
	 * Shared compound borders, created on the first request and handed to every defaults table
	 * filled afterwards.
	 */
	private static Border toggleButtonBorder;
	private static Border textFieldBorder;
	
	static Border getTextFieldBorder() {
		if (textFieldBorder == null) {
			// The outer border paints the one-pixel rectangle and the inner margin border adds the
			// component's own margin. The CompoundBorderUIResource wrapper marks the result as a
			// UI resource even though its outer border is not one, so a later look and feel switch
			// replaces it.
			textFieldBorder = new BorderUIResource.CompoundBorderUIResource(new BugFixXPTextFieldBorder(), new BasicBorders.MarginBorder());
		}
		return textFieldBorder;
	}
	
	static Border getToggleButtonBorder() {		
		if (toggleButtonBorder == null) {
			// Wraps the 3-pixel painted toggle border around the button's margin, so each side's
			// inset is 3 plus that side of the margin.
			toggleButtonBorder = new BorderUIResource.CompoundBorderUIResource(new BugFixToggleButtonBorder(), new BasicBorders.MarginBorder());
		}
		return toggleButtonBorder;
	}

	/**
	 * Invoked internally from the constructor or after a <code>LookAndFeel</code> 
	 * has been deserialized. Initializes class names that are used with the
	 * defaults table.
	 *
	 * @param table   the <code>UIDefaults</code> object
	 */
	protected void initClassDefaults(UIDefaults table) {
	    // The parent must run first so these two entries overwrite its TabbedPaneUI and ToolBarUI
	    // class names. The names are resolved by reflection only when a component asks for its UI,
	    // so the prefix has to match this package.
	    super.initClassDefaults(table);
 		final String pp = "com.qualara.vis.graphboard.laf.";
		final Object[] classDefs = {
			"TabbedPaneUI", pp + "SpssPlasticTabbedPaneUI",
			"ToolBarUI", pp + "SpssPlasticToolBarUI",
		};
		table.putDefaults(classDefs);
	}	
	
	/**
	 * Initialize component defaults.
	 * 
	 * @param table   the <code>UIDefaults</code> object
	 */
	protected void initComponentDefaults(UIDefaults table) {
	    // Parent defaults go in first, and every key below then replaces the parent's value for
	    // that key.
	    super.initComponentDefaults(table);
	
	    // Icons are loaded relative to Plastic3DLookAndFeel, so the paths resolve inside that
	    // class's package, and makeIcon defers each load until the icon is first asked for. The
	    // directory icon reuses the closed-tree image.
	    Object[] defaultObjects = {
	        "FileView.computerIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/Computer.gif"),
	        "FileView.directoryIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/TreeClosed.gif"), 
	        "FileView.fileIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/File.gif"),
	        "FileView.floppyDriveIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/FloppyDrive.gif"), 
	        "FileView.hardDriveIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/HardDrive.gif"), 
	        "OptionPane.errorIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/Error.png"),
	        "OptionPane.informationIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/Inform.png"),
	        "OptionPane.questionIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/Question.png"),
	        "OptionPane.warningIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/Warn.png"),
	        "RadioButton.checkIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/RadioLight5x5.png"),
	        "Tree.closedIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/TreeClosed.gif"),
	        "Tree.leafIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/TreeLeaf.gif"),
	        "Tree.openIcon",
	        LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/TreeOpen.gif"),

	        "TextField.border", getTextFieldBorder(),
	        "FileChooser.upFolderIcon", LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/UpFolder.gif"),
	        "FileChooser.newFolderIcon", LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/NewFolder.gif"),
  	        "FileChooser.homeFolderIcon", LookAndFeel.makeIcon(Plastic3DLookAndFeel.class, "icons/HomeFolder.gif"),
	        "Button.borderPaintsFocus", Boolean.FALSE,
	        "RadioButton.border", getToggleButtonBorder(),	        
	    };
	
	    table.putDefaults(defaultObjects);
	}	
	
	/**
	 * Border painting helpers for the toggle button border
	 */
	private static class SpssPlasticXPUtils {
		/**
		 * Flush border plus a highlight on the inner right and bottom edges and shadow on the
		 * inner top and left, the look used for selected buttons.
		 */
		static void drawDark3DBorder(Graphics g, int x, int y, int w, int h) {
	        // Every helper draws in local coordinates after translating to (x, y) and translates
	        // back at the end, so the caller's origin is unchanged afterwards.
	        g.translate(x, y);
	        drawFlush3DBorder(g, 0, 0, w, h);
	        g.setColor(PlasticLookAndFeel.getControlHighlight());
	        g.drawLine(w - 2, 1, w - 2, h - 2);
	        g.drawLine(1, h - 2, w - 2, h - 2);
	        g.setColor(PlasticLookAndFeel.getControlShadow());
	        g.drawLine(1, 1, 1, h - 2);
	        g.drawLine(1, 1, w - 2, 1);
	        g.translate(-x, -y);
	    }
		
	    static void drawDisabledBorder(Graphics g, int x, int y, int w, int h) {
	        g.translate(x, y);
	        g.setColor(PlasticLookAndFeel.getControlShadow());
	        g.drawRect(0, 0, w - 1, h - 1);
	        g.translate(-x, -y);
	    }	    

	    /**
	     * Draws two offset rectangles for an etched edge: for w = 20 and h = 10 the dark one
	     * covers pixels 0 to 18 by 0 to 8 and the highlight one 1 to 19 by 1 to 9. The two short
	     * control-coloured strokes then cover the bottom-left and top-right corners, where the
	     * rectangles do not line up.
	     */
	    static void drawFlush3DBorder(Graphics g, int x, int y, int w, int h) {
	        g.translate(x, y);
	        g.setColor(PlasticLookAndFeel.getControlDarkShadow());
	        g.drawRect(0, 0, w - 2, h - 2);
	        g.setColor(PlasticLookAndFeel.getControlHighlight());
	        g.drawRect(1, 1, w - 2, h - 2);
	        g.setColor(PlasticLookAndFeel.getControl());
	        g.drawLine(0, h - 1, 1, h - 2);
	        g.drawLine(w - 1, 0, w - 2, 1);
	        g.translate(-x, -y);
	    }

	    /**
	     * Same as the dark border without its highlight lines, so only the inner top and left
	     * edges are shadowed.
	     */
	    static void drawPressed3DBorder(Graphics g, int x, int y, int w, int h) {
	        g.translate(x, y);
	        drawFlush3DBorder(g, 0, 0, w, h);
	        g.setColor(PlasticLookAndFeel.getControlShadow());
	        g.drawLine(1, 1, 1, h - 2);
	        g.drawLine(1, 1, w - 2, 1);
	        g.translate(-x, -y);
	    }	    
	}
	
	/**
	 * Toggle button border with bug fix
	 */
	private static class BugFixToggleButtonBorder extends AbstractBorder implements UIResource {
	    /**
	     * Shared instance returned as-is by the one-argument getBorderInsets, so callers must not
	     * modify it.
	     */
	    protected static final Insets INSETS = new Insets(3, 3, 3, 3);

	    public void paintBorder(Component c, Graphics g, int x, int y,
	                            int width, int height) {
	        // The cast requires the border to sit on a button, as it does through the
	        // RadioButton.border key.
	        ButtonModel model = ((AbstractButton)c).getModel();

	        // Checks run in priority order: disabled wins over every other state, and a pressed
	        // button counts only while also armed, so dragging off it falls back to the selected
	        // or flush drawing.
	        if (!model.isEnabled()) {
	        	// Width and height are reduced by one here and again inside drawRect, so for width
	        	// 20 the outline spans pixels 0 to 18.
	        	SpssPlasticXPUtils.drawDisabledBorder(g, x, y, width - 1, height - 1);
	        } else if (model.isPressed() && model.isArmed()) {
	        	SpssPlasticXPUtils.drawPressed3DBorder(g, x, y, width, height);
	        } else if (model.isSelected()) {
	        	SpssPlasticXPUtils.drawDark3DBorder(g, x, y, width, height);
	        } else {
	        	SpssPlasticXPUtils.drawFlush3DBorder(g, x, y, width, height);
	        }
	    }

	    public Insets getBorderInsets(Component c) {
	        return INSETS;
	    }

	    /**
	     * Copies the values into the caller's object instead of exposing the shared INSETS.
	     */
	    public Insets getBorderInsets(Component c, Insets insets) {
	        insets.top = INSETS.top;
	        insets.left = INSETS.left;
	        insets.bottom = INSETS.bottom;
	        insets.right = INSETS.right;
	        return insets;
	    }
	}	
	
	/**
	 * Text field border that draws a plain rectangle, dark when the component
	 * is enabled and in the shadow colour otherwise.
	 */
	private static class BugFixXPTextFieldBorder extends AbstractBorder {
	    /**
	     * One pixel at left and right only; the inner margin border of the compound supplies the
	     * rest of the padding.
	     */
	    private static final Insets INSETS = new Insets(0, 1, 0, 1);

	    public void paintBorder(Component c, Graphics g, int x, int y,
							int width, int height) 
	    {
	        // Because c.isEnabled() alone satisfies the second operand, the colour depends only on
	        // whether the component is enabled; editability does not change it.
	        boolean isEnabled = (c instanceof JTextComponent && c.isEnabled()
	        		&& ((JTextComponent)c).isEditable()) || c.isEnabled();
	        
	        // The enabled colour comes from Plastic's palette and the disabled colour from the
	        // current Metal theme.
	        g.setColor((isEnabled ? PlasticLookAndFeel.getControlDarkShadow() : MetalLookAndFeel.getControlShadow()));
	        g.drawRect(x, y, width-1, height-1);
	    }

	    public Insets getBorderInsets(Component c) {
	        return INSETS;
	    }

	    public Insets getBorderInsets(Component c, Insets insets) {
	        insets.top = INSETS.top;
	        insets.left = INSETS.left;
	        insets.bottom = INSETS.bottom;
	        insets.right = INSETS.right;
	        return insets;
	    }	    
	}	
}
