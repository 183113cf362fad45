/*
 * A template backed by an XML specification resource and a fixed list of actions.
 * makeSpecification parses the resource again on each call and binds each caller variable under
 * its map key. A single VariableSpecification is bound directly; an array is combined into an
 * expression variable over its members and their label variables. Their data sources are added,
 * then every action modifies the result in order. The remaining getters return constructor values,
 * fixed values or null for features this format lacks. Var describes one required variable from
 * the catalog.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Image;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class TemplateImplementation implements Template
{
	private final String _name;
	private final String _location;
	private final String _description;
	private final String _helpURL;
	private Var[] _vars;
	private final SpecificationAction[] _actions;

	public TemplateImplementation(String name, String location, String description, String helpURL, Var[] vars, SpecificationAction[] specificationActions)
	{
		_name = name;
		_location = location;
		_description = description;
		_helpURL = helpURL;
		_vars = vars;
		_actions = specificationActions;
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getHelpUrl()
	{
		return _helpURL;
	}

	public VisualizationSpecification makeSpecification(Map vars) throws VisualizationException
	{
		XmlSerialization serialization = new XmlSerialization();
		// The resource is found relative to this class under "resource/", using the catalog's
		// "source" attribute.
		InputStream is = getXmlStream();
		VisualizationSpecification spec = new VisualizationSpecification(serialization.parse(is));

		// If there are no variables to add, we're done
		if (vars == null || vars.size() == 0)
		{
			// With no variables the method returns here, so the template's actions are not applied
			// in this case.
			return spec;
		}

		for (Iterator iterator = vars.keySet().iterator(); iterator.hasNext();)
		{
			Object key = iterator.next();
			Object value = vars.get(key);

			if (!(key instanceof String))
			{
				// Entries are processed one by one, so a bad key or value throws after earlier
				// entries have already been added to spec.
				throw new IllegalArgumentException("Key in Map must be a String and should be a valid ID for the template");
			}
			String id = (String) key;

			if (value instanceof VariableSpecification)
			{
				VariableSpecification varSpec = (VariableSpecification) value;
				// The caller's object is renamed in place to the map key before it is added.
				SpecificationConverter.setId(varSpec, id);
				addIfNotPresent(spec, varSpec);
				spec.addData(varSpec.getSource());
			}
			else if (value instanceof VariableSpecification[])
			{
				VariableSpecification[] vspecs = (VariableSpecification[]) value;
				// For an array whose members have ids a and b, the expression reads "a/" then a's
				// label variable id, "+b/" then b's label variable id. It is then registered under
				// the map key.
				StringBuffer exp = new StringBuffer();

				for (int i = 0; i < vspecs.length; i++)
				{
					DerivedVariableSpecification lvspec = makeLabelVariable(vspecs[i]);
					if (i != 0)
					{
						exp.append('+');
					}
					exp.append(vspecs[i].getId());
					exp.append('/');
					exp.append(lvspec.getId());
					addIfNotPresent(spec, lvspec);
					// Members of the array keep their own ids; only the combined expression
					// variable takes the map key.
					addIfNotPresent(spec, vspecs[i]);
					spec.addData(vspecs[i].getSource());
				}
				ExpressionVariableSpecification vspec = new ExpressionVariableSpecification(exp.toString(), Boolean.FALSE);
				SpecificationConverter.setId(vspec, id);
				addIfNotPresent(spec, vspec);
			}
			else
			{
				throw new IllegalArgumentException("Value in Map must be a VariableSpecification");
			}
		}

		for (int i = 0; i < _actions.length; i++)
		{
			// The same action objects serve every call, and they run only after all variables and
			// data sources are in place.
			_actions[i].modify(spec);
		}

		return spec;
	}

	private void addIfNotPresent(VisualizationSpecification spec, VariableSpecification varSpec)
	{
		// The check compares identity, so a variable already in this spec is skipped, while one
		// held by a different spec is still added.
		if (varSpec.getParent() == spec)
		{
			return;
		}
		spec.addVariable(varSpec);
	}


	private DerivedVariableSpecification makeLabelVariable(VariableSpecification vspec)
	{
		return new DerivedVariableSpecification("label(" + vspec.getId() + ")", true);
	}

	public TemplateVariable[] getRequiredVariables()
	{
		// Returns the internal array itself, so callers share it.
		return _vars;
	}

	/**
	 * Templates of this format are not translated; the plain name is returned.
	 */
	public String getInternationalizedName(Locale locale)
	{
		return _name;
	}

	/**
	 * Builds a new LocalizedString on each call, with only the default value set.
	 */
	public LocalizedString getLocalizedName()
	{
		LocalizedString name = new LocalizedString();
		name.setDefault(_name);
		return name;
	}

	public LocalizedString getLocalizedDescription()
	{
		LocalizedString description = new LocalizedString();
		description.setDefault(_description);
		return description;
	}

	/**
	 * Templates of this format carry no version, summary, image, aesthetics, maps or aesthetic
	 * target.
	 */
	public String getVersion()
	{
		return null;
	}

	public SummaryType[] getSummaryStatistic()
	{
		return null;
	}

	public Image getImage()
	{
		return null;
	}

	public String[] getAestheticTypes()
	{
		return null;
	}

	public MapStatistic[] getMapStatistics()
	{
		return null;
	}

	public String getAestheticTarget()
	{
		return null;
	}

	public boolean isPanelAndAnnimationAllowed()
	{
		return true;
	}

	/**
	 * The name is unique within the factory, so it serves as the id.
	 */
	public String getUniqueID()
	{
		return _name;
	}

	public String getLocation()
	{
		return _location;
	}

	private InputStream getXmlStream()
	{
		return this.getClass().getResourceAsStream("resource/" + _location);
	}

	/**
	 * One required variable taken from the catalog; its id and name are both the catalog name.
	 */
	static class Var implements TemplateVariable
	{
		private final String _name;
		private final String _description;
		private final boolean _mayBeCategorical;
		private final boolean _mayBeContinuous;
		private final boolean _nestBlended;

		Var(String name, String description, boolean mayBeCategorical, boolean mayBeContinuous, boolean nestBlended)
		{
			_name = name;
			_description = description;
			_mayBeCategorical = mayBeCategorical;
			_mayBeContinuous = mayBeContinuous;
			_nestBlended = nestBlended;
		}

		public String getId()
		{
			return _name;
		}

		public String getName()
		{
			return _name;
		}

		public LocalizedString getLocalizedName()
		{
			LocalizedString name = new LocalizedString();
			name.setDefault(_name);
			return name;
		}

		public LocalizedString getDescription()
		{
			LocalizedString description = new LocalizedString();
			description.setDefault(_description);
			return description;
		}

		public boolean mayBeCategorical()
		{
			return _mayBeCategorical;
		}

		public boolean mayBeContinuous()
		{
			return _mayBeContinuous;
		}

		public boolean isNestBlended()
		{
			return _nestBlended;
		}

		public MultiSlotMethod getMultiMethod()
		{
			// Nest blending is the only multi-slot method this format can express; otherwise the
			// result is null.
			return _nestBlended ? MultiSlotMethod.nestBlended : null;
		}

		public MeasurementLevel getMinimumMeasurementLevel()
		{
			return null;
		}
	}
}
