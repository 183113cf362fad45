/*
 * Builds line guide specifications from the GUIDE statements whose function is form.line and adds
 * them to a graph specification. Construction does the whole job: the constructor stores the pool,
 * calls getLineGuide and adds each returned guide to the passed GraphSpecification. For each
 * form.line call, position, label and style are read from named parameters of that call. Style
 * values are system constants turned into numbers, lengths, colors or dash arrays by
 * SystemConstantValueConverter. Coordinates come from the pool's lookup for the call's Scales
 * parameter.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.aesthetic.SystemConstantValueConverter;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.NumberPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GUIDE form.line statements are turned into line guides
 */
public final class LineGuideBuilder {
  /**
   * Shared library used to resolve the GUIDE statement label and the parameter types looked up in
   * each form.line call.
   */
  private static final Library lib = GplLibrary.getInstance();

  /**
   * Supplies the GPL statements read by getLineGuide and the coordinates lookup used by
   * buildPosition.
   */
  private final Pool pool;

  /**
   * The constructor does all the work needed for this class
   */
  LineGuideBuilder(Pool ptp, GraphSpecification gpS)
      throws InvalidSystemConstantException, UnrecognizedIdentifierException {

    // This must be assigned before getLineGuide runs, because that method reads pool.graphSpec.
    pool = ptp;

    //get new line guide
    List<LineGuideSpecification> lgs = getLineGuide();
    // Guides are added in the order of their GUIDE statements.
    for (int i = 0; i < lgs.size(); i++)
      gpS.addGuide(lgs.get(i));
  }

  /**
   * Method get line guide
   * @return list of LineGuideSpecification
   */
  public List<LineGuideSpecification> getLineGuide()
          throws InvalidSystemConstantException, UnrecognizedIdentifierException {
    List<LineGuideSpecification> listPg = new ArrayList<>();
    // Every GUIDE statement is returned here; only the form.line ones are kept below.
    List psFront = Specifications.getStatements(pool.graphSpec, lib.getStatementLabel("GUIDE"));

    // With no GUIDE statements the empty list is returned, so the constructor adds nothing.
    if (psFront == null || psFront.size() < 1) {
      return listPg;
    }

    for (int i = 0, len = psFront.size(); i < len; i++) {
      FunctionCall funcCall = ((ProgramStatement) psFront.get(i)).getFunctionCall();
      // Any other GUIDE function is skipped; the match is by exact function name.
      if (funcCall.getFunction().getName().equals("form.line")) {
        LineGuideSpecification lgs = new LineGuideSpecification();
        buildPosition(funcCall, lgs); //position
        buildLabel(funcCall, lgs); //label
        buildStyle(funcCall, lgs); //style
        // Every line guide built here has expandToFit set to false.
        lgs.setExpandToFit(Boolean.FALSE);
        listPg.add(lgs);
      }
    }
    return listPg;
  }

  /**
   * Build StyleSpecification from "color", "size", ... arguments
   */
  private void buildStyle(FunctionCall funcCall, LineGuideSpecification lgs)
          throws InvalidSystemConstantException, UnrecognizedIdentifierException {
    StyleSpecification ss;
    // Each build step sets its property only when its named parameter is present, so any property
    // not given keeps the StyleSpecification default.
    ss = new StyleSpecification();
    buildColor(funcCall, ss); //color
    buildSize(funcCall, ss); //size
    buildHue(funcCall, ss); //hue
    buildSaturation(funcCall, ss); //saturation
    buildBrightness(funcCall, ss); //brightness
    buildTransparency(funcCall, ss); //transparency
    buildShape(funcCall, ss); //shape
    lgs.setMainStyle(ss);
  }

  private void buildShape(FunctionCall funcCall, StyleSpecification styleSpec)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //shape
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("ShapeLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      styleSpec.setStrokeDashing(SystemConstantValueConverter
              .makeDashArray(systemConst));
      // When dashing is set, the stroke cap is also set to butt.
      styleSpec.setStrokeCap(StrokeCapType.BUTT);
    }
  }

  private void buildTransparency(FunctionCall funcCall, StyleSpecification ss)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //transparency
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("TransparencyLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      // Opacity is the complement of the transparency value: if the converter returns 0.25,
      // opacity becomes 0.75.
      ss.setOpacity(new Float(1.d - SystemConstantValueConverter.makePercentageDouble(systemConst)));
    }
  }

  private void buildBrightness(FunctionCall funcCall, StyleSpecification ss)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //brightness
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("BrightnessLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      // Brightness takes the converted value directly, without the complement used for
      // transparency.
      ss.setBrightness(new Float(SystemConstantValueConverter.makePercentageDouble(systemConst)));
    }
  }

  private void buildSaturation(FunctionCall funcCall, StyleSpecification ss)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //saturation
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("SaturationLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      ss.setSaturation(new Float(SystemConstantValueConverter.makePercentageDouble(systemConst)));
    }
  }

  private void buildHue(FunctionCall funcCall, StyleSpecification ss)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //hue
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("HueLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      ss.setHue(new Float(SystemConstantValueConverter.makePercentageDouble(systemConst)));
    }
  }

  private void buildSize(FunctionCall funcCall, StyleSpecification ss)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //size
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("SizeLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      ss.setSize(SystemConstantValueConverter
              .makeLength(systemConst));
    }
  }

  private void buildColor(FunctionCall funcCall, StyleSpecification ss)
          throws UndefinedException, InvalidSystemConstantException,
          UnrecognizedIdentifierException { //color
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("ColorLiteral"));
    if (dotCall != null) {
      SystemConstant systemConst = (SystemConstant) dotCall.getPrimitiveArgument(0);
      ss.setColor(SystemConstantValueConverter.
              makeColor(systemConst), true);

    }
  }

  private void buildLabel(FunctionCall funcCall, LineGuideSpecification lgs) {
    //label
    FunctionCall dotCall = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("LabelLiteral"));
    // The label parameter is optional; without it the guide has no label.
    if (dotCall == null) // No label
    {
      return;
    }

    PrimitiveArgument plc = (PrimitiveArgument) dotCall.getArgument();
    List/*<Primitive>*/ lstPm = plc.getPrimitives();
    Iterator ite = lstPm.iterator();
    // Each primitive is added with a space in front of it, so the label starts with a space:
    // primitives Mean and 5 give " Mean 5". With no primitives, an empty string is still added.
    String aStr = "";
    while (ite.hasNext()) {
      Primitive pm = (Primitive) ite.next();
      aStr += " " + pm;
    }
    lgs.addLabel(aStr);
  }

  private void buildPosition(FunctionCall funcCall, LineGuideSpecification lgs)
          throws UndefinedException,
          UnrecognizedIdentifierException {
    //position
    FunctionCall fc = ((NamedArgument) funcCall.getArgument()).
            getParameter(lib.getType("PositionConstant"));
    PrimitiveArgument pa = (PrimitiveArgument) fc.getArgument();
    List/*<Primitive>*/ pmList = pa.getPrimitives();
    // The number of position values picks the axes that are set.
    switch (pmList.size()) {
      case 1:
        // A single value sets only x, as an untyped DataValue from toString, so a number here is
        // not typed as DOUBLE as getDataValue would type it.
        lgs.setX(new DataValue(((Primitive) pmList.get(0)).toString()));
        break;

      case 2:
        // With two values, a wildcard marks an axis that is left unset: (*, 10) sets only y to 10,
        // (3, *) sets only x to 3, and (3, 10) sets both.
        if (isWildCards((Primitive) pmList.get(0))) {
          //y
          lgs.setY(getDataValue((Primitive) pmList.get(1)));
        } else if (isWildCards((Primitive) pmList.get(1))) {
          lgs.setX(getDataValue((Primitive) pmList.get(0)));
        } else {
          lgs.setX(getDataValue((Primitive) pmList.get(0)));
          lgs.setY(getDataValue((Primitive) pmList.get(1)));
        }
        break;

      case 3:
        // With three values, index 0, 1 and 2 go to z, x and y through setPosition, and wildcard
        // entries are skipped.
        for (int i = 0; i < 3; i++) {
          if (!isWildCards((Primitive) pmList.get(i))) {
            setPosition(lgs, i, (Primitive) pmList.get(i));
          }
        }
        break;

      // With no values, or more than three, no position is set.
      case 0:
      default:
        break;
    }

    // Coordinates come from the Scales parameter
    FunctionCall scl = ((NamedArgument) funcCall.getArgument()).getParameter(lib.getType("Scales"));
    // When no coordinates are found for the Scales parameter, the guide's coordinates are left
    // unset.
    CoordinatesSpecification cs = pool.getCoordinateSpecificationForElement(scl);
    if (cs != null)
          lgs.setCoordinates(cs);
  }

  /**
   * Whether the primitive is the integer or string wildcard
   * @param pm
   * @return boolean
   */
  public static boolean isWildCards(Primitive pm) {
    // An integer or string primitive counts as a wildcard only when it equals that type's wildcard
    // instance; a primitive of any other type is never a wildcard.
    if (pm instanceof IntegerPrimitive) {
      return pm.equals(IntegerPrimitive.wildcardInstance());
    } else if (pm instanceof StringPrimitive) {
      return pm.equals(StringPrimitive.wildcardInstance());
    }
    return false;
  }

  /**
   * Converts a primitive to a DataValue, typed as double for numbers
   * @param pm
   * @return DataValue
   */
  public static DataValue getDataValue(Primitive pm) {
    // A string keeps the default DataValue type, a number is typed as DOUBLE, and any other
    // primitive falls back to its toString text with the default type.
    if (pm instanceof StringPrimitive) {
      return new DataValue(pm.toString());
    }
    if (pm instanceof NumberPrimitive) {
      return new DataValue(pm.toString(), DataValueType.DOUBLE);
    }
    return new DataValue(pm.toString());
  }

  /**
   * Sets the z, x or y position for index 0, 1 or 2
   */
  private void setPosition(LineGuideSpecification lgs, int x, Primitive pm) {
    // The order z, x, y matches the three-value position form; any other index is ignored.
    switch (x) {
      case 0:
        lgs.setZ(getDataValue(pm));
        break;
      case 1:
        lgs.setX(getDataValue(pm));
        break;
      case 2:
        lgs.setY(getDataValue(pm));
        break;
      default:
    }

  }

}
