/*
 * A palette button whose icon is drawn at run time, either from a symbol key that SymbolMaker
 * turns into a shape or from a shape passed in directly. Pressing it runs a SetSymbolAction on the
 * graphboard with the key as action command. The two setActionCommand methods choose the source: a
 * key builds the icon through getIcon(), while a shape sets the command to an empty string, so
 * getIcon() returns the icon stored by setIcon. Both paths fill fillable shapes with symbolColor
 * and outline them in black.
 */
package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetSymbolAction;
import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class SymbolButton extends JButton {   

    private Color symbolColor;

    /**
     * Width and height in pixels of each icon this button draws.
     */
    private final int iconSize;

    public SymbolButton(String commandKey, Graphboard graphboard, int iconSize) {
        this.iconSize = iconSize;
        PaletteItem.setPaletteStyleOnButton(this);
        setAction(new SetSymbolAction(graphboard));
        setActionCommand(commandKey);
        // The key doubles as tooltip text.
        setToolTipText(commandKey);
        symbolColor = Color.decode("#1E56A7");
    }

    
    @Override
    public void setActionCommand(String symbolKey) {
        // The command is stored before setIcon(getIcon()) because getIcon() reads it back; the key
        // also becomes the component name, and the text is cleared so only the icon shows.
        super.setActionCommand(symbolKey);
        setIcon(getIcon());
        setName(symbolKey);
        setText("");
    }

    public void setActionCommand(Shape shape, boolean fillable) {
        // The empty command is what makes getIcon() hand back the stored shape icon instead of
        // building one from a key.
        super.setActionCommand("");
        setName("");
        setIcon(getIcon(shape, fillable));
        setText("");
    }

    /** Builds the icon from the action command. */
    public Icon getIcon() {
        // For a key, a new image is built on every call; an empty command returns the stored icon,
        // and a key that SymbolType.contains rejects gives no icon.
        String commandKey = getActionCommand();
        if ("".equals(commandKey)) {
            return super.getIcon();
        }
        if (!SymbolType.contains(commandKey)) return null;
        if (commandKey == null) return null;

        int w = iconSize;
        int h = iconSize;
        // With iconSize 24, dim is 21; for male or female, 21 * .65 = 13.65, cut to 13 by the int
        // compound assignment.
        int dim = w- w/8;
        if (commandKey.equals("male") || commandKey.equals("female")) dim *= .65;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        SymbolMaker symbolMaker = SymbolMaker.makeInstance(commandKey, 5, 0f, 1f);
        Shape shape = symbolMaker.makeShape();
        // Scaling is applied before the move to the center, so a shape point (x, y) lands at (w/2
        // + dim*x, h/2 + dim*y), which for iconSize 24 is (12 + 21x, 12 + 21y).
        shape = transformShape(w/2, h/2, dim, shape);

        if (symbolMaker.isFillable()) {
            g2d.setPaint(symbolColor);
            g2d.fill(shape);
        }

        // The outline goes after the fill so it stays on top.
        drawShape(g2d, shape);

        g2d.dispose();
        return new ImageIcon(image);
    }


    /**
     * An arbitrary shape is fitted by its bounding box: if its longer side is above dim or more
     * than 2 below it, the shape is scaled evenly so that side equals dim, and in either case it
     * is then centered.
     */
    private Icon getIcon(Shape shape, boolean fillable) {
        int w = iconSize;
        int h = iconSize;
        // w and h are total size. dim is what we actually have to work with
        int dim = w- w/8;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle r = shape.getBounds();
        int longDim = Math.max(r.width, r.height);

        // With dim 21, a 40 by 10 shape scales by 0.525 to 21 by 5.25, a long side of 19 to 21 is
        // left as is, and 18 is scaled up by 21/18.
        if (longDim > dim || longDim + 2 < dim) {
            double scale = dim / (double) longDim;
            AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
            shape = at.createTransformedShape(shape);
            shape = translateShape(shape, w, h);
        } else {
            shape = translateShape(shape, w, h);
        }

        if (fillable) {
            g2d.setPaint(symbolColor);
            g2d.fill(shape);
        }

        drawShape(g2d, shape);

        g2d.dispose();
        return new ImageIcon(image);
    }

    private Shape translateShape(Shape shape, int w, int h) {
        Rectangle r = shape.getBounds();
        // This moves the integer bounding box center to (w/2, h/2), flooring half-pixel centers:
        // bounds centered at (5.5, 3) in a 24-pixel icon move by (7, 9).
        AffineTransform  transform = AffineTransform.getTranslateInstance(w/2-(int)Math.floor(r.getCenterX()),
                                                                                       h/2-(int)Math.floor(r.getCenterY()));
        return transform.createTransformedShape(shape);
    }

    private Shape transformShape(int tx, int ty, int scale, Shape s) {
        AffineTransform  transform = AffineTransform.getTranslateInstance(tx, ty);
             transform.concatenate(AffineTransform.getScaleInstance(scale, scale));
             return transform.createTransformedShape(s);
    }

    private void drawShape(Graphics2D g2d, Shape shape) {
        g2d.setStroke(new BasicStroke());
        g2d.setPaint(Color.black);
        g2d.draw(shape);
    }

}
