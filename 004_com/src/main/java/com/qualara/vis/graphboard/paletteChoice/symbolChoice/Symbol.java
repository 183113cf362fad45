/*
 * Holds a symbol name with an optional side count and renders it as a 20 by 20 icon, filled blue
 * and outlined in black.
 */
package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class Symbol {
    private final String symbolName;
    private final int sides;

    /**
     * The side count defaults to 0 when only a name is given.
     */
    public Symbol(String symbolName) {
        this(symbolName, 0);
    }

    public Symbol(String symbolName, int sides) {
        this.symbolName = symbolName;
        this.sides = sides;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public int getSides() {
        return sides;
    }

    public Icon getIcon() {
        int w = 20, h = 20, rotation = 0;
        // The symbol is scaled by 16, which is 80 percent of the 20-pixel icon height.
        int sz = (int) (h * 0.8);
        BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g = i.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final Shape origShape = SymbolMaker.make(symbolName, sides, rotation, 1);
        // Scaling comes before translation, so the shape grows about its own origin and then moves
        // to the icon centre (10, 10); the reverse order would scale the offset as well.
        final AffineTransform at = AffineTransform.getTranslateInstance(w / 2, h / 2);
        final AffineTransform s = AffineTransform.getScaleInstance(sz, sz);
        Shape shp = s.createTransformedShape(origShape);
        shp = at.createTransformedShape(shp);
        // The fill comes first so the default one-pixel black outline is drawn over it.
        g.setPaint(Color.blue);
        g.fill(shp);
        g.setStroke(new BasicStroke());
        g.setPaint(Color.black);
        g.draw(shp); // outline it
        g.dispose();
        return new ImageIcon(i);
    }

    @Override
    public String toString() {
        return symbolName;
    }
}
