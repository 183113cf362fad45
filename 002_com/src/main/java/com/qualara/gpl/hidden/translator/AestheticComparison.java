/*
 * Decides whether an aesthetic specification corresponds to a GPL aesthetic primitive, or to
 * another specification of the same kind. The spec-to-primitive check branches on the spec's
 * class. Colour, colour-component and transparency specs compare category, subcategory and an
 * interior or exterior name taken from the spec's affect. The remaining kinds compare the
 * primitive's full identifier string. The spec-to-spec check compares only classes, plus the
 * component type for colour components, and both checks keep no state.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;

public final class AestheticComparison
{
   /**
    * Private so the class is reached only through its static methods.
    */
   private AestheticComparison()
   {
   }

   /**
    * Returns true when the primitive stands for the same aesthetic as the spec. A null category,
    * subcategory, name or identifier on the primitive just gives false, because each comparison
    * calls equals on the string literal or on the non-null looked-up name.
    */
   static boolean matches(AestheticSpecification aesSpec,
                            Aesthetic aes)
   {
      if (aesSpec instanceof ColorAestheticSpecification)
      {
         if (!"aesthetic".equals(aes.getCategory()))
            return false;
         if (!"color".equals(aes.getSubcategory()))
            return false;

         ColorAestheticSpecification cas = (ColorAestheticSpecification)aesSpec;
         // Example: an affect of SECONDARY becomes "exterior", so the spec matches only a
         // primitive named "exterior" with category "aesthetic" and subcategory "color"; an affect
         // other than MAIN or SECONDARY makes lookup throw instead.
         String name = lookup(cas.getAffect());
         if (!name.equals(aes.getName()))
         {
            return false;
         }
         return true;
      }
      else if (aesSpec instanceof ColorComponentAestheticSpecification)
      {
         ColorComponentAestheticSpecification ccas = (ColorComponentAestheticSpecification)aesSpec;
         if (!"aesthetic".equals(aes.getCategory()))
            return false;
         // The component type picks the required subcategory, for instance HUE requires
         // "color.hue", and the name check below then narrows it to interior or exterior.
         ColorComponentType type = ccas.getType();
         if (type.equals(ColorComponentType.BRIGHTNESS))
         {
            if (!"color.brightness".equals(aes.getSubcategory()))
               return false;
         }
         else if (type.equals(ColorComponentType.HUE))
         {
            if (!"color.hue".equals(aes.getSubcategory()))
               return false;
         }
         else if (type.equals(ColorComponentType.SATURATION))
         {
            if (!"color.saturation".equals(aes.getSubcategory()))
               return false;
         }
         else
         {
            // Reached only for a component type other than the three handled, so such a spec
            // throws rather than returning false.
            throw new NeverShouldHappenException("Undefined ColorComponentType " + type);
         }
         String name = lookup(ccas.getAffect());
         if (!name.equals(aes.getName()))
         {
            return false;
         }
         return true;
      }
      else if (aesSpec instanceof TransparencyAestheticSpecification)
      {
         if (!"aesthetic".equals(aes.getCategory()))
            return false;
         if (!"transparency".equals(aes.getSubcategory()))
            return false;
         String name = lookup(((TransparencyAestheticSpecification)aesSpec).getAffect());
         if (!name.equals(aes.getName()))
         {
            return false;
         }
         return true;
      }
      else if (aesSpec instanceof ShapeAestheticSpecification)
      {
         // Only the interior shape identifier matches a shape spec; the exterior shape identifier
         // is matched by dash specs below.
         return "aesthetic.shape.interior".equals(aes.getIdentifier());
      }
      else if (aesSpec instanceof LabelingSpecification)
      {
         return "aesthetic.label".equals(aes.getIdentifier());
      }
      else if (aesSpec instanceof SplitAestheticSpecification)
      {
         return "aesthetic.split".equals(aes.getIdentifier());
      }
      else if (aesSpec instanceof PatternAestheticSpecification)
      {
         return "aesthetic.texture.pattern.interior".equals(aes.getIdentifier());
      }
      else if (aesSpec instanceof DashAestheticSpecification)
      {
         // Dash specs come from the interior shape of linear elements and from the exterior shape
         // of other elements, so both shape identifiers match.
         return "aesthetic.shape.interior".equals(aes.getIdentifier())
            || "aesthetic.shape.exterior".equals(aes.getIdentifier());
      }
      else if (aesSpec instanceof SizeAestheticSpecification)
      {
         return "aesthetic.size".equals(aes.getIdentifier());
      }
      else if (aesSpec instanceof VisibilityAestheticSpecification)
      {
         return "aesthetic.visible".equals(aes.getIdentifier());
      }
      else
      {
         // Any other spec class ends here, and so does a null spec, since instanceof is false for
         // null; callers must pass only the kinds handled above.
         throw new UnsupportedOperationException("Cannot compare " + aesSpec);
      }
   }

   /**
    * Returns true when both specs are of the same kind, ignoring variables, domains and affect, so
    * two colour specs with different affects still match. Colour-component specs also need equal
    * component types, so HUE against SATURATION is false. Labeling and split specs, any other
    * untested class and a null first spec all fall through to false.
    */
   public static boolean matches(AestheticSpecification spec1,
                                 AestheticSpecification spec2) 
   {
      if (spec1 instanceof ColorAestheticSpecification)
      {
         if (spec2 instanceof ColorAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof ColorComponentAestheticSpecification)
      {
         if (spec2 instanceof ColorComponentAestheticSpecification)
         {
            ColorComponentType ccs2Type = ((ColorComponentAestheticSpecification)spec2).getType();
            ColorComponentType ccs1Type = ((ColorComponentAestheticSpecification)spec1).getType();
            if (ccs1Type.equals(ccs2Type))
            {
               return true;
            }
            else
            {
               return false;
            }
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof TransparencyAestheticSpecification)
      {
         if (spec2 instanceof TransparencyAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof ShapeAestheticSpecification)
      {
         if (spec2 instanceof ShapeAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof PatternAestheticSpecification)
      {
         if (spec2 instanceof PatternAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof DashAestheticSpecification)
      {
         if (spec2 instanceof DashAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof SizeAestheticSpecification)
      {
         if (spec2 instanceof SizeAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else if (spec1 instanceof VisibilityAestheticSpecification)
      {
         if (spec2 instanceof VisibilityAestheticSpecification)
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      else
      {
         return false;
      }
   }

   /**
    * Maps a colour affect onto the primitive name, MAIN to "interior" and SECONDARY to "exterior";
    * any other value throws IllegalArgumentException, which escapes through the first matches
    * method.
    */
   private static String lookup(ColorAffectType type) 
   {
      if (type.equals(ColorAffectType.MAIN))
      {
         return "interior";
      }
      else if (type.equals(ColorAffectType.SECONDARY))
      {
         return "exterior";
      }
      else
      {
         throw new IllegalArgumentException("Unknown type " + type);
      }
   }
}
