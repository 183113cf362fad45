package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.vis.specification.AbstractSpecification;

/**
 * Holds the chart size in user units, plus the width:height ratio captured at load time.
 */
public class ChartSizePaletteModel extends PaletteModel {
  private Float mHeightValue;
  private Float mWidthValue;
  /**
   * The unit type is always 3 in this class, the unit that convertToUserValue is given for the
   * incoming pixel sizes.
   */
  private short mUnitType = 3;
  private float mAspectRatio;


  /**
   * We do not need anything as of yet.
   */
  void initialize(){
    //NoOp
  }

  /**
   * ChartSizePalette is special. The fillAttributeHolder
   * method does not make any sense, so it is NoOp.
   */
  void fillAttributeHolder(ISelectedItem item, AbstractSpecification spec){
    //NoOp
  }

  /**
   * This no-argument form does nothing. Data comes in through loadData(int, int).
   */
  void loadData(){
    //Dont use this method
  }

  /**
   * The sizes are passed in px.
   * Be sure to convert the model to the desired units.
   */
  protected void loadData(int nWidth, int nHeight) {
    //Set unit type:
    int nUnitType = DrawUtil.getUserUnitType();

    //Set Sizes:
    mHeightValue = new Float( DrawUtil.convertToUserValue(nHeight, 3, nUnitType));
    // The pixel sizes are converted from unit 3 to the user's current unit type.
    mWidthValue=new Float(DrawUtil.convertToUserValue( nWidth, 3, nUnitType));

    mUnitType = 3;

    //Set Aspect Ratio:
    mAspectRatio = mWidthValue.floatValue() / mHeightValue.floatValue();
  }

  /**
   * Set value of the height field.
   * @param value the new height value
   */
  public void setHeightValue(Float value) {
    mHeightValue = value;
  }

  /**
   * Set value of the width field
   * @param value the new width value
   */
  public void setWidthValue(Float value) {
    mWidthValue = value;
  }

  /**
   * Get the value of the height field
   * @return the height value -- not the pixel height
   */
  public Float getHeightValue() {
    return mHeightValue;
  }

  /**
   * Get the value of the width field
   * @return the width value -- not the pixel value
   */
  public Float getWidthValue() {
    return mWidthValue;
  }

  public short getUnitType() {
    return mUnitType;
  }

  /**
   * Return the aspect ratio (W:H) of the image.
   * @return the aspect ratio
   */
  public float getAspectRatio() {
    return mAspectRatio;
  }

  /**
   * The width in pixels
   * @return width in pixels
   */
  public float getPxWidth() {
    // The conversion uses the unit type current at call time, so the user unit must not change
    // between load and apply.
    return DrawUtil.convertToPx(mWidthValue.floatValue(), DrawUtil.getUserUnitType());
  }

  /**
   * The height in pixels
   * @return height in pixels
   */
  public float getPxHeight() {
    return DrawUtil.convertToPx(mHeightValue.floatValue(), DrawUtil.getUserUnitType());
  }
}
