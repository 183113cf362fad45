/*
 * Converts a SystemConstant into the concrete value a visual specification needs: a Color,
 * SymbolType, Length, dash array, pattern index, 0-to-1 double or Boolean. Most converters first
 * check the constant's category, some the plain one and some the qualified one, and throw
 * InvalidSystemConstantException on a mismatch. They then resolve the trimmed name either by
 * looking it up (predefined names, shapes, dashes, patterns) or by parsing it as a literal.
 * Library failures are rethrown as InvalidSystemConstantException with the cause attached, except
 * that makeColor reports an unknown name with UnrecognizedIdentifierException. No method keeps
 * state.
 */
package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.PatternTranslator;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;

public final class SystemConstantValueConverter
{

   /**
    * Predefined constants are looked up by their trimmed name as given; any other name gets a #
    * prefix before the NamedColor lookup, so a name ff0000 is looked up as #ff0000. A null from
    * either lookup becomes UnrecognizedIdentifierException.
    */
   public static Color makeColor(final SystemConstant aSystemConstant)
      throws InvalidSystemConstantException, UnrecognizedIdentifierException
   {
      final String name = SystemConstants.getTrimmedName(aSystemConstant);
      final boolean isPredefined = SystemConstants.isPredefined(aSystemConstant);
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      if (!category.equalsIgnoreCase("color"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + " is not appropriate for "
            + "conversion to a Color");
      }
      Color result = null;
      if (isPredefined)
      {
         result = NamedColor.getColor(name);
      }
      else
      {
         result = NamedColor.getColor('#' + name);
      }
      if (result == null)
      {
         throw new UnrecognizedIdentifierException(aSystemConstant.toString());
      }
      return result;
   }

   /**
    * An unknown shape name surfaces from SymbolType.get as SpecificationException, which is
    * wrapped with the trimmed name in the message.
    */
   public static SymbolType makeSymbolType(final SystemConstant aSystemConstant)
      throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      final String name = SystemConstants.getTrimmedName(aSystemConstant);
      if (!category.equalsIgnoreCase("shape"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant " + aSystemConstant + " is not appropriate for " + "converion to a SymbolType");
      }
      try
      {
         return SymbolType.get(name);
      }
      catch (SpecificationException e)
      {
         throw new InvalidSystemConstantException("Invalid shape constant for conversion to a SymbolType: " + name, e);
      }
   }

   /**
    * Predefined sizes come from DefinedLengths, and a name missing there throws. Any other value
    * is handed to the Length constructor, and a NumberFormatException from parsing is rethrown
    * with the value and category in the message.
    */
   public static Length makeLength(final SystemConstant aSystemConstant) throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      final String value = SystemConstants.getTrimmedName(aSystemConstant);
      final boolean isPredefined = SystemConstants.isPredefined(aSystemConstant);
      if (!category.equalsIgnoreCase("size"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant " + aSystemConstant + " is not appropriate for " + "conversion to a Length");
      }
      if (isPredefined)
      {
         final Length length = DefinedLengths.get(value);
         if (length == null)
         {
            throw new InvalidSystemConstantException("Unrecognized size system constant: " + aSystemConstant);
         }
         else
         {
            return length;
         }
      }
      else
      {
         try
         {
            return new Length(value);
         }
         catch (NumberFormatException e)
         {
            throw new InvalidSystemConstantException(
               "Invalid value " + value + " for type " + category, e);
         }
      }
   }

   /**
    * DashType.get resolves the trimmed name, and the caller receives that type's dash array; an
    * unknown name is wrapped from SpecificationException.
    */
   public static Length[] makeDashArray(final SystemConstant aSystemConstant)
      throws InvalidSystemConstantException
   {
      final String category = aSystemConstant.getCategory();
      final String name = SystemConstants.getTrimmedName(aSystemConstant);
      if (!category.equalsIgnoreCase("shape"))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + " is not appropriate for "
            + "converion to a dash array.");
      }
      try
      {
         return DashType.get(name).getDashArray();
      }
      catch (SpecificationException e)
      {
         throw new InvalidSystemConstantException(
            "Shape constant not appropriate for conversion to a dash array.", e);
      }
   }

   /**
    * Both pattern categories use the same PatternTranslator lookup; a name it does not know
    * returns null, which is turned into an exception instead of being returned.
    */
   public static Integer makeTrinityPatternIndex(final SystemConstant aSystemConstant)
      throws InvalidSystemConstantException
   {
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      final String name = SystemConstants.getTrimmedName(aSystemConstant);
      if (category.equalsIgnoreCase("texture.pattern2d") || category.equalsIgnoreCase("texture.pattern"))
      {
         final Integer i = PatternTranslator.getTrinityPatternIndex(name);
         if (i == null)
         {
            throw new InvalidSystemConstantException(
               "SystemConstant "
               + aSystemConstant
               + " cannot be converted to a "
               + "pattern index.");
         }
         return i;
      }
      else
      {
         throw new InvalidSystemConstantException("SystemConstant "
                                                  + aSystemConstant
                                                  + " is not appropriate for "
                                                  + "conversion to a engine pattern index."
         );
      }
   }

   /**
    * Only literal values are accepted, because any predefined constant throws. The range is
    * inclusive, so 0 and 1.0 pass while 1.5 or -0.1 throws. The out-of-range exception is not a
    * NumberFormatException, so it passes the catch and reaches the caller unchanged.
    */
   public static double makePercentageDouble(final SystemConstant aSystemConstant)
      throws InvalidSystemConstantException
   {
      final String category = SystemConstants.getQualifiedCategory(aSystemConstant);
      final String value = SystemConstants.getTrimmedName(aSystemConstant);
      final boolean isPredefined = SystemConstants.isPredefined(aSystemConstant);
      if (!(category.equalsIgnoreCase("transparency")
            || category.equalsIgnoreCase("color.hue")
            || category.equalsIgnoreCase("color.saturation")
            || category.equalsIgnoreCase("color.brightness")))
      {
         throw new InvalidSystemConstantException(
            "SystemConstant "
            + aSystemConstant
            + " is not appropriate for "
            + "conversion to a percentage double");
      }
      if (isPredefined)
      {
         throw new InvalidSystemConstantException("No predefined system constants exist for double percentages.");
      }
      try
      {
         final Double d = Double.valueOf(value);
         if ((d.doubleValue() < 0.0) || d.doubleValue() > 1.0)
         {
            throw new InvalidSystemConstantException("Invalid value " + value + " for type " + category
                                                     + ". Value not between 0 and 1");
         }
         return d.doubleValue();
      }
      catch (NumberFormatException e)
      {
         throw new InvalidSystemConstantException("Invalid value " + value + " for type " + category, e);
      }
   }

   /**
    * Returns true exactly when SymbolType.get accepts getName(); unlike makeSymbolType it makes no
    * category check and does not use the trimmed name.
    */
   public static boolean isSymbol(final SystemConstant aSystemConstant)
   {
      try
      {
         SymbolType.get(aSystemConstant.getName());
      }
      catch (SpecificationException e)
      {
         return false;
      }
      return true;
   }

   /**
    * Makes no category check of its own and compares the full identifier exactly, so only
    * visible.true and visible.false in that case convert.
    */
   public static Boolean makeBoolean(final SystemConstant aSystemConstant)
      throws InvalidSystemConstantException
   {
      Boolean ret = null;
      if (aSystemConstant.getIdentifier().equals("visible.true"))
      {
         ret = Boolean.TRUE;
      }
      else if (aSystemConstant.getIdentifier().equals("visible.false"))
      {
         ret = Boolean.FALSE;
      }
      else
      {
         throw new InvalidSystemConstantException("InvalidValue " + aSystemConstant + " for Boolean conversion");
      }
      return ret;
   }
}
