/*
 * Pairs a type name with either text to be converted or a ready-made action, and getValue turns
 * the text into an object of that type on demand. The first constructor leaves the action null so
 * getValue parses the text, using the given specification only to resolve Specification
 * references. The second leaves text and specification null so getValue returns the action
 * untouched. findSpecification resolves a "ClassName:index" string to one descendant of a
 * visualization specification.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Enumeration;

/**
 * ParameterInfo associates a parameter type with a value
 * or with a related action
 * 
 * This class is used internally for parsing the template descriptions
 * 
 * @internal 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class ParameterInfo
{
    private String type;
    private String value;
    private VisualizationSpecification visSpec;
    private SpecificationAction action;
		
    public ParameterInfo(String type, String value, VisualizationSpecification visSpec)
    {
        this.type = type;
        this.value = value;
        this.visSpec = visSpec;		
    }
		
    public ParameterInfo(String type, SpecificationAction action)
    {
        this.type = type;
        this.action = action;		
    }	
		
    public String getType() 
    { 
        return type; 
    }
		
    public Object getValue() throws ClassNotFoundException
    {
        // The action is checked before any type, so the type is never parsed for action-backed
        // instances.
        if (action != null)
        {
            return action;
        }
				
        // Only the two String types are compared ignoring case. Every other comparison is exact,
        // so "Int" is not recognized as "int".
        if (type.equalsIgnoreCase("java.lang.String"))
        {
            return new String(value);
        }
        else if (type.equalsIgnoreCase("java.lang.String[]"))
        {
            // split drops trailing empty strings: "a;b;" gives two elements, while "" gives one
            // empty element.
            return value.split(";");						
        }
        else if (type.equals("java.lang.Boolean"))
        {
            // new Boolean(String) is true only for "true" ignoring case. Any other text, null
            // included, yields false without error.
            return new Boolean(value);
        }		
        else if (type.equals("int"))
        {
            // Non-integer text such as "1.5" throws NumberFormatException here.
            return new Integer(value);
        }		
        else if (type.equals("double"))
        {
            return new Double(value);					
        }
        else if (type.equals("boolean"))
        {
            return new Boolean(value);					
        }		
        else if (type.equals("java.lang.Boolean[]"))
        {
            // Each piece is parsed on its own, so "true;no" gives TRUE and FALSE.
            String[] strs = value.split(";");
            Boolean[] vals = new Boolean[strs.length];
            for (int i=0; i<vals.length; i++)
            {
                vals[i] = new Boolean(strs[i]);
            }
            return vals;
        }
        else if (type.equals(DataValue.class.getName()))
        {
            return new DataValue(value);
        }
        else if (type.equals(Length.class.getName()))
        {
            return new Length(value);
        }					
        else if (type.equals(Specification.class.getName()))
        {
            // Needs the specification passed to the first constructor.
            return findSpecification(value, visSpec);
        }		
        else if (type.endsWith("Type"))
        {
            // if the type end with Type, we assume it's an enumeration
            try 
            {
                // Types ending in "Type" are tried first as EnumeratedType classes, matching the
                // value against each constant's toString.
                Enumeration enu = EnumeratedType.getEnumeration(Class.forName(type));
                while (enu.hasMoreElements()) 
                {
                    EnumeratedType enumType = (EnumeratedType)enu.nextElement();								
                    // If no constant matches, the loop ends without exception and control falls
                    // through to the throw below. The Java enum lookup runs only when this block
                    // throws.
                    if (enumType.toString().equals(value))
                    {		
                        return enumType;
                    }
                }				
            }
            catch (Exception e)
            {
                // Java5 enumeration type?
                Object[] vals = Class.forName(type).getEnumConstants();
                for (int i=0; i<vals.length; i++)
                {
                    Enum val = (Enum)vals[i];
                    // Java enums are matched by name(), not toString().
                    if (val.name().equals(value))
                    {
                        return val;
                    }
                }
            }			
        }
				
        // Reached for unrecognized type names and for enumeration types with no matching constant.
        throw new IllegalArgumentException("Type: "+type+" is not supported for creating actions");
		
    }
	
    /**
     * The format is ClassName:index with a simple class name in com.qualara.vis.specification. For
     * example "Axis:1" gives the second Axis descendant.
     */
    public static Specification findSpecification(String specStr, VisualizationSpecification visSpec)
    {
        String prefix = "com.qualara.vis.specification.";		
        // "Axis:1" splits into "Axis" and "1". Tokens after the second are ignored, and a string
        // without a colon skips straight to the final throw.
        String[] tokens = specStr.split(":");
        if (tokens.length > 1)
        {
            try
            {
                // The index is parsed before the class is loaded, so "Axis:x" is reported as a
                // missing index.
                int index = Integer.parseInt(tokens[1]);
                Class clazz = Class.forName(prefix + tokens[0]);
                // The index counts descendants in the order findDescendantsOfType returns them.
                Specification[] specs = visSpec.findDescendantsOfType(clazz);
                if (index < specs.length)		
                {
                    return specs[index];
                }			
                else
                {
                    // For example "Axis:2" when only two axes exist, since indexes start at 0.
                    throw new IllegalArgumentException("Cannot find index "+index+" for Specification "+specStr);
                }						
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalArgumentException("Invalid specification: "+specStr);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Index for specification to find not supplied in:  "+specStr);
            }			
        }

        throw new IllegalArgumentException("Specification: "+specStr +" cannot be parsed.");
		
    }
} // ParameterInfo
