/*
 * Writes specifications to VizML with toXml, parses the UTF-8 bytes back through the
 * VisualizationSpecification stream constructor, and compares chosen fields of the copy with what
 * was set. The cases are a delimited file source with a data reduction, source variables used by
 * an interval with a mean statistic, a SAV file source, two kinds of controller on one graph, and
 * an embedded column that holds a null.
 */
package com.qualara.vis.specification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataReductionSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class VizmlRoundTripTest {

	@Test
	public void aWrittenSpecificationReadsBackTheSame() throws Exception {
		VisualizationSpecification spec = new VisualizationSpecification();
		// A semicolon delimiter and a limit of 500 are set so that both can be checked on the
		// copy; a default value coming back would fail those checks.
		DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification("data.csv", ";", true);
		data.setDataReductionChild(new DataReductionSpecification(Integer.valueOf(500), "weight"));
		spec.addData(data);
		// The third argument is true for kind and false for value, so the written form has to keep
		// it per variable for equivalent to hold at the end.
		SourceVariableSpecification kind = new SourceVariableSpecification("kind", data, true);
		SourceVariableSpecification value = new SourceVariableSpecification("value", data, false);
		spec.addVariable(kind);
		spec.addVariable(value);
		GraphSpecification graph = new GraphSpecification();
		graph.addCoordinates(new CoordinatesSpecification(2, true));
		IntervalSpecification interval = new IntervalSpecification();
		interval.setX(kind);
		interval.setY(value);
		interval.addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));
		graph.addElement(interval);
		spec.addFrame(graph);

		// The copy is built only from the bytes of the written XML, so every field checked below
		// has to pass through the VizML form.
		VisualizationSpecification read = new VisualizationSpecification(new ByteArrayInputStream(spec.toXml().getBytes("UTF-8")));

		IntervalSpecification readInterval = (IntervalSpecification) read.getGraphSpecifications()[0].getElementSpecifications()[0];
		// getX gives the general variable type, so it is cast to reach getSourceName; "kind" was
		// the first constructor argument of that variable.
		assertEquals("kind", ((SourceVariableSpecification) readInterval.getX()).getSourceName());
		assertEquals(SummaryType.MEAN, ((SummaryStatisticSpecification) readInterval.getStatistics()[0]).getMethod());
		DelimitedFileSourceSpecification readData = (DelimitedFileSourceSpecification) read.getDataSpecifications()[0];
		assertEquals(";", readData.getDelimiter());
		assertEquals(Integer.valueOf(500), readData.getDataReductionChild().getMaxRows());
		// The fields above are samples; equivalent then compares the whole original with the copy.
		assertTrue(spec.equivalent(read));
	}

	@Test
	public void savFileSourcesAndSwingControllersReadBack() throws Exception {
		VisualizationSpecification spec = new VisualizationSpecification();
		spec.addData(new SavFileSourceSpecification("survey.sav"));
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		// Both controllers are attached to the same graph, and the copy is expected to hold
		// exactly one of each kind, so neither may be lost or duplicated on reading.
		spec.addInteraction(new SwingControllerSpecification(graph));
		spec.addInteraction(new FacetSortControllerSpecification(graph));

		VisualizationSpecification read = new VisualizationSpecification(new ByteArrayInputStream(spec.toXml().getBytes("UTF-8")));

		assertEquals("survey.sav", ((SavFileSourceSpecification) read.getDataSpecifications()[0]).getFilePath());
		assertEquals(1, read.findDescendantsOfType(SwingControllerSpecification.class).length);
		assertEquals(1, read.findDescendantsOfType(FacetSortControllerSpecification.class).length);
	}

	@Test
	public void aSingleEmbeddedColumnWithAMissingValueReadsBack() throws Exception {
		VisualizationSpecification spec = new VisualizationSpecification();
		// One column named kind holding "a" and null; the assertion below expects the null to come
		// back as a null entry.
		spec.addData(new EmbeddedSourceSpecification(new String[] { "kind" }, new Object[] { new String[] { "a", null } }));

		VisualizationSpecification read = new VisualizationSpecification(new ByteArrayInputStream(spec.toXml().getBytes("UTF-8")));

		EmbeddedSourceSpecification readData = (EmbeddedSourceSpecification) read.getDataSpecifications()[0];
		assertArrayEquals(new String[] { "a", null }, (String[]) readData.getData()[0]);
	}
}
