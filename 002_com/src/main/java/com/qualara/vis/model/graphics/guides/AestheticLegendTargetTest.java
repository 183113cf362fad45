/*
 * Checks AestheticLegendTarget.mayBeCombined against its combining rules using specification
 * objects only. setUp gives each test fresh legend target specs, two interval domains, two source
 * variables, two colour aesthetics and one size aesthetic. Each test wires these together, then
 * changes one thing at a time and asserts the result after each change. specsAreCombinable wraps
 * the specs in targets with null graphic, aesthetic and scale model, and temporarily parents
 * unparented aesthetics to one polygon so they count as sharing an element.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorMappingSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.awt.Color;

import junit.framework.TestCase;

public class AestheticLegendTargetTest extends TestCase {
		private LegendTargetSpecification specA;
		private LegendTargetSpecification specB;
		private DomainSpecification domainA;
		private DomainSpecification domainB;
		private VariableSpecification variableA;
		private VariableSpecification variableB;
		private ColorAestheticSpecification colorA;
		private ColorAestheticSpecification colorB;
		private SizeAestheticSpecification size;

		public void testCombinableWhenInDifferentLegends() {
			LegendSpecification legend1 = new LegendSpecification();
			LegendSpecification legend2 = new LegendSpecification();

			specA.setTarget(colorA);
			specB.setTarget(colorB);

			colorA.setVariable(variableA);
			colorB.setVariable(variableA);

			// Each spec joins a different legend, so the parent reference check fails despite the
			// shared variable.
			legend1.addLegendTarget(specA);
			legend2.addLegendTarget(specB);

			assertFalse(specsAreCombinable(specA, specB));
		}

		public void testCombinableBasedOnVariables() {
			specA.setTarget(colorA);
			specB.setTarget(colorB);

			colorA.setVariable(variableA);
			colorB.setVariable(variableA);

			// Same colour type, same helper polygon and no domains, so the answer comes down to
			// the variable: a shared variable combines, different ones do not.
			assertTrue(specsAreCombinable(specA, specB));

			colorB.setVariable(variableB);
			assertFalse(specsAreCombinable(specA, specB));
		}

		public void testCombinableWhenDifferentTypesOnSameElement() {
			specA.setTarget(colorA);
			specB.setTarget(size);

			colorA.setVariable(variableA);
			size.setVariable(variableA);

			// Colour and size on one element combine because aestheticsCompatible is skipped for
			// aesthetics with the same parent.
			assertTrue(specsAreCombinable(specA, specB));

			PointSpecification pointSpecification = new PointSpecification();
			pointSpecification.addAesthetic(colorA);
			pointSpecification.addAesthetic(size);

			assertTrue(specsAreCombinable(specA, specB));
		}

		public void testCombinableWhenSameTypesOnSameElementWithScales() {
			specA.setTarget(colorA);
			specB.setTarget(size);

			colorA.setVariable(variableA);
			size.setVariable(variableA);

			assertTrue(specsAreCombinable(specA, specB));

			PointSpecification pointSpecification = new PointSpecification();
			pointSpecification.addAesthetic(colorA);
			pointSpecification.addAesthetic(size);

			assertTrue(specsAreCombinable(specA, specB));

			// Scale children of any method leave the result unchanged, since mayBeCombined never
			// looks at scales.
			colorA.setScaleChild(new ScaleSpecification(ScaleMethodType.LINEAR));

			assertTrue(specsAreCombinable(specA, specB));

			colorA.setScaleChild(new ScaleSpecification(ScaleMethodType.LOG));

			assertTrue(specsAreCombinable(specA, specB));

			size.setScaleChild(new ScaleSpecification(ScaleMethodType.LOG));

			assertTrue(specsAreCombinable(specA, specB));
		}

		public void testCombinableWhenDifferentTypesOnDifferentElements() {
			specA.setTarget(colorA);
			specB.setTarget(size);

			colorA.setVariable(variableA);
			size.setVariable(variableA);

			assertTrue(specsAreCombinable(specA, specB));

			PointSpecification pointSpecification1 = new PointSpecification();
			PointSpecification pointSpecification2 = new PointSpecification();

			pointSpecification1.addAesthetic(colorA);
			pointSpecification2.addAesthetic(size);

			// On separate points, colour and size fail the class comparison in
			// aestheticsCompatible.
			assertFalse(specsAreCombinable(specA, specB));
		}

		public void testCombinableWhenSameTypesOnDifferentElements() {
			specA.setTarget(colorA);
			specB.setTarget(colorB);

			colorA.setVariable(variableA);
			colorB.setVariable(variableA);

			assertTrue(specsAreCombinable(specA, specB));

			PointSpecification pointSpecification1 = new PointSpecification();
			PointSpecification pointSpecification2 = new PointSpecification();

			pointSpecification1.addAesthetic(colorA);
			pointSpecification2.addAesthetic(colorB);

			// Two colour aesthetics on separate points combine while neither has a cycle or
			// mappings.
			assertTrue(specsAreCombinable(specA, specB));

			StyleCycleSpecification cycle = new StyleCycleSpecification();
			cycle.addCycleChild(new CycleSpecification());

			colorA.setCycle(cycle);

			// Only one side has a cycle, which blocks combining.
			assertFalse(specsAreCombinable(specA, specB));

			colorB.setCycle(new StyleCycleSpecification());

			// The assertion expects an empty cycle not to be equivalent to one holding a cycle
			// child.
			assertFalse(specsAreCombinable(specA, specB));

			colorB.setCycle(cycle);

			// Sharing the same cycle object makes the two cycling aesthetics compatible again.
			assertTrue(specsAreCombinable(specA, specB));

			colorA.addAestheticMapping(new ColorMappingSpecification(new DataValue("a"), Color.red));

			// A mapping on only one colour aesthetic makes the mapping arrays differ in length.
			assertFalse(specsAreCombinable(specA, specB));

			colorB.addAestheticMapping(new ColorMappingSpecification(new DataValue("a"), Color.red));

			// Mappings with equal from values and equal to attributes match again.
			assertTrue(specsAreCombinable(specA, specB));
		}

		public void testCombinableBasedOnLegendDomains() {
			specA.setTarget(colorA);
			specB.setTarget(size);

			colorA.setVariable(variableA);
			size.setVariable(variableB);

			assertFalse(specsAreCombinable(specA, specB));

			specA.setDomain(domainA);
			// Only one legend domain is set, so the reference comparison fails.
			assertFalse(specsAreCombinable(specA, specB));

			specB.setDomain(domainB);
			assertFalse(specsAreCombinable(specA, specB));

			specB.setDomain(domainA);
			// A shared legend domain returns true before the differing variables are compared.
			assertTrue(specsAreCombinable(specA, specB));

			PointSpecification pointSpecification1 = new PointSpecification();
			PointSpecification pointSpecification2 = new PointSpecification();

			pointSpecification1.addAesthetic(colorA);
			pointSpecification2.addAesthetic(size);
			// Still true on separate elements, because the shared legend domain returns before the
			// compatibility check.
			assertTrue(specsAreCombinable(specA, specB));
		}

		public void testCombinableBasedOnAestheticDomains() {
			specA.setTarget(colorA);
			specB.setTarget(colorB);

			colorA.setVariable(variableA);
			colorB.setVariable(variableB);

			assertFalse(specsAreCombinable(specA, specB));

			colorA.setDomain(domainA);
			// Aesthetic domains are compared by reference, so only when both point to domainA does
			// the pair combine despite different variables.
			assertFalse(specsAreCombinable(specA, specB));

			colorB.setDomain(domainB);
			assertFalse(specsAreCombinable(specA, specB));

			colorB.setDomain(domainA);
			assertTrue(specsAreCombinable(specA, specB));
		}

		protected void setUp() throws Exception {
			specA = new LegendTargetSpecification();
			specB = new LegendTargetSpecification();
			domainA = new IntervalDomainSpecification();
			domainB = new IntervalDomainSpecification();
			variableA = new SourceVariableSpecification();
			variableB = new SourceVariableSpecification();
			colorA = new ColorAestheticSpecification();
			colorB = new ColorAestheticSpecification();
			size = new SizeAestheticSpecification();
		}


		private boolean specsAreCombinable(LegendTargetSpecification specA, LegendTargetSpecification specB) {
			PolygonSpecification element = new PolygonSpecification();
			// Only aesthetics with no parent are added, so aesthetics a test placed on point
			// specifications keep their own elements.
			if (specA.getAesthetic().getParent() == null) element.addAesthetic(specA.getAesthetic());
			if (specB.getAesthetic().getParent() == null) element.addAesthetic(specB.getAesthetic());
			// The graphic, aesthetic and scale model can be null here because mayBeCombined reads
			// only the legend target specification.
			AestheticLegendTarget targetA = new AestheticLegendTarget(specA, null, null, null);
			AestheticLegendTarget targetB = new AestheticLegendTarget(specB, null, null, null);
			boolean combinable = AestheticLegendTarget.mayBeCombined(targetA, targetB);
			// Removal undoes the temporary parenting added above before the result is returned.
			element.remove(specA.getAesthetic());
			element.remove(specB.getAesthetic());
			return combinable;
		}

}
