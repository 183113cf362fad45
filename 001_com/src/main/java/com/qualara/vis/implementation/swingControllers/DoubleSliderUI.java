/*
 * Draws and drives a horizontal JSlider that shows a range: the model value is the low end, and
 * value plus extent is the high end. The thumb rectangle is stretched to cover both ends.
 * paintThumb narrows it to each end in turn so the base painter draws two thumbs, each with a
 * boxed label from DoubleSlider, and those label texts become the tooltip. Which end has keyboard
 * focus is kept in two flags shared by the key actions, scrollByUnit, the painter and the mouse
 * listener. Geometry is recomputed before every paint, on resize and after each drag.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicSliderUI;

/*
 /* JSlider look and feel
 /*/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DoubleSliderUI extends BasicSliderUI {

  /**
   * Width and height in pixels of each drawn thumb; the range thumb is this much wider than the
   * pixel distance between the two ends.
   */
  private static final int SIZE = 13;
  /**
   * Focus state cycled by moveFocus. With noThumbFocused true the arrow keys move the whole range;
   * otherwise higherThumbFocused picks which end they move.
   */
  boolean higherThumbFocused = false;
  boolean noThumbFocused = true;
  /**
   * Has the same size as thumbRect but is centered on the high end's x position; only the focus
   * outline reads it, cutting it back to SIZE wide.
   */
  private Rectangle higherThumbRect;

  public DoubleSliderUI(JSlider t) {
    super(t);
  }

  public void installUI(JComponent c) {
    // Created before super.installUI because that call computes the geometry, and
    // calculateThumbSize writes to this rect.
    higherThumbRect = new Rectangle();
    super.installUI(c);
  }

  protected void installDefaults(JSlider slider) {
    super.installDefaults(slider);

    // Ticks, labels and track are always on, and the orientation is forced horizontal, which the
    // x-only position math in getThumbSize and the tick painter relies on.
    slider.setPaintLabels(true);
    slider.setPaintTrack(true);
    slider.setPaintTicks(true);
    slider.setOrientation(SwingConstants.HORIZONTAL);
    // Labels use the default JLabel font at 10 points.
    slider.setFont(new JLabel().getFont().deriveFont(10f));
    slider.setOpaque(true);
  }

  protected void installListeners(final JSlider slider) {

    // Assigned before super.installListeners so the base class registers this range-aware listener
    // for mouse and motion events instead of creating its own.
    trackListener = new DoubleSliderTrackListener();
    super.installListeners(slider);

    // Only under a look and feel whose name contains this text are the plain arrow keys rebound to
    // scrollByUnit, so they respect which end has focus.
    if (UIManager.getLookAndFeel().getName().contains("CobaltLookAndFeel")) {
      slider.getActionMap().put("leftarrow", new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
          scrollByUnit(-1);
        }
      });
      slider.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
              KeyEvent.VK_LEFT, 0), "leftarrow");
      slider.getActionMap().put("rightarrow", new AbstractAction() {
        public void actionPerformed(ActionEvent evt) {
          scrollByUnit(1);
        }
      });
      slider.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
              KeyEvent.VK_RIGHT, 0), "rightarrow");
    }

    //shift+left/right moves the focus between the high and low values
    slider.getActionMap().put("left", new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        moveFocus(false);
        slider.repaint();
      }
    });
    // Shift+Left cycles none, high, low, none, and Shift+Right cycles the other way (see
    // moveFocus); the repaint moves the dashed focus outline.
    slider.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK), "left");
    slider.getActionMap().put("right", new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        moveFocus(true);
        slider.repaint();
      }
    });
    slider.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK), "right");

    //Add ComponentListener to the slider so when the slider is resized the geometry of the slider is
    //recalculated and the slider repainted
    slider.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        calculateGeometry();
        slider.repaint();
      }
    });


  }

  @Override
  public void paintTicks(Graphics g) {
    // Paints only horizontal ticks, stepping up from the minimum by each spacing: min 0, max 100
    // and major spacing 25 give major ticks at 0, 25, 50, 75 and 100. A spacing of zero or less
    // skips that tick kind.
    Rectangle tickBounds = tickRect;

    if (slider.isEnabled()) {
      g.setColor(Color.black);
    } else {
      g.setColor(slider.getBackground().darker());
    }

    // Tick painters draw relative to the top of tickRect, so the origin is shifted down to it here
    // and shifted back at the end.
    g.translate(0, tickBounds.y);

    int value = slider.getMinimum();
    if (slider.getMinorTickSpacing() > 0) {
      while (value <= slider.getMaximum()) {
        int xPos = xPositionForValue(value);
        paintMinorTickForHorizSlider(g, tickBounds, xPos);
        value += slider.getMinorTickSpacing();
      }
    }

    if (slider.getMajorTickSpacing() > 0) {
      for (value = slider.getMinimum(); value <= slider.getMaximum();
              value += slider.getMajorTickSpacing()) {
        int xPos = xPositionForValue(value);
        paintMajorTickForHorizSlider(g, tickBounds, xPos);
      }
    }

    g.translate(0, -tickBounds.y); //undo the transform
  }

  protected void calculateTrackBuffer() {
    Component highLabel = getHighestValueLabel();
    Component lowLabel = getLowestValueLabel();
    if (lowLabel != null && highLabel != null) {
      // Half of the wider end label, so an end label centered on a track end stays inside the
      // slider; labels 40 and 30 pixels wide give 20.
      trackBuffer = Math.max(highLabel.getBounds().width, lowLabel.getBounds().width) / 2;
    }
    // Never less than SIZE, so a whole thumb fits at each track end; with no labels the buffer
    // keeps its previous value, raised to at least 13.
    trackBuffer = Math.max(trackBuffer, SIZE);
  }

  protected void calculateThumbSize() {
    super.calculateThumbSize();
    // The base call sizes thumbRect from getThumbSize, so higherThumbRect also gets the full span
    // size; calculateThumbLocation and the focus outline both allow for that.
    higherThumbRect.setSize(thumbRect.width, thumbRect.height);
  }

  protected void calculateThumbLocation() {
    super.calculateThumbLocation();
    // The span's left edge sits half a thumb before the low value, so its left SIZE-wide part is
    // centered there; a low end at x 100 gives x 94.
    thumbRect.x = xPositionForValue(slider.getValue()) - SIZE / 2;
    thumbRect.y = trackRect.y;

    if (slider.getOrientation() == JSlider.HORIZONTAL) {
      // Centered on the high value using its full span width: with the high end at x 150 and width
      // 63, x is 119, and the focus outline later recenters a 13-pixel box at 144.
      int upperPos = xPositionForValue(slider.getValue() + slider.getExtent());
      higherThumbRect.x = upperPos - higherThumbRect.width / 2;
      higherThumbRect.y = trackRect.y;
    } else {
      int upperPos = yPositionForValue(slider.getValue() + slider.getExtent());
      higherThumbRect.x = trackRect.x;
      higherThumbRect.y = upperPos - higherThumbRect.height / 2;
    }
  }

  protected Dimension getThumbSize() {
    final int lowerPos = xPositionForValue(slider.getValue());
    final int upperPos = xPositionForValue(slider.getValue() + slider.getExtent());

    // The span from the low to the high position plus one thumb width, so both end thumbs fit
    // inside. Positions 100 and 150 give 63 by 13; with zero extent the result is a single thumb.
    return new Dimension(upperPos - lowerPos + SIZE, SIZE);
  }

  @Override
  public void paintTrack(Graphics g) {
    super.paintTrack(g);
    if (slider.isEnabled()) {
      // A semi-transparent blue bar drawn over the base track, two pixels high at the track's
      // vertical middle, across the whole thumb span to mark the selected range.
      g.setColor(new Color(0, 0, 255, 180));
    } else {
      g.setColor(slider.getBackground().darker());
    }
    int high = trackRect.y + trackRect.height / 2;
    g.fillRect(thumbRect.x, high, thumbRect.width, 2);
  }

  public void paint(Graphics g, JComponent c) {
    //recalculate the geometry before every paint so the layout follows the current size
    calculateGeometry();
    super.paint(g, c);
  }

  public void paintThumb(Graphics g) {
    // malRect holds the full span. thumbRect is swapped for a SIZE-wide rect at each end because
    // the base paintThumb and doPaintThumb both draw at thumbRect.
    final Rectangle malRect = thumbRect;
    String toolTipGeneric = null;
    String toolTipForUpperValue = null;

    //the upper value
    int extent = slider.getExtent();
    // The high thumb is drawn only for a non-empty range, and before the low one; with zero extent
    // only one thumb and one label appear.
    if (extent > 0) {
      thumbRect = new Rectangle(malRect.x + malRect.width - SIZE, malRect.y, SIZE, malRect.height);
      // This is the right SIZE pixels of the span, which calculateThumbLocation centers on value
      // plus extent.
      toolTipForUpperValue = doPaintThumb((Graphics2D) g, slider.getValue() + extent, true);
    }
    //the lower value
    thumbRect = new Rectangle(malRect.x, malRect.y, SIZE, malRect.height);
    // The low thumb is the left SIZE pixels of the span; it is painted last so it lies on top
    // where the two thumbs overlap.
    toolTipGeneric = doPaintThumb((Graphics2D) g, slider.getValue(), false);

    //reset the thumbRect to what it was on entry
    thumbRect = malRect;


      //now, which tooltip to show?
      setToolTipAndAccessibleDescription(toolTipGeneric, toolTipForUpperValue);

  }

  @Override
  public void scrollByUnit(int direction) {
    // Locks on the slider while value and extent are read and written, so the two-step updates
    // below do not interleave with other code that locks on it.
    synchronized(slider) {
      // Steps by exactly one unit, whatever the size of direction.
      int m = direction > 0 ? 1:-1;

      if (noThumbFocused) {
        // With no end focused the base behaviour applies: the value moves while the extent is left
        // alone, shifting the whole range.
        super.scrollByUnit(direction);
      }
      else {
        if (higherThumbFocused) {
          int extent = slider.getExtent();
          // With the high end focused only the extent changes, so the low end stays put.
          slider.setExtent(extent + m);
        } else {
          int value = slider.getValue();
          // With the low end focused, value and extent move in opposite directions so the high end
          // stays fixed. If the high end is already at the maximum and the step goes right, the
          // extent shrinks first, because raising the value first would push value plus extent
          // past the maximum. For example, value 40, extent 60, max 100 gives extent 59, then
          // value 41.
          if (slider.getExtent() + value == slider.getMaximum() && direction == 1) {
            slider.setExtent(slider.getExtent() - m);
            slider.setValue(value + m);
          } else {
            // In every other case the value moves first; when moving left, widening the extent
            // first could overshoot the maximum while the high end sits there.
            slider.setValue(value + m);
            slider.setExtent(slider.getExtent() - m);
          }
        }
      }
    }
  }

  /**
   * Sets the tooltip text here, and also sets an accessible description.
   * We might need to create a multiline version of the tooltip if our sliders aren't as wide as our tooltip text.
   * This is done using HTML markup in the tooltip.
   *
   * @param toolTipGeneric the tooltip text for the lower value
   * @param toolTipForUpperValue the tooltip for the upper thumb value (may be null)
   */
  private void setToolTipAndAccessibleDescription(String toolTipGeneric, String toolTipForUpperValue) {
    StringBuilder toolTipText = new StringBuilder(toolTipGeneric);
    if (toolTipForUpperValue != null) {
      toolTipText.append(" - ").append(toolTipForUpperValue);
    }
    // An empty text leaves both the accessible description and the previous tooltip unchanged.
    if (toolTipText.toString().length() > 0) {
      slider.getAccessibleContext().setAccessibleDescription(toolTipText.toString());

      Font toolTipFont = UIManager.getFont("ToolTip.font");
      // Identity transform, no antialiasing and no fractional metrics; the wrapping helpers
      // measure with this same context.
      FontRenderContext context = new FontRenderContext(null, false, false);
      Rectangle2D rect2d = toolTipFont.getStringBounds(toolTipText.toString(), context);
      int preferredWidth = slider.getSize().width;
      // A 300-pixel-wide slider with 340 pixels of text gets the HTML form, while 280 pixels of
      // text stays on a single line.
      if (preferredWidth < rect2d.getWidth()) {
        toolTipText = makeMultiLineTooltip(toolTipFont, preferredWidth, toolTipGeneric, toolTipForUpperValue, context);
        ((DoubleSlider)slider).updateLabelUIs();
      }

      slider.setToolTipText(toolTipText.toString());
    }
  }

  private StringBuilder makeMultiLineTooltip(Font toolTipFont, int preferredWidth, String toolTipGeneric,
                                             String toolTipForUpperValue, FontRenderContext context) {
    StringBuilder ttbuf = new StringBuilder("<html>");
    // Each part stays on one line if it is narrower than the slider, or else is word-wrapped; the
    // high part gets a leading "- " before it is measured. A wrapped part ends in <br> but an
    // unwrapped low part does not, so an unwrapped high part follows straight after it.
    double labelWidth = toolTipFont.getStringBounds(toolTipGeneric, context).getWidth();
    if (labelWidth < preferredWidth) {
      ttbuf.append(toolTipGeneric);
    } else {
      appendHtmlLinesForString(ttbuf, toolTipGeneric, preferredWidth, toolTipFont, context);
    }
    if (toolTipForUpperValue != null) {
      toolTipForUpperValue = "- " + toolTipForUpperValue;
      labelWidth = toolTipFont.getStringBounds(toolTipForUpperValue, context).getWidth();
      if (labelWidth < preferredWidth) {
        ttbuf.append(toolTipForUpperValue);
      } else {
        appendHtmlLinesForString(ttbuf, toolTipForUpperValue, preferredWidth, toolTipFont, context);
      }
    }
    ttbuf.append("</html>");
    return ttbuf;
  }

  private void appendHtmlLinesForString(StringBuilder toolTipText, String toolTipForUpperValue, int preferredWidth,
                                        Font toolTipFont, FontRenderContext context) {
    StringBuilder builder = new StringBuilder();
    // Greedy wrap. Splitting on single whitespace characters turns runs of spaces into empty
    // entries, which the length check skips. builder holds the current line, with a trailing space
    // after each word.
    String[] words = toolTipForUpperValue.split("\\s");
    for (int i = 0; i < words.length; i++) {
      if (words[i].length() >= 1) {
        double nextWordWidth = toolTipFont.getStringBounds(words[i], context).getWidth();
        String before = builder.toString();
        if (nextWordWidth < preferredWidth) {
          // Measures the current line, including its trailing space, plus the new word. At width
          // 200, "alpha beta " (120 px) plus "gamma" (50 px) fits; if the line then measures 180
          // px, a further 40-pixel word flushes it with <br> and starts a new line.
          if (toolTipFont.getStringBounds(before + words[i], context).getWidth() < preferredWidth) {
            builder.append(words[i]).append(" ");
          } else {
            toolTipText.append(before).append("<br>");
            builder = new StringBuilder(words[i]).append(" ");
          }
        } else { //word itself is longer than a line — need to break into segments
          if (before.length() > 0) {
            toolTipText.append(before).append("<br>");
            builder = new StringBuilder();
          }
          int numCharacters = words[i].length();
          //dividing the word's width by the preferred width gives me the number of lines I'll need
          int numRequiredLines = (int)Math.ceil(nextWordWidth/preferredWidth);
          //if I assume that the characters are of about equal width, then dividing the number of characters
          //in the word by the number of required lines gives me the number of characters to have on each line
          int optimumCharactersPerLine = (words[i].length() / numRequiredLines) + 1;
          int startIndex = 0;
          int endIndex = optimumCharactersPerLine;
          // Every chunk, the last included, ends in <br>, and builder is empty afterwards, so the
          // next word starts a fresh line.
          for (int j = 0; j < numRequiredLines; j++) {
            if (endIndex < numCharacters) { //not at the end of the word, so append a <br>
              toolTipText.append(words[i].substring(startIndex, endIndex)).append("<br>");
            } else {//at the end of the word, so just append the rest of the word
              // The min keeps substring in bounds once the chunks run past the end of the word,
              // which can happen because each chunk is one character longer than an even share.
              toolTipText.append(words[i].substring(Math.min(startIndex, numCharacters))).append("<br>");
            }
            //advance to the next segment
            startIndex = endIndex;
            endIndex += optimumCharactersPerLine;
          }
        }
      }
    }
    //append the last, unfinished line
    if (builder.length() > 0) {
      toolTipText.append(builder).append("<br>");
    }
  }

  @Override
  //compensate for the labels interior to the slider's space
  protected void calculateContentRect() {
    super.calculateContentRect();
    // Moves the content top down 20 pixels and shrinks the height by the same amount, so the track
    // and tick rects computed from contentRect start below that band.
    contentRect.y = contentRect.y + 20;
    contentRect.height = contentRect.height - 20;
  }

  /**
   * Paints one thumb at the current thumbRect, then a bordered box with DoubleSlider's text for
   * slider value id, placed around the thumb and kept inside the component, plus a dashed outline
   * when this end has keyboard focus. Returns the text so paintThumb can build the tooltip.
   */
  private String doPaintThumb(Graphics2D g2D, int id, boolean higher) {

    //paint the default thumb first
    super.paintThumb(g2D);

    //defer to the slider for what needs painting
    String toolTipAndLabel = ((DoubleSlider)slider).getLabelFor(id);

    //make the container box to hold the label
    BoxDecoration decoration = new BoxDecoration();
    decoration.setBorderColor(new Color(0, 0, 120));
    decoration.setFillPaint(slider.getBackground());
    decoration.setPadding(new float[]{2, 0, 1, 0});
    decoration.setMargin(new float[]{0, 0, 0, 2});

    TextContext tc = new TextContext(slider.getFont(), slider.getLocale(), decoration, g2D.getFontRenderContext());

    Rectangle thumbToSurround = new Rectangle(thumbRect);
    // The box is as wide as the text plus 10 pixels for border and padding, capped at half the
    // slider width.
    double width = slider.getFont().getStringBounds(toolTipAndLabel, g2D.getFontRenderContext()).getWidth();
    //add some room for the outline and padding
    width += 10;
    int componentWidth = slider.getSize().width;
    int halfComponentWidth = componentWidth/2;

    //if we're wider than half the component space, just set the width to half the component width
    if (width > halfComponentWidth) {
      width = halfComponentWidth;
    }

    //if we are the low
    if (id == 0) {
      // Compares against value zero, not the minimum. The box is the thumb's left edge shifted
      // left by half the box width, clamped at 0 on the left only.
      thumbToSurround.x = (thumbToSurround.x - width/2 < 0) ? 0 : thumbToSurround.x - (int) width/2;

    //if we are the high
    } else if (id == slider.getMaximum()) {
      // For the maximum value the box is clamped only on the right: a thumb at x 280 with an
      // 80-pixel box in a 300-pixel slider gives x 220, so the box ends at 300.
      thumbToSurround.x = (thumbToSurround.x + width/2 > componentWidth) ? componentWidth - (int) width : thumbToSurround.x - (int) width/2;

    //we are somewhere in the middle
    } else {
      // Any other value is clamped on both sides; a thumb at x 10 with an 80-pixel box gives x 0.
      if (thumbToSurround.x - width/2 < 0) {
        thumbToSurround.x = 0;
      } else if (thumbToSurround.x + width/2 > componentWidth) {
        thumbToSurround.x = componentWidth - (int) width;
      } else {
        thumbToSurround.x = thumbToSurround.x - (int) width/2;
      }
    }

    thumbToSurround.width = (int) width;
    PositionedText pt = PositionedText.makeAroundShape(toolTipAndLabel, tc, new Dimension(thumbToSurround.width, thumbToSurround.height), 0, 0D, thumbToSurround);

    Color fg = getFocusColor();
    // The label colour falls back to black when the look and feel supplies no focus colour.
    if (fg == null) {
      fg = Color.BLACK;
    }
    pt.draw(new G2DTextDrawer(g2D), fg);

    //don't forget to paint extra indicators, such as focus
    if (slider.hasFocus()) {
      // This local shadows the field; this.thumbRect below is the narrowed low-end rect set by
      // paintThumb.
      Rectangle thumbRect = null;
      // An outline is drawn only when the slider has focus, an end is focused, and that end is the
      // one being painted. The high end's box is SIZE wide and recentered on the middle of
      // higherThumbRect, which lands on the right end of the span.
      if (higherThumbFocused && !noThumbFocused && higher) {
        thumbRect = (Rectangle)higherThumbRect.clone();
        thumbRect.x = thumbRect.x + (thumbRect.width / 2) - (SIZE / 2);
        thumbRect.width = SIZE;
      } else if (!higherThumbFocused && !noThumbFocused && !higher) {
        thumbRect = (Rectangle)this.thumbRect.clone();
      }
      if (thumbRect != null) {
        g2D.setColor(getFocusColor());
        BasicGraphicsUtils.drawDashedRect(g2D, thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
      }
    }

    return toolTipAndLabel;
  }

  /**
   * Cycles the focus: moving up goes none, low, high, none; moving down goes none, high, low,
   * none.
   */
  private void moveFocus(boolean up) {
    if (noThumbFocused) {
      higherThumbFocused = !up;
      noThumbFocused = false;
    } else if (higherThumbFocused) {
      higherThumbFocused = false;
      noThumbFocused = up;
    } else {
      higherThumbFocused = up;
      noThumbFocused = !up;
    }
  }

  /**
   * mousePressed decides what a drag moves and mouseDragged applies it. draggingWhat is -1 for the
   * low thumb, 1 for the high thumb, 0 for the bar between them, and 2 for a press outside the
   * span, where the base track handling applies.
   */
  private class DoubleSliderTrackListener extends TrackListener {
    private int draggingWhat;
    /**
     * Extent and x at press time; a high-thumb drag is computed from these, so rounding does not
     * build up over many drag events.
     */
    private int originalExtent;
    private int originalDown;

    public void mouseDragged(MouseEvent e) {
      if (!slider.isEnabled()) {
        return;
      }

      // The pointer position is stored in the base listener's fields before the case-2 return, so
      // a press outside the span never moves a thumb here.
      currentMouseX = e.getX();
      currentMouseY = e.getY();
      if (draggingWhat == 2) {
        return;
      }

      // Marks a drag in progress. The base mouseReleased, which is not overridden, clears it, and
      // ManipulationAnimationPanel waits for that before notifying.
      slider.setValueIsAdjusting(true);
      // Half a thumb (SIZE / 2 truncates 13 to 6). xPosition is the thumb's left edge, clamped so
      // that its center, xPosition + or, stays on the track: with track x 20 and width 200,
      // xPosition lies in 14 to 213 and the center in 20 to 219.
      final int or = 6;
      final int e_x = e.getX();
      int eventX = e_x - offset;
      final int tr_x = trackRect.x;
      final int width = trackRect.width;
      final int tr_maxX = tr_x + width - 1;

      // tmpMax is the lower clamp bound and tmpMin the upper one.
      int tmpMax = tr_x - or;
      
      int tmpMin = tr_maxX - or;
      
      int xPosition = Math.min(Math.max(eventX, tmpMax), tmpMin);

      int currValue = slider.getValue();

      if (draggingWhat == -1) {
        setThumbLocation(xPosition, thumbRect.y);
        int proposedValue = valueForXPosition(xPosition + or);
        // Moving the low end keeps the high end fixed, because the extent changes by the opposite
        // amount. Rising, the extent shrinks before the value rises; falling, the value drops
        // before the extent grows, so value plus extent never passes the old high end in between.
        // Value 10, extent 20, dragged to 15: extent 15, value 15, high end still 30.
        if (proposedValue > currValue) {
          slider.setExtent(slider.getExtent() - proposedValue + currValue);
          slider.setValue(proposedValue);
        } else if (proposedValue < currValue) {
          slider.setValue(proposedValue);
          slider.setExtent(slider.getExtent() - proposedValue + currValue);
        }
        higherThumbFocused = false;
      } else if (draggingWhat == 1) {
        final int eventTmp = e_x - originalDown;
        // The value change is proportional to how far the pointer has moved since the press, not
        // to where it is now.
        int delta = getDelta(eventTmp);
        slider.setExtent(originalExtent + delta);
        higherThumbFocused = true;
      } else {
        // Bar drag: only the value changes, so the whole range shifts with its extent unchanged;
        // offset comes from the base mousePressed.
        setThumbLocation(xPosition, thumbRect.y);
        currValue = valueForXPosition(xPosition + or);
        slider.setValue(currValue);
      }

      //do a more thorough repaint (necessary for when a long tooltip suddenly snaps to the next line, etc.)
      calculateGeometry();
      slider.repaint();

    }

    public int getDelta(int xPosDiff) {

      final int minimum = slider.getMinimum();
      final int maximum = slider.getMaximum();

      double xPer = (double) maximum - minimum;

      int width = trackRect.width;

      // Converts pixels to value units, truncated toward zero: a 0 to 100 range on a 200-pixel
      // track turns 31 pixels into 15.
      return (int) ((xPer / width) * xPosDiff);
    }

    public void mousePressed(MouseEvent e) {
      // Only presses inside the span rect count as thumb presses. Within it, the left and right
      // SIZE-wide ends pick a thumb and the rest is the bar.
      if (thumbRect.contains(e.getX(), e.getY())) {
        if (!slider.isEnabled()) {
          return;
        }
        currentMouseX = e.getX();
        currentMouseY = e.getY();

        if (slider.isRequestFocusEnabled()) {
          slider.requestFocus();
        }

        Rectangle leftThumb = new Rectangle(thumbRect.x, thumbRect.y, SIZE, thumbRect.height);
        Rectangle rightThumb = new Rectangle(thumbRect.x + thumbRect.width - SIZE, thumbRect.y, SIZE,
                thumbRect.height);


        if (leftThumb.contains(currentMouseX, currentMouseY)) {
          // offset is the pointer's distance from the span's left edge, so the low thumb keeps its
          // grip point while dragged.
          offset = currentMouseX - thumbRect.x;
          draggingWhat = -1;
          // Pressing a thumb also gives keyboard focus to that end, as moveFocus would.
          higherThumbFocused = false;
          noThumbFocused = false;
        } else if (rightThumb.contains(currentMouseX, currentMouseY)) {
          offset = currentMouseX - thumbRect.x;
          originalExtent = slider.getExtent();
          originalDown = e.getX();
          draggingWhat = 1;
          higherThumbFocused = true;
          noThumbFocused = false;
        } else {
          draggingWhat = 0;
          super.mousePressed(e);
        }
      } else {
        // Outside the span the base handling applies, such as scrolling toward a track click;
        // mouseDragged then ignores the drag.
        draggingWhat = 2;
        super.mousePressed(e);
      }
    }


    private DoubleSliderTrackListener() {
      super();
    }
  }
}
