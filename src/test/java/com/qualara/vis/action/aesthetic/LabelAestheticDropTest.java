/*
 * Follows a variable dropped on a point's label zone. The old labeling, holding a size aesthetic,
 * is removed, then SetAestheticAction builds a LABEL labeling for "other" from the removed
 * labeling's aesthetics, and SetAestheticRangeAction sets a size range. In the end one labeling
 * remains, bound to other, with one size aesthetic that is a different object from the old one but
 * has the new range.
 */
package com.qualara.vis.action.aesthetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import org.junit.Test;

/**
 * A variable dropped on the label zone replaces the labeling but keeps the aesthetics inside it,
 * and a label size range reaches the size inside the labeling.
 */
public class LabelAestheticDropTest {

	@Test
	public void aNewLabelingKeepsTheOldLabelsAesthetics() throws Exception {
		SourceVariableSpecification name = new SourceVariableSpecification("name", null, true);
		SourceVariableSpecification other = new SourceVariableSpecification("other", null, true);
		// Explicit ids let SetAestheticAction find the dropped variable by the string "other".
		SpecificationConverter.setId(name, "name");
		SpecificationConverter.setId(other, "other");
		PointSpecification point = new PointSpecification();
		point.setX(name);
		GraphSpecification graph = new GraphSpecification();
		graph.addElement(point);
		VisualizationSpecification top = new VisualizationSpecification();
		top.addVariable(name);
		top.addVariable(other);
		top.addFrame(graph);

		LabelingSpecification old = new LabelingSpecification(name);
		SizeAestheticSpecification size = new SizeAestheticSpecification();
		size.setVariable(name);
		old.addAesthetic(size);
		point.addAesthetic(old);

		// The old labeling's aesthetics are read after it has been removed, and the new labeling
		// still receives them.
		new RemoveTargetAction(old).modify(top);
		SetAestheticAction drop = new SetAestheticAction(AestheticType.LABEL, "other", true, false, old.getAestheticSpecifications());
		drop.setTargetSpec(point);
		drop.modify(top);
		// The range action is applied to the whole specification, and it reaches the size
		// aesthetic nested inside the labeling.
		new SetAestheticRangeAction(AestheticType.SIZE, BoundedLength.makeLength("6pt"), BoundedLength.makeLength("20pt"), true).modify(top);

		LabelingSpecification[] labels = top.findDescendantsOfType(LabelingSpecification.class);
		assertEquals(1, labels.length);
		assertEquals(other, labels[0].getVariable());
		AestheticSpecification[] kept = labels[0].getAestheticSpecifications();
		assertEquals(1, kept.length);
		// The kept aesthetic is a different object from size, so the old size object is not the
		// one that ends up in the tree.
		assertNotSame(size, kept[0]);
		assertEquals(BoundedLength.makeLength("6pt"), ((SizeAestheticSpecification) kept[0]).getLow());
		assertEquals(BoundedLength.makeLength("20pt"), ((SizeAestheticSpecification) kept[0]).getHigh());
	}
}
