/*
 * Base for translators that each handle one kind of GPL aesthetic, plus a factory that picks the
 * translator class for an aesthetic type. A static table maps seventeen library types to
 * subclasses, with interior and exterior variants sharing one class. getAestheticTranslator
 * instantiates the chosen class reflectively with the pool. Each instance keeps that pool so
 * getAestheticMapping can find an aesthetic's scale statement and pull out its Map argument.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.aesthetic.BrightnessTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.ColorTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.HueTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.LabelTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.PatternInteriorTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.SaturationTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.ShapeExteriorTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.ShapeInteriorTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.SizeTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.SplitTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.TransparencyTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.VisibleTranslator;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class AestheticTranslator
{
   protected final static Library lib = GplLibrary.getInstance();

   /**
    * MAIN is the interior colour and SECONDARY the exterior, the same pairing AestheticComparison
    * uses when it turns an affect into a primitive name.
    */
   protected static final ColorAffectType INTERIOR = ColorAffectType.MAIN;
   protected static final ColorAffectType EXTERIOR = ColorAffectType.SECONDARY;
   /**
    * Library types for the minimum and maximum aesthetic, looked up again for every instance in
    * the constructor.
    */
   protected final Type aestheticMinimum;
   protected final Type aestheticMaximum;
   private final Pool pool;
   /**
    * Keys are the same seventeen type names that AestheticConverter maps to primitives; a type
    * absent here makes the factory throw UnsupportedAestheticException.
    */
   private static final Map<Type,Class<? extends AestheticTranslator>> translators;

   static
   {

      translators = new HashMap<Type,Class<? extends AestheticTranslator>>(20);
      translators.put(lib.getType("ColorExterior"), ColorTranslator.class);
      translators.put(lib.getType("ColorInterior"), ColorTranslator.class);
      translators.put(lib.getType("HueInterior"), HueTranslator.class);
      translators.put(lib.getType("HueExterior"), HueTranslator.class);
      translators.put(lib.getType("SaturationInterior"), SaturationTranslator.class);
      translators.put(lib.getType("SaturationExterior"), SaturationTranslator.class);
      translators.put(lib.getType("BrightnessInterior"), BrightnessTranslator.class);
      translators.put(lib.getType("BrightnessExterior"), BrightnessTranslator.class);
      translators.put(lib.getType("TransparencyInterior"), TransparencyTranslator.class);
      translators.put(lib.getType("TransparencyExterior"), TransparencyTranslator.class);
      translators.put(lib.getType("Size"), SizeTranslator.class);
      translators.put(lib.getType("Split"), SplitTranslator.class);
      translators.put(lib.getType("Label"), LabelTranslator.class);
      translators.put(lib.getType("ShapeInterior"), ShapeInteriorTranslator.class);
      translators.put(lib.getType("ShapeExterior"), ShapeExteriorTranslator.class);
      translators.put(lib.getType("PatternInterior"), PatternInteriorTranslator.class);
      translators.put(lib.getType("Visible"), VisibleTranslator.class);
   }

   protected AestheticTranslator(Pool pool)
   {
      this.pool = pool;
      this.aestheticMinimum = lib.getType("AestheticMinimum");
      this.aestheticMaximum = lib.getType("AestheticMaximum");
   }

   /**
    * Implemented per aesthetic kind; an override may declare only these checked exceptions or a
    * subset of them, never others.
    */
   protected abstract AestheticSpecification buildAestheticSpec(final Aesthetic aes,
                                                                final Expression expression,
                                                                final ElementSpecification es,
                                                                final ProgramStatement stmt,
                                                                final FunctionCall scale)
         throws UnsupportedAestheticException, InvalidSystemConstantException, UnrecognizedIdentifierException, InvalidExpressionException;

   protected abstract void addStyle(final StyleSpecification ss,
                                    final Aesthetic aes,
                                    final SystemConstant constant,
                                    final ElementSpecification es)
         throws InvalidSystemConstantException, UnrecognizedIdentifierException, TranslationFailureException,
               UnsupportedAestheticException;

   /**
    * A new translator is created on every call, even for types that share a class, so no instance
    * is shared between callers.
    */
   static AestheticTranslator getAestheticTranslator(final Type type, final Pool pool) throws UnsupportedAestheticException
   {
      final Class<? extends AestheticTranslator> k = translators.get(type);
      if (k == null)
      {
         throw new UnsupportedAestheticException(type);
      }
      try
      {
         // getConstructor sees only public constructors, so each registered subclass needs a
         // public constructor taking exactly one Pool, otherwise NoSuchMethodException is reported
         // as NeverShouldHappenException.
         return k.getConstructor(Pool.class).newInstance(pool);
      }
      catch (NoSuchMethodException e)
      {
         throw new NeverShouldHappenException(e);
      }
      catch (IllegalAccessException e)
      {
         throw new NeverShouldHappenException(e);
      }
      catch (InvocationTargetException e)
      {
         // Wraps any exception thrown inside the subclass constructor as unchecked, so callers see
         // UnsupportedAestheticException as the only checked failure.
         throw new NeverShouldHappenException(e);
      }
      catch (InstantiationException e)
      {
         throw new NeverShouldHappenException(e);
      }
   }

   /**
    * Returns null when the pool has no scale statement for the aesthetic or that statement's call
    * has no Map argument. Otherwise it returns the Map call's argument, which must be a
    * PrimitiveArgument or the cast throws ClassCastException.
    */
   protected PrimitiveArgument getAestheticMapping(Aesthetic aes)
   {
      ProgramStatement scaleStatement = pool.getScaleStatement(aes);
      if (scaleStatement == null)
      {
         return null;
      }
      final FunctionCall fc = scaleStatement.getFunctionCall();
      FunctionCall mapFunction = fc.getNamedArgument(lib.getType("Map"));
      if (mapFunction == null)
      {
         return null;
      }
      return (PrimitiveArgument)mapFunction.getArgument();
   }
}
