/*
 * Fans one stream of graphics-processor calls out to two GraphicsProcessor instances, so that a
 * single rendering pass feeds both. Each drawing, clip, style and grouping call goes to the first
 * processor and then to the second, with the same arguments. Queries that read state, such as the
 * clip, color, font and text layout bounds, are answered by the first processor alone. Capability
 * queries OR the two answers, so the pair asks for something if either one does. The clip, info,
 * visualization and parameter setters also update the inherited base-class state before
 * forwarding.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.List;

/**
 * Duplicates the requests to two
 * underlying graphics processor objects
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TwinProcessors extends GraphicsProcessor {

  /**
   * Primary target: each forwarded call reaches it before the second, and it alone answers the
   * state getters and supplies the width returned from drawACI.
   */
  private final GraphicsProcessor first;
  private final GraphicsProcessor second;

  public TwinProcessors(GraphicsProcessor pFirst, GraphicsProcessor pSecond) {
    // The base class is seeded with the first processor's clip, and with needsInfo true when
    // either target needs item info. A null pFirst throws NullPointerException here. pSecond is
    // only queried when pFirst.needsInfo() is false, because || short-circuits.
    super(pFirst.getCurrentClip(), pFirst.needsInfo() || pSecond.needsInfo());
    first = pFirst;
    second = pSecond;
  }

  /** {@inheritDoc} */


  public Area getCurrentClip() {
    // Reads the first processor's clip rather than the copy kept by super.setClip, so the second
    // processor's clip never shows through this getter.
    return first.getCurrentClip();
  }

  /** {@inheritDoc} */


  public Color getColor() {
    // The color comes only from the first processor; the second may hold a different color and is
    // not consulted.
    return first.getColor();
  }

  /** {@inheritDoc} */


  public Font getFont() {
    return first.getFont();
  }

  /** {@inheritDoc} */


  public void setFont(Font pFont) {
    first.setFont(pFont);
    second.setFont(pFont);
  }

  /** {@inheritDoc} */


  public Rectangle2D getTextLayoutBounds() {
    return first.getTextLayoutBounds();
  }

  /** {@inheritDoc} */


  public void setTextLayoutBounds(Rectangle2D pTextLayoutBounds) {
    first.setTextLayoutBounds(pTextLayoutBounds);
    second.setTextLayoutBounds(pTextLayoutBounds);
  }
  
  /** {@inheritDoc} */


  public void setBackGroundColor(Color pBackGroundColor) {
    first.setBackGroundColor(pBackGroundColor);
    second.setBackGroundColor(pBackGroundColor);
  }

  /** {@inheritDoc} */


  public void setClip(Area pClip) {
    // The base class keeps its own copy of the clip as well, so inherited code that reads it stays
    // in step with the two targets.
    super.setClip(pClip);
    first.setClip(pClip);
    second.setClip(pClip);
  }
  
  /** {@inheritDoc} */


  public void setInfo(ItemInfo pInfo) {
    // The info is recorded in the base class too, before both targets get it.
    super.setInfo(pInfo);
    first.setInfo(pInfo);
    second.setInfo(pInfo);
  }
  
  /** {@inheritDoc} */


  public void setPaint(Paint pPaint) {
    first.setPaint(pPaint);
    second.setPaint(pPaint);
  }

  /** {@inheritDoc} */


  public void setPopupStyle(Style pPopupStyle) {
    first.setPopupStyle(pPopupStyle);
    second.setPopupStyle(pPopupStyle);
  }

  /** {@inheritDoc} */


  public void setSpecification(VisualizationSpecification pSpec) {
    // Both processors receive the specification.
    first.setSpecification(pSpec);
    second.setSpecification(pSpec);
  }

  /** {@inheritDoc} */


  public void setStroke(BasicStroke pStroke) {
    first.setStroke(pStroke);
    second.setStroke(pStroke);
  }

  /** {@inheritDoc} */


  public void setVisualization(Visualization pVis) {
    super.setVisualization(pVis);
    first.setVisualization(pVis);
    second.setVisualization(pVis);
  }

  /** {@inheritDoc} */


  public void setZ(float pZ) {
    first.setZ(pZ);
    second.setZ(pZ);
  }

  
  /** {@inheritDoc} */


  public String toString() {
    // Joins both descriptions with an ampersand; for example, descriptions "A" and "B" give "A&B".
    return first.toString() + "&" + second.toString(); 
  }
  
  /** {@inheritDoc} */


  public void setParameter(String pKey, String pValue) {

    // The base class records the parameter before either target sees it.
    super.setParameter(pKey, pValue);

    first.setParameter(pKey, pValue);
    second.setParameter(pKey, pValue);
    
  }

  /** {@inheritDoc} */


  public void fill(Shape pShape) {
    first.fill(pShape);
    second.fill(pShape);
  }

  /** {@inheritDoc} */


  public void setParameter(String pKey, Object pValue) {
    
    super.setParameter(pKey, pValue);
    
    first.setParameter(pKey, pValue);
    second.setParameter(pKey, pValue);
  }

  /** {@inheritDoc} */


  public void drawString(String pStr, float pX, float pY) {
    first.drawString(pStr, pX, pY);
    second.drawString(pStr, pX, pY);
  }

  /** {@inheritDoc} */


  public void drawString(AttributedCharacterIterator pACI, float pX, float pY) {
    first.drawString(pACI, pX, pY);
    second.drawString(pACI, pX, pY);
  }

  /** {@inheritDoc} */


  public void rotate(double pAngle, float pX, float pY) {
    first.rotate(pAngle, pX, pY);
    second.rotate(pAngle, pX, pY);
  }

  /** {@inheritDoc} */


  public boolean needsInvisibles() {
    // True if either target needs invisible items; the second is not asked once the first answers
    // true.
    return first.needsInvisibles() || second.needsInvisibles();
  }

  /** {@inheritDoc} */


  public void draw(Shape pShape) {
    first.draw(pShape);
    second.draw(pShape);
  }

  /** {@inheritDoc} */


  public void addReference(String pID) {
    first.addReference(pID);
    second.addReference(pID);
  }

  /** {@inheritDoc} */


  public void clearClip() {
    first.clearClip();
    second.clearClip();
  }

  /** {@inheritDoc} */


  public void clip(Shape pClip) {
    first.clip(pClip);
    second.clip(pClip);
  }

  /** {@inheritDoc} */


  public void draw(Shape3D pShape) {
    first.draw(pShape);
    second.draw(pShape);
  }

  /** {@inheritDoc} */


  public double drawACI(AttributedCharacterIterator pACI, float pX, float pY, boolean pForceText) {
    // Only the first processor's returned width is kept. The second draws the same text, but its
    // result is dropped, so callers measure layout by the first target.
    double w = first.drawACI(pACI, pX, pY, pForceText);
    second.drawACI(pACI, pX, pY, pForceText);
    return w;
  }

  /** {@inheritDoc} */


  public void drawBackgroundImage(Shape pS) {
    first.drawBackgroundImage(pS);
    second.drawBackgroundImage(pS);
  }

  /** {@inheritDoc} */


  public void drawInternal(DrawableText pText) {
    first.drawInternal(pText);
    second.drawInternal(pText);
  }

  /** {@inheritDoc} */


  public void drawInternal(SourcedImage pImage, Rectangle2D pR) {
    first.drawInternal(pImage, pR);
    second.drawInternal(pImage, pR);
  }

  /** {@inheritDoc} */


  public void fill(Shape3D pShape) {
    first.fill(pShape);
    second.fill(pShape);
  }

  /** {@inheritDoc} */


  public void finish() {
    // Finishing follows the same order as everything else: first target, then second.
    first.finish();
    second.finish();
  }

  /** {@inheritDoc} */


  public void finishGroup() {
    first.finishGroup();
    second.finishGroup();
  }

  /** {@inheritDoc} */


  public boolean handlesShadows() {
    return first.handlesShadows() || second.handlesShadows();
  }

  /** {@inheritDoc} */


  public boolean isInterested(Graphic pGraphic, List pLines) {
    // Because || short-circuits, second.isInterested is not called when the first returns true; a
    // graphic goes to the pair if either target wants it.
    return first.isInterested(pGraphic, pLines) || second.isInterested(pGraphic, pLines);
  }

  /** {@inheritDoc} */


  public boolean needsInfo() {
    return first.needsInfo() || second.needsInfo();
  }

  /** {@inheritDoc} */


  public void popClip() {
    // Each pop and push is forwarded to both targets, so their clip stacks grow and shrink
    // together as long as calls go through this object.
    first.popClip();
    second.popClip();
  }

  /** {@inheritDoc} */


  public void pushClip() {
    first.pushClip();
    second.pushClip();
  }
  
  /** {@inheritDoc} */


  public void scaleClip(double pSX, double pSY) {
    first.scaleClip(pSX, pSY);
    second.scaleClip(pSX, pSY);
  }

  /** {@inheritDoc} */


  public void setImage(SourcedImage pImage, ImageStrategyType pType) {
    first.setImage(pImage, pType);
    second.setImage(pImage, pType);
  }

  /** {@inheritDoc} */


  public void setPattern(int pPattern, Paint pColor) {
    first.setPattern(pPattern, pColor);
    second.setPattern(pPattern, pColor);
  }

  /** {@inheritDoc} */


  public void start(Dimension2D pSize) {
    first.start(pSize);
    second.start(pSize);
  }

  /** {@inheritDoc} */


  public void startGroup(Rectangle2D pBounds, String pType, String pName) {
    first.startGroup(pBounds, pType, pName);
    second.startGroup(pBounds, pType, pName);
  }

  /** {@inheritDoc} */


  public void translateClip(double pTX, double pTY) {
    first.translateClip(pTX, pTY);
    second.translateClip(pTX, pTY);
  }

}
