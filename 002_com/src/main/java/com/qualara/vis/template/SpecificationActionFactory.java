/*
 * Turns an action name and a map of attributes into a SpecificationAction. The names "aesthetic"
 * and "stack" are built directly. Any other name is capitalized, given the suffix "Action" and
 * loaded by reflection from the package of SpecificationAction. constructAction then builds it
 * through a constructor that takes the map, no arguments or one String. getActions reads the
 * "action" elements of a DOM document, lays each element's attributes over the defaults, passes
 * the result to getAction and attaches a target specification when one is named.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.StackAction;
import com.qualara.vis.action.aesthetics.SetAestheticAction;
import com.qualara.vis.specification.VisualizationSpecification;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SpecificationActionFactory
{
	/**
	 * Parameter types for getConstructor, tried by constructAction: the Map form first, then no
	 * arguments or one String depending on the map's size.
	 */
	private static final Class[] MAP_PARAM = {Map.class};
	private static final Class[] STRING_PARAM = {String.class};
	private static final Class[] NULL_PARAM = {};

	public static SpecificationAction getAction(String name, Map map)
	{
		// Names that are null, empty or one character long stop here, before the substring calls
		// below can fail; a missing "name" attribute in getActions arrives as null.
		if (name == null || name.length() < 2)
		{
			throw new IllegalArgumentException("Unknown action: " + name);
		}
		else if (name.equals("aesthetic"))
		{
			// The map must be non-null here, and a missing key gives a null type or variable.
			String type = (String) map.get("type");
			String variable = (String) map.get("variable");
			return new SetAestheticAction(type, variable,true);
		}
		else if (name.equals("stack"))
		{
			String variable = (String) map.get("variable");
			// The stack action always uses the "color" aesthetic, and only "variable" is read from
			// the map.
			return new StackAction("color", variable);
		}

		// Example: "sort" becomes "Sort", then "com.qualara.vis.action.SortAction". Locale.US
		// keeps the capitalization from depending on the default locale.
		String simpleName = name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
		// The name is compared ignoring case, so "panel" and "PANEL" both load
		// PanelByVariableAction.
		if (simpleName.equalsIgnoreCase("Panel"))
		{
			simpleName = "PanelByVariable";
		}
		String pkg = SpecificationAction.class.getPackage().getName();
		String fullName = pkg + "." + simpleName + "Action";

		try
		{
			// A class found here that is not a SpecificationAction fails on the cast in
			// constructAction with a ClassCastException, which none of the handlers below catches.
			Class actionClass = Class.forName(fullName);
			return constructAction(actionClass, map);
		}
		catch (ClassNotFoundException e)
		{
			// Errors in lookup or constructor shape become IllegalArgumentException; errors during
			// instantiation are wrapped in RuntimeException and keep their cause.
			throw new IllegalArgumentException("Unknown action: " + name + "(" + fullName + ")");
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("Action '" + name + "'  has bad constructor");
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Internal access error instantiating: " + name, e);
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException("Internal invocation target error instantiating: " + name, e);
		}
		catch (InstantiationException e)
		{
			throw new RuntimeException("Internal error instantiating: " + name, e);
		}
	}

	/**
	 * The actions described by the "action" elements of the document, in document order, each
	 * made by getAction from its name and its other attributes. An action with a "target"
	 * attribute acts on the specification of the visualization with that id. The defaults, which
	 * may be null, are given to every action that does not set them itself.
	 */
	public static SpecificationAction[] getActions(Document document, VisualizationSpecification spec, Map defaults)
	{
		NodeList nodes = document.getElementsByTagName("action");
		SpecificationAction[] actions = new SpecificationAction[nodes.getLength()];
		for (int i = 0; i < actions.length; i++)
		{
			Map map = new HashMap();
			if (defaults != null)
			{
				// Defaults go in first, so an element attribute with the same key overwrites them.
				map.putAll(defaults);
			}
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			for (int j = 0; j < attributes.getLength(); j++)
			{
				map.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			// "name" and "target" are taken out so the constructor never sees them, which also
			// lowers the map size that constructAction counts.
			String name = (String) map.remove("name");
			String target = (String) map.remove("target");
			actions[i] = getAction(name, map);
			if (target != null)
			{
				// spec must be non-null whenever an action element has a target.
				actions[i].setTargetSpec(spec.getSpecification(target));
			}
		}
		return actions;
	}

	/**
	 * getConstructor finds only public constructors. If there is no Map constructor, an empty map
	 * uses the no-argument one. A map with one entry passes that entry's value as a String, and
	 * the key is dropped: {"variable"="x"} calls the String constructor with "x". Two or more
	 * entries throw NoSuchMethodException.
	 */
	private static SpecificationAction constructAction(Class actionClass, Map map)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		try
		{
			Constructor constructor = actionClass.getConstructor(MAP_PARAM);
			return (SpecificationAction) constructor.newInstance(new Object[]{map});
		}
		catch (NoSuchMethodException e)
		{
			if (map.size() == 0)
			{
				Constructor constructor = actionClass.getConstructor(NULL_PARAM);
				return (SpecificationAction) constructor.newInstance(new Object[0]);
			}
			else if (map.size() == 1)
			{
				Constructor constructor = actionClass.getConstructor(STRING_PARAM);
				return (SpecificationAction) constructor.newInstance(new Object[]{map.values().iterator().next().toString()});
			}
			else
			{
				throw new NoSuchMethodException("No suitable constructor was found");
			}
		}
	}
}
