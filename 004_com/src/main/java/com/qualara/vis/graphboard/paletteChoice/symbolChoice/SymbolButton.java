package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * <p>
 * The symbol button paints icons onto a <code>JButton</code>.
 * </p>
 * <p>
 * Default symbol color is #1E56A7 (30, 86, 167)
 * </p>
 */

public class SymbolButton extends JButton {
  private Color symbolColor;
  private final int iconSize;
  private final boolean addArrow;

  /**
   * @param symbolname
   *          name of Resource to display as a symbol
   * @param iconSize
   *          The size of the icon
   * @param addArrow
   *          indicate that this button represents a 'chooser'
   */
  public SymbolButton(String symbolname, int iconSize, Action a, boolean addArrow) {
    super();
    this.iconSize = iconSize;
    PaletteItem.setPaletteStyleOnButton(this);
    this.addArrow = addArrow;
    setAction(a);
    setActionCommand(symbolname);
    setToolTipText(symbolname);
    // just a single color for the symbols
    symbolColor = Color.decode("#1E56A7");
  }

  @Override
  public void setActionCommand(String symbolname) {
    super.setActionCommand(symbolname);
    // The icon is rebuilt from the new command, so the command must be set before getIcon reads
    // it.
    setIcon( getIcon());
		setName(symbolname);
    setText("");
  }

  public void setActionCommand(Shape shape, boolean filled) {
    // An empty command marks a custom shape; getIcon then returns the stored icon instead of
    // building one from the symbol name.
    super.setActionCommand("");
		setName("");
    setIcon(getIcon(shape, filled));
    setText("");
  }

  @Override
  public Icon getIcon() {
    String symbol = getActionCommand();
		// Empty command means a custom shape icon set by setActionCommand(Shape, boolean), and
		// that icon is returned unchanged.
		if ("".equals(symbol))
			return super.getIcon();
		// Names unknown to SymbolType yield no icon rather than an exception.
		if (symbol == null || !SymbolType.contains(symbol)) {
      return null;
		}
		BufferedImage i = createSymbolImage(symbol, iconSize, symbolColor);

		return new ImageIcon(i);
  }

  /**
   * Creates a buffered image for this symbol using the current size and color
   *
   * @return the buffered image
   */
  public BufferedImage createSymbolImage() {
    String symbol = getActionCommand();
		if ("".equals(symbol))
      return null;

		if (symbol == null || !SymbolType.contains(symbol)) {
			return null;
		}
		return createSymbolImage(symbol, iconSize, symbolColor);
  }

  private void drawChooserArrow(Graphics2D g, int height, Color color, int left) {
    int quarter = height / 4;
    g.setColor(color);
    // The translation moves the drawing origin to just past the symbol; it is left on g, so later
    // drawing on g is shifted too.
    g.translate(height + 2, 0);
    int[] xpoints = { 0, left, 1 + left / 2 };
    int[] ypoints = { (height - quarter) / 2, (height - quarter) / 2, (height + quarter) / 2 };
    g.fillPolygon(xpoints, ypoints, 3);
  }

  private BufferedImage createSymbolImage(String symbolName, int height, Color color) {
    int w = height;
    if (addArrow)
      w = height + height / 16 + height / 2 + 3;
    BufferedImage i = new BufferedImage(w, height, BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g = i.createGraphics();
    drawSymbol(g, symbolName, height, color);
    if (addArrow)
      drawChooserArrow(g, height, color, w - height - 3);
    g.dispose();
    return i;
  }

  private static void drawSymbol(Graphics2D g, String symbolName, int height, Paint paint) {
    int sz = height - height / 8;
    // These two symbols are drawn at 65% size to fit the icon.
    if (symbolName.equals("male") || symbolName.equals("female"))
      sz *= .65;

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    SymbolMaker s = SymbolMaker.makeInstance(symbolName, 5, 0f, 1f);

    Shape origShape = s.makeShape();
    final Shape shp = transformShape(height / 2, height / 2, sz, origShape);
    // Only fillable symbols are filled; all are outlined in black.
    if (s.isFillable()) {
      g.setPaint(paint);
      g.fill(shp);
    }
    drawShape(g, shp);
  }

  /**
   * Get an icon for a given user shape that represents a point, if filled is true, fill with the current color
   *
   * @param shape
   *          The user shape to be painted
   * @param filled
   *          Fill the shape or just outline
   * @return icon suitable for use with a button
   */
  private Icon getIcon(Shape shape, boolean filled) {
    int w = this.iconSize;
		if (addArrow)
      w = iconSize + iconSize / 16 + iconSize / 2 + 3;
			int sz2 =  this.iconSize;
    int sz = sz2 - sz2 / 8;
    BufferedImage img = new BufferedImage(w, sz2, BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Rectangle bounds = shape.getBounds();
		// a shape that already nearly fits is only centered
		int maxDim = Math.max(bounds.width, bounds.height);
		Shape shp = null;
		// A shape whose largest side is within 2 pixels below the target is only centred, which
		// avoids resampling near-fitting shapes; others are scaled so the largest side equals sz.
		if (maxDim <= sz && (maxDim + 2) >= sz)
			shp = translateShape(shape, sz2, sz2);
		else {
			// otherwise it is scaled to fit and then centered
      double sf = ((double) sz) / ((double) maxDim);
			Shape scaledShp = AffineTransform.getScaleInstance(sf, sf).createTransformedShape(shape);
			shp = translateShape(scaledShp, sz2, sz2);
		}
		if (filled) {
			g.setPaint(symbolColor);
			g.fill(shp);
		}
		drawShape(g, shp);
    if (addArrow)
      drawChooserArrow(g, sz2, symbolColor, w - sz2 - 3);
    g.dispose();
		return new ImageIcon(img);
	}

	private static Shape translateShape(Shape shape, int width, int height) {
    Rectangle bounds = shape.getBounds();
		AffineTransform translate = AffineTransform.getTranslateInstance(
				width / 2 - (int) Math.floor(bounds.getCenterX()), height / 2 - (int) Math.floor(bounds.getCenterY()));
		return translate.createTransformedShape(shape);
	}

  private static Shape transformShape(int cx, int cy, int scalef, Shape origShape) {
    final AffineTransform at = AffineTransform.getTranslateInstance(cx, cy);
    final AffineTransform s = AffineTransform.getScaleInstance(scalef, scalef);
    Shape shp = s.createTransformedShape(origShape);
    return at.createTransformedShape(shp);
  }

  private static void drawShape(Graphics2D g, final Shape shp) {
    g.setStroke(new BasicStroke());
    g.setPaint(Color.black);
    g.draw(shp);
  }

}
