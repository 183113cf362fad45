/*
 * Maps each GPL aesthetic type to its aesthetic primitive constant, using the shared GPL library
 * singleton for both lookups. The table is filled once when the class loads and is afterwards only
 * read, through the single static convert method.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Aesthetic;

import java.util.HashMap;
import java.util.Map;

final class AestheticConverter
{
   private static final Library lib = GplLibrary.getInstance();
   /**
    * Raw map from library Type to Aesthetic constant; its seventeen entries stay below the resize
    * threshold of a HashMap created with capacity 30.
    */
   private static final Map aesthetics = new HashMap(30);

   /**
    * Runs once during class initialisation; an exception thrown here makes the class fail to
    * initialise, so every later use of convert fails as well.
    */
   static
   {
      aesthetics.put(lib.getType("BrightnessExterior"), lib.getConstant("aesthetic.color.brightness.exterior"));
      aesthetics.put(lib.getType("BrightnessInterior"), lib.getConstant("aesthetic.color.brightness.interior"));
      aesthetics.put(lib.getType("ColorExterior"), lib.getConstant("aesthetic.color.exterior"));
      aesthetics.put(lib.getType("ColorInterior"), lib.getConstant("aesthetic.color.interior"));
      aesthetics.put(lib.getType("HueExterior"), lib.getConstant("aesthetic.color.hue.exterior"));
      aesthetics.put(lib.getType("HueInterior"), lib.getConstant("aesthetic.color.hue.interior"));
      aesthetics.put(lib.getType("Label"), lib.getConstant("aesthetic.label"));
      aesthetics.put(lib.getType("PatternInterior"), lib.getConstant("aesthetic.texture.pattern.interior"));
      aesthetics.put(lib.getType("SaturationExterior"), lib.getConstant("aesthetic.color.saturation.exterior"));
      aesthetics.put(lib.getType("SaturationInterior"), lib.getConstant("aesthetic.color.saturation.interior"));
      aesthetics.put(lib.getType("Size"), lib.getConstant("aesthetic.size"));
      aesthetics.put(lib.getType("ShapeInterior"), lib.getConstant("aesthetic.shape"));
      aesthetics.put(lib.getType("ShapeExterior"), lib.getConstant("aesthetic.shape.exterior"));
      aesthetics.put(lib.getType("Split"), lib.getConstant("aesthetic.split"));
      aesthetics.put(lib.getType("TransparencyExterior"), lib.getConstant("aesthetic.transparency.exterior"));
      aesthetics.put(lib.getType("TransparencyInterior"), lib.getConstant("aesthetic.transparency.interior"));
      aesthetics.put(lib.getType("Visible"), lib.getConstant("aesthetic.visible"));
   }

   private AestheticConverter()
   {
   }
   
   /**
    * Returns null for a type with no entry in the table. The lookup relies on Type's equals and
    * hashCode matching the instances the library returned, and a stored constant that is not an
    * Aesthetic throws ClassCastException here rather than at load time.
    */
   public static Aesthetic convert(Type aes)
   {
      return (Aesthetic)aesthetics.get(aes);
   }
}
