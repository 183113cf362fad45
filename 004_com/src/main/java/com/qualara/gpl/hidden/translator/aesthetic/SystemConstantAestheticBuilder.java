/*
 * Turns system constants into data-to-aesthetic mappings and appends them to a given aesthetic
 * specification. Most aesthetic types have two package-level entry points. The Expression overload
 * walks every system-constant component of the expression and uses the constant's toString()
 * result as the data value. The addMappedAesthetics overload walks SystemConstantPair entries and
 * uses each pair's category as the data value. Both feed a private per-type addMapping that checks
 * the constant's category, converts it through SystemConstantValueConverter, wraps it in the
 * matching mapping specification and adds it; a mismatch throws InvalidSystemConstantException and
 * leaves any mappings added earlier in the loop on the specification.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.SystemConstantExpressionComponent;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstantPair;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.aesthetic.BooleanMappingSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorMappingSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashMappingSpecification;
import com.qualara.vis.specification.aesthetic.DoubleMappingSpecification;
import com.qualara.vis.specification.aesthetic.IntegerMappingSpecification;
import com.qualara.vis.specification.aesthetic.LengthMappingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SymbolMappingSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods and no fields, so its methods can be called in any order and share
 * nothing between calls.
 */
final class SystemConstantAestheticBuilder
{

   /*
    * Debugger: package private access to private methods
    */
   static final class StaticDebugger
   {
      /**
       * Forwards to the private pattern overload so package code can add a single mapping with any
       * data value it chooses, not only one taken from an expression or a pair.
       */
      static void addMapping(final PatternAestheticSpecification aAestheticSpecification,
                             final SystemConstant aSystemConstant,
                             final String aDataValue
      ) throws InvalidSystemConstantException
      {
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, aSystemConstant, aDataValue);
      }

      /**
       * Same forwarding for the color overload, which can also throw
       * UnrecognizedIdentifierException when the constant's name resolves to no NamedColor.
       */
      static void addMapping(final ColorAestheticSpecification aAestheticSpecification,
                             final SystemConstant aSystemConstant,
                             final String aDataValue
      ) throws UnrecognizedIdentifierException, InvalidSystemConstantException
      {
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, aSystemConstant, aDataValue);
      }
   }

   /**
    * Private so the class is never instantiated; every member is static.
    */
   private SystemConstantAestheticBuilder()
   {
   }

   /**
    * Builds one symbol mapping from aDataValue to the SymbolType named by the constant. The check
    * uses the plain category from getCategory, which must equal shape ignoring case;
    * makeSymbolType repeats that check and also throws when the trimmed name is not a known
    * SymbolType.
    */
   private static void addMapping(final ShapeAestheticSpecification aAestheticSpecification,
                                  final SystemConstant aSystemConstant,
                                  final String aDataValue
   ) throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      if (!category.equalsIgnoreCase("shape"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + "is not appropriate for "
            + "ShapeAestheticSpecification");
      }
      // The mapping gets both its source value and its target symbol through setters before it is
      // handed to the specification, so the specification only ever receives a filled mapping.
      final SymbolMappingSpecification mapping = new SymbolMappingSpecification();
      mapping.setFrom(new DataValue(aDataValue));
      mapping.setToAesthetic(SystemConstantValueConverter.makeSymbolType(aSystemConstant));
      aAestheticSpecification.addAestheticMapping(mapping);
   }

   /**
    * Adds one shape mapping per system constant returned by Expressions.getSystemConstants, in the
    * collection's iteration order. An expression with no constants adds nothing; the first
    * unsuitable constant stops the loop with the mappings before it already added.
    */
   static void addMapping(
      final ShapeAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         // The collection is raw, so this cast relies on getSystemConstants yielding only
         // SystemConstantExpressionComponent elements; any other element type would raise
         // ClassCastException.
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * Unlike the shape check, this one reads SystemConstants.getQualifiedCategory and requires
    * exactly color, ignoring case, so a qualified sub-category such as color.hue is rejected here;
    * those go through the ColorComponentAestheticSpecification overload instead. makeColor checks
    * the category again and throws UnrecognizedIdentifierException when the name matches no
    * NamedColor.
    */
   private static void addMapping(
      final ColorAestheticSpecification aAestheticSpecification,
      final SystemConstant aSystemConstant,
      final String aDataValue) throws InvalidSystemConstantException, UnrecognizedIdentifierException
   {
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      if (!category.equalsIgnoreCase("color"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + " is not appropriate for "
            + "ColorAestheticSpecification");
      }
      final ColorMappingSpecification mapping = new ColorMappingSpecification();
      mapping.setFrom(new DataValue(aDataValue));
      mapping.setToAesthetic(SystemConstantValueConverter.makeColor(aSystemConstant));
      aAestheticSpecification.addAestheticMapping(mapping);
   }

   /**
    * Color counterpart of the shape expression walk; besides category errors it passes through
    * UnrecognizedIdentifierException from the color lookup, and stops at the first failure.
    */
   static void addMapping(
      final ColorAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException, UnrecognizedIdentifierException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * Walks the expression's constants into size mappings, each keyed by the constant's string
    * form.
    */
   static void addMapping(
      final SizeAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * Adds a LengthMappingSpecification built through its constructor rather than setters.
    * makeLength accepts either a predefined size name found in DefinedLengths or a literal that
    * Length can parse.
    */
   private static void addMapping(final SizeAestheticSpecification aAestheticSpecification,
                                  final SystemConstant aSystemConstant,
                                  final String aDataValue
   ) throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      if (!category.equalsIgnoreCase("size"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + "is not appropriate for "
            + "SizeAestheticSpecification");
      }
      aAestheticSpecification.addAestheticMapping(new LengthMappingSpecification(
         new DataValue(aDataValue), SystemConstantValueConverter.makeLength(aSystemConstant)));

   }

   /**
    * Walks the expression's constants into dash mappings with the same order and
    * stop-at-first-failure behaviour as the other expression overloads.
    */
   static void addMapping(
      final DashAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * Requires the plain category shape, the same category the shape overload accepts, so a shape
    * constant can feed either aesthetic; here the target is the dash array of the DashType with
    * that trimmed name, and a name DashType does not know fails inside makeDashArray.
    */
   private static void addMapping(final DashAestheticSpecification aAestheticSpecification,
                                  final SystemConstant aSystemConstant,
                                  final String aDataValue
   ) throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      if (!category.equalsIgnoreCase("shape"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + "is not appropriate for "
            + "DashAestheticSpecification");
      }
      final DashMappingSpecification mapping = new DashMappingSpecification();
      mapping.setFrom(new DataValue(aDataValue));
      mapping.setToAesthetic(SystemConstantValueConverter.makeDashArray(aSystemConstant));
      aAestheticSpecification.addAestheticMapping(mapping);
   }

   /**
    * Walks the expression's constants into pattern mappings, each keyed by the constant's string
    * form.
    */
   static void addMapping(
      final PatternAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * Accepts either qualified category texture.pattern2d or texture.pattern and maps the data
    * value to the integer index PatternTranslator gives for the name; every other category throws.
    */
   private static void addMapping(
      final PatternAestheticSpecification aAestheticSpecification,
      final SystemConstant aSystemConstant,
      final String aDataValue) throws InvalidSystemConstantException
   {
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      if (category.equalsIgnoreCase("texture.pattern2d") || category.equalsIgnoreCase("texture.pattern"))
      {
         aAestheticSpecification.addAestheticMapping(new IntegerMappingSpecification(
            new DataValue(aDataValue), SystemConstantValueConverter.makeTrinityPatternIndex(aSystemConstant)));

      }
      else
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + " is not appropriate for "
            + "PatternAestheticSpecification");
      }
   }

   /**
    * Walks the expression's constants into transparency mappings, each keyed by the constant's
    * string form.
    */
   static void addMapping(
      final TransparencyAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * The category here comes from getCategory, while makePercentageDouble checks the qualified
    * category, so a constant must pass both as transparency to be mapped.
    */
   private static void addMapping(final TransparencyAestheticSpecification aAestheticSpecification,
                                  final SystemConstant aSystemConstant,
                                  final String aDataValue
   ) throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      if (!category.equalsIgnoreCase("transparency"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + "is not appropriate for "
            + "TransparencyAestheticSpecification");
      }
      // makePercentageDouble only returns values from 0 to 1, and the stored value is its
      // complement, so 0.25 becomes 0.75 and 0 becomes 1.0, keeping the result within 0 to 1.
      aAestheticSpecification.addAestheticMapping(new DoubleMappingSpecification(
         new DataValue(aDataValue), new Double(1.0 -
         SystemConstantValueConverter.makePercentageDouble(aSystemConstant))));
   }

   /**
    * Walks the expression's constants into hue, saturation or brightness mappings, each keyed by
    * the constant's string form.
    */
   static void addMapping(
      final ColorComponentAestheticSpecification aAestheticSpecification,
      final Expression aExpression) throws InvalidSystemConstantException
   {
      final Collection/*<SystemConstantExpressionComponent>*/ constants = Expressions.getSystemConstants(aExpression);
      for (Iterator constantItr = constants.iterator(); constantItr.hasNext();)
      {
         final SystemConstantExpressionComponent component =
            (SystemConstantExpressionComponent) constantItr.next();
         final SystemConstant sysCon = component.getSystemConstantPrimitive();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, sysCon.toString());
      }
   }

   /**
    * The three accepted qualified categories name the color components; unlike transparency the
    * percentage is stored unchanged, so 0.25 stays 0.25.
    */
   private static void addMapping(
      final ColorComponentAestheticSpecification aAestheticSpecification,
      final SystemConstant aSystemConstant,
      final String aDataValue) throws InvalidSystemConstantException
   {
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      if (category.equalsIgnoreCase("color.hue")
          || category.equalsIgnoreCase("color.saturation")
          || category.equalsIgnoreCase("color.brightness"))
      {
         aAestheticSpecification.addAestheticMapping(new DoubleMappingSpecification(
            new DataValue(aDataValue), new Double(SystemConstantValueConverter.makePercentageDouble(aSystemConstant))));
      }
      else
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + "is not appropriate for "
            + "ColorComponentAestheticSpecification");
      }
   }

   /**
    * Requires the qualified category visible, compared ignoring case. makeBoolean then compares
    * the whole identifier case-sensitively against visible.true and visible.false, so a constant
    * that passes this check can still throw there. Within this class it is reached only through
    * addMappedAesthetics.
    */
   private static void addMapping(final VisibilityAestheticSpecification aAestheticSpecification,
                                  final SystemConstant aSystemConstant,
                                  final String aDataValue
   ) throws InvalidSystemConstantException
   {
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      if (!category.equalsIgnoreCase("visible"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + " is not appropriate for "
            + "VisibilityAestheticSpecification");
      }
      aAestheticSpecification.addAestheticMapping(new BooleanMappingSpecification(
         new DataValue(aDataValue), SystemConstantValueConverter.makeBoolean(aSystemConstant)));
   }

   /**
    * A null argument means there is nothing to map, and the method returns without touching the
    * specification. Otherwise pairs are processed in list order, and each one maps the pair's
    * category, not the constant's string form, to the constant's color; the first failing pair
    * stops the loop.
    */
   static void addMappedAesthetics(
      final ColorAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException, UnrecognizedIdentifierException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         // The raw list is cast element by element, so it must contain only SystemConstantPair
         // objects.
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Size version of the pair walk: null adds nothing, and each pair's category becomes the data
    * value mapped to the constant's length.
    */
   static void addMappedAesthetics(
      final SizeAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Shape version of the pair walk, mapping each pair's category to the constant's SymbolType.
    */
   static void addMappedAesthetics(
      final ShapeAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Transparency version of the pair walk; each stored value is one minus the constant's
    * percentage.
    */
   static void addMappedAesthetics(
      final TransparencyAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Color-component version of the pair walk, storing each constant's percentage unchanged.
    */
   static void addMappedAesthetics(
      final ColorComponentAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Pattern version of the pair walk, mapping each pair's category to the constant's pattern
    * index.
    */
   static void addMappedAesthetics(
      final PatternAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Dash version of the pair walk, mapping each pair's category to the constant's dash array.
    */
   static void addMappedAesthetics(
      final DashAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

   /**
    * Visibility version of the pair walk, mapping each pair's category to true or false from the
    * constant's identifier.
    */
   static void addMappedAesthetics(
      final VisibilityAestheticSpecification aAestheticSpecification,
      final PrimitiveArgument aPrimitiveArg) throws InvalidSystemConstantException
   {
      if (aPrimitiveArg == null)
      {
         return;
      }

      final List/*<SystemConstantPair>*/ pairs = aPrimitiveArg.getPrimitives();
      final int pPairSize = pairs.size();
      for (int x = 0; x < pPairSize; x++)
      {
         final SystemConstantPair pair = (SystemConstantPair) pairs.get(x);
         final SystemConstant sysCon = pair.getSystemConstant();
         SystemConstantAestheticBuilder.addMapping(aAestheticSpecification, sysCon, pair.getCategory());
      }
   }

}
