/*
 * Tests that AddLegendForGuideAction links a function guide to a legend. Each case parses an
 * inline VizML document into a VisualizationSpecification and points the action at the first
 * FunctionGuideSpecification found. It then runs modify on the whole specification and searches
 * the edited tree again for LegendSpecification nodes. One case starts from a graph whose attached
 * container already holds two legends, and the other from a graph with no legend at all. Each case
 * checks that the guide is the last legend target of the legend it expects the action to have
 * produced.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * JUnit 3 style: each public void method whose name starts with test runs as a case. There is no
 * setUp, so each case parses its own fresh specification and no state is shared between cases.
 */
public class AddLegendForGuideActionTest extends TestCase {

	/**
	 * Starts from getGraphXml, where two legends already exist, each with exactly one legend
	 * target that names an aesthetic rather than a guide.
	 */
	public void testAddToLegendInNewLegend() throws VisualizationException {
		VisualizationSpecification visSpec = this.getVisualizationSpecification(getGraphXml());
		LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
		// Precondition: no legend target refers to a guide yet, so any guide found on a target
		// afterwards can only have come from the action.
		for (int i=0; i<legendSpecs.length; i++) {
			LegendTargetSpecification[] targets = legendSpecs[i].getLegendTargetSpecifications();
			for (int j=0; j<targets.length; j++) {
				assertTrue(targets[j].getGuide() == null);
			}
		}
		// The document holds one functionGuide, so index 0 is the guide under test.
		FunctionGuideSpecification[] guideSpecs = visSpec.findDescendantsOfType(FunctionGuideSpecification.class);
		// The constructor argument is passed as null here; the guide to act on is given through
		// setTargetSpec before modify is called.
		AddLegendForGuideAction action = new AddLegendForGuideAction(null);
		action.setTargetSpec(guideSpecs[0]);
		// modify edits visSpec in place, so the legendSpecs array found earlier no longer reflects
		// the tree, and the search below is repeated.
		action.modify(visSpec);
		legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
		// Index 2 relies on the search returning the two existing legends first and a third, newly
		// created legend after them. If the action had only added a target to one of the two
		// original legends, this index would throw ArrayIndexOutOfBoundsException.
		LegendTargetSpecification[] targets = legendSpecs[2].getLegendTargetSpecifications();
		// The guide is expected on the last target, so the check holds whether or not the new
		// legend also has other targets before it.
		assertEquals(guideSpecs[0], targets[targets.length - 1].getGuide());
	}
	
	/**
	 * Starts from getGraphWithoutLegendXml, whose graph has no container and no legend, so the
	 * action has to build the legend itself.
	 */
	public void testAddLegendToGraph() throws VisualizationException {
		VisualizationSpecification visSpec = this.getVisualizationSpecification(getGraphWithoutLegendXml());
		LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
		// Precondition: the tree holds no legend before the action runs.
		assertEquals(0, legendSpecs.length);
		FunctionGuideSpecification[] guideSpecs = visSpec.findDescendantsOfType(FunctionGuideSpecification.class);
		AddLegendForGuideAction action = new AddLegendForGuideAction(null);
		action.setTargetSpec(guideSpecs[0]);
		action.modify(visSpec);
		legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
		// After the action, index 0 is the legend it created, and the guide must be that legend's
		// last target.
		LegendTargetSpecification[] targets = legendSpecs[0].getLegendTargetSpecifications();
		assertEquals(guideSpecs[0], targets[targets.length - 1].getGuide());
	}
	
	/**
	 * Turns an XML string into a specification tree. getBytes uses the platform default charset,
	 * which leaves these plain ASCII documents unchanged. A VisualizationException is swallowed
	 * and null is returned, so a parse failure shows up in the calling test as a
	 * NullPointerException at its first findDescendantsOfType call.
	 */
	private VisualizationSpecification getVisualizationSpecification(String xml) {
		try {
			return new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
		} catch (VisualizationException e) {
		}
		return null;
	}
	
	/**
	 * One graph with a point element whose color aesthetic color_101 (variable pop) and shape
	 * aesthetic shapeAesthetic_102 (variable gov) each have a legend, plus one functionGuide with
	 * no legend. The graph's right edge attaches to container_109. The second legend's top
	 * attaches to legend_103, so both legends already sit in that container. The style and
	 * styleCycle entries define the style ids that the structure refers to.
	 */
	private String getGraphXml() {
		return "<?xml version=\"1.0\"?>\n\n<visualization style=\"style_243\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n  <!-- Data -->\n  <delimitedFileSource id=\"delimitedFileSource_85\" fileName=\"../data/ourworld.csv\"/>\n  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"DEATH_RT\"/>\n  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"POP_1983\"/>\n  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"GOV\"/>\n  <sourceVariable id=\"births\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"BIRTH_RT\"/>\n  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"LEADER\"/>\n  <!-- Structure -->\n  <graph cellStyle=\"style_245\" style=\"style_229\">\n    <!-- Size -->\n    <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n    <location method=\"attach\" part=\"right\" target=\"container_109\"/>\n    <coordinates>\n      <dimension>\n        <axis>\n          <label style=\"style_221\">\n            <text>BIRTH_RT</text>\n          </label>\n          <majorTicks style=\"style_231\"/>\n        </axis>\n      </dimension>\n      <dimension>\n        <axis>\n          <label style=\"style_223\">\n            <text>DEATH_RT</text>\n          </label>\n          <majorTicks style=\"style_233\"/>\n        </axis>\n      </dimension>\n    </coordinates>\n    <point dot=\"true\" style=\"style_219\">\n      <color id=\"color_101\" affect=\"main\" clamp=\"true\" cycle=\"styleCycle_254\" variable=\"pop\"/>\n      <shape id=\"shapeAesthetic_102\" clamp=\"true\" cycle=\"styleCycle_286\" variable=\"gov\"/>\n      <x variable=\"births\"/>\n      <y variable=\"death\"/>\n    </point>\n    <functionGuide style=\"style_251\" value=\"(x - 10) / 2\"/>\n  </graph>\n  <container id=\"container_109\">\n    <!-- Size -->\n    <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n    <location method=\"sizeToContent\" part=\"width\"/>\n    <location method=\"sizeToContent\" part=\"height\"/>\n    <location method=\"fixed\" part=\"top\" value=\"0%\"/>\n    <location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n    <legend id=\"legend_103\" tickTextStyle=\"style_235\">\n      <!-- Size -->\n      <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n      <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n      <location method=\"sizeToContent\" part=\"height\"/>\n      <location method=\"fixed\" part=\"top\" value=\"8%\"/>\n      <label style=\"style_225\">\n        <text>POP_1983</text>\n      </label>\n      <legendTarget target=\"color_101\"/>\n    </legend>\n    <legend tickTextStyle=\"style_237\">\n      <!-- Size -->\n      <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n      <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n      <location method=\"sizeToContent\" part=\"height\"/>\n      <location method=\"attach\" part=\"top\" target=\"legend_103\"/>\n      <label style=\"style_227\">\n        <text>GOV</text>\n      </label>\n      <legendTarget target=\"shapeAesthetic_102\"/>\n    </legend>\n  </container>\n  <!-- Styles -->\n  <style id=\"style_219\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" opacity=\"1\" size=\"5pt\"/>\n  <style id=\"style_221\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n  <style id=\"style_223\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n  <style id=\"style_225\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n  <style id=\"style_227\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n  <style id=\"style_229\" font-family=\"Verdana\"/>\n  <style id=\"style_231\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n  <style id=\"style_233\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n  <style id=\"style_235\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n  <style id=\"style_237\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n  <style id=\"style_243\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n  <style id=\"style_245\" color=\"#EBEBEB\" color2=\"black\"/>\n  <style id=\"style_251\" color=\"#898989\" color2=\"transparent\" size=\"1px\"/>\n  <!-- Style Cycles -->\n  <styleCycle id=\"styleCycle_254\">\n    <cycle>\n      <style color=\"#5573b7\"/>\n      <style color=\"#ffd75d\"/>\n      <style color=\"#76b142\"/>\n      <style color=\"#f26521\"/>\n      <style color=\"#aa5faf\"/>\n      <style color=\"#b8cddf\"/>\n      <style color=\"#ee105a\"/>\n      <style color=\"#ffb50a\"/>\n      <style color=\"#0b499d\"/>\n      <style color=\"#fe4e11\"/>\n      <style color=\"#019069\"/>\n      <style color=\"#7fced9\"/>\n      <style color=\"#e21c8b\"/>\n      <style color=\"#0076a4\"/>\n      <style color=\"#ff9e7c\"/>\n      <style color=\"#00736a\"/>\n      <style color=\"#99cc99\"/>\n      <style color=\"#f16d7e\"/>\n      <style color=\"#914193\"/>\n      <style color=\"#498dc8\"/>\n      <style color=\"#c69c6d\"/>\n      <style color=\"#bc1a78\"/>\n      <style color=\"#c6df9c\"/>\n      <style color=\"#7da7d9\"/>\n      <style color=\"#ce2f4c\"/>\n      <style color=\"#605ca8\"/>\n      <style color=\"#e89cc9\"/>\n      <style color=\"#8596aa\"/>\n      <style color=\"#fbe081\"/>\n      <style color=\"#004c8d\"/>\n    </cycle>\n  </styleCycle>\n  <styleCycle id=\"styleCycle_286\">\n    <cycle>\n      <style symbol=\"circle\"/>\n      <style symbol=\"square\"/>\n      <style symbol=\"cross\"/>\n      <style symbol=\"polygon\"/>\n      <style symbol=\"flower\"/>\n      <style symbol=\"bowtie\"/>\n      <style symbol=\"star\"/>\n      <style symbol=\"line\"/>\n      <style symbol=\"arrow\"/>\n    </cycle>\n  </styleCycle>\n</visualization>";
	}
	
	/**
	 * Uses the same data file as getGraphXml, but the graph has two point elements, differing only
	 * in summary statistic max versus min, and one functionGuide. There are no aesthetics, no
	 * container and no legend element anywhere.
	 */
	private String getGraphWithoutLegendXml() {
		return "<?xml version=\"1.0\"?>\n\n<visualization style=\"style_561\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n  <!-- Data -->\n  <delimitedFileSource id=\"delimitedFileSource_495\" fileName=\"../data/ourworld.csv\"/>\n  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_495\" sourceName=\"GOV\"/>\n  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_495\" sourceName=\"POP_1983\"/>\n  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_495\" sourceName=\"BIRTH_RT\"/>\n  <!-- Structure -->\n  <graph cellStyle=\"style_563\" style=\"style_553\">\n    <coordinates>\n      <dimension>\n        <axis>\n          <label style=\"style_549\">\n            <text>BIRTH_RT</text>\n          </label>\n          <majorTicks style=\"style_555\"/>\n        </axis>\n      </dimension>\n      <dimension>\n        <axis>\n          <label style=\"style_551\">\n            <text>POP_1983</text>\n          </label>\n          <majorTicks style=\"style_557\"/>\n        </axis>\n      </dimension>\n    </coordinates>\n    <point dot=\"true\" style=\"style_545\">\n      <summaryStatistic method=\"max\"/>\n      <x variable=\"birth\"/>\n      <y variable=\"pop\"/>\n    </point>\n    <point dot=\"true\" style=\"style_547\">\n      <summaryStatistic method=\"min\"/>\n      <x variable=\"birth\"/>\n      <y variable=\"pop\"/>\n    </point>\n    <functionGuide style=\"style_567\" value=\"x * 2\"/>\n  </graph>\n  <!-- Styles -->\n  <style id=\"style_545\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" size=\"5pt\" symbol=\"star\"/>\n  <style id=\"style_547\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" size=\"5pt\" symbol=\"square\"/>\n  <style id=\"style_549\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n  <style id=\"style_551\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n  <style id=\"style_553\" font-family=\"Verdana\"/>\n  <style id=\"style_555\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n  <style id=\"style_557\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n  <style id=\"style_561\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n  <style id=\"style_563\" color=\"#EBEBEB\" color2=\"black\"/>\n  <style id=\"style_567\" color=\"#898989\" color2=\"transparent\" size=\"1px\"/>\n</visualization>";
	}
}
