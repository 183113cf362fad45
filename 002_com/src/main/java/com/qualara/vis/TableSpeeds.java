/*
 * Benchmarks a table built entirely in code, with no specification file. The data is synthetic: an
 * index column plus one column and one row category per requested level. It is drawn as a cross of
 * nested column facets against nested row facets. Each cell holds an invisible interval labelled
 * by the index. main runs the same specification three times without output as warmup, then once
 * more to print phase timings and save tableSpeedImage.png.
 */
package com.qualara.vis;

import com.qualara.vis.action.dimension.AddPanelLabelAction;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.AutoFitType;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

public class TableSpeeds {

	private static final Random r = new Random();

	/**
	 * The source columns are V0..V(2n) for n levels. V0 feeds the interval's label, and V1..V(2n)
	 * feed the faceting. ensureFacetLayout runs before the facet layout child is fetched on the
	 * next line, and the style sheet is applied last, to the finished specification.
	 */
	private static VisualizationSpecification makeSpec(int[] categories) throws VisualizationException {
		VisualizationSpecification spec = new VisualizationSpecification();
		EmbeddedSourceSpecification source =
			new EmbeddedSourceSpecification(makeNames(categories), makeData(categories));
		spec.addData(source);
		GraphSpecification graph = new GraphSpecification();
		graph.addCoordinates(new CoordinatesSpecification());
		IntervalSpecification interval = new IntervalSpecification();
		interval.addAesthetic(new LabelingSpecification
				(new SourceVariableSpecification("V0", source, true)));
		graph.addElement(interval);
		graph.setFacetingChild(makeFaceting(categories.length, source));
		spec.addFrame(graph);
		
		AddPanelLabelAction.ensureFacetLayout(graph);
		modifyLayout(graph.getFacetLayoutChild());
		
		new StyleSheetAction(STYLES).modify(spec);

		return spec;
	}
	
	/**
	 * These styles hide the interval completely with transparent colours and zero opacity, so the
	 * cells show only their labels and gray gridlines. Facet axis lines are transparent, while
	 * axis labels and tick marks stay black.
	 */
	private static final String STYLES = 
		"interval {color:transparent; color2:transparent; opacity:0; opacity2:0}\n"+
		"gridline {color:gray}\n"+
		"visualization {padding: 30px; color:white}\n"+
		"facetLayout majorTicks mark={visible:false}\n"+
		"labeling textFrame={visible:false}\n"+
		"majorTicks tickFrame={color:beige; color2:black}\n"+
		"graph cell={size:100%,20px,100px}\n"+
		"facetLayout axis {color:transparent}\n"+
		"facetLayout axis label {color:black}\n"+
		"facetLayout majorTicks {color:black}\n";
	
	/**
	 * Makes a table layout that auto-fits both ways the corner child, and sets the gap between
	 * every facet level to zero.
	 */
	private static void modifyLayout(FacetLayoutSpecification layout) {
		TableLayoutSpecification spec = new TableLayoutSpecification();
		spec.setAutoFit(AutoFitType.BOTH);
		layout.setCornerChild(spec);
		FacetLevelSpecification[] facetLevels = layout.getFacetLevels();
		for (FacetLevelSpecification fl : facetLevels) {
			fl.setGap(Length.ZERO);
		}
		
	}

	/**
	 * The first num category columns are nested on x and the next num on y. For num=4, x nests
	 * V1..V4, y nests V5..V8, and the two nests are crossed.
	 */
	private static FacetingSpecification makeFaceting(int num, EmbeddedSourceSpecification source) {
		NestSpecification x = new NestSpecification();
		NestSpecification y = new NestSpecification();
		for (int i=0;i<num;i++) {
			x.addOperand(new SourceVariableSpecification("V" +  (i+1), source, true));
			y.addOperand(new SourceVariableSpecification("V" +  (i+1+num), source, true));
		}
		return new FacetingSpecification(new CrossSpecification(x,y));
	}

	/**
	 * Data is column-major (data[column][record]) with N*N records, where N is the first level's
	 * size. Each record pairs an outer index i1 with an inner index i2. For {30,10,2,1} there are
	 * 900 records in 9 columns. Column j+1 holds (j+1)+"C"+(i1 % categories[j]), so i1=13 gives
	 * "2C3" for j=1, and a level of size 1 is always "4C0". Columns from n+1 on use i2 and "R" in
	 * the same way.
	 */
	private static Object[] makeData(int[] categories) {
		int N = categories[0];
		String[][] data = new String[2*categories.length+1][N*N];
		int at = 0;
		for (int i1=0;i1<N;i1++) for (int i2=0;i2<N;i2++) {
			data[0][at] = Integer.toString(at);
			for (int j=0;j<categories.length;j++) {
				String a = j+1 + "C" + Integer.toString(i1 % categories[j]);
				String b = j+1 + "R" + Integer.toString(i2 % categories[j]);
				data[j+1][at] = a;
				data[j+categories.length+1][at] = b;
			}
			at++;
		}
		return data;
	}

	/**
	 * Names run from "V0" to "V(2n)", one per column that makeData produces, in the same order.
	 */
	private static String[] makeNames(int[] categories) {
		String[] names = new String[2*categories.length +1];
		for (int i=0;i<names.length;i++) {
			names[i] = "V"+ i;
		}
		return names;
	}

	/**
	 * The first three runs only warm up; the fourth reports and writes the image.
	 */
	public static void main(String[] args) throws Exception {
		run(false);
		run(false);
		run(false);
		run(true);
	}

	private static void run(boolean display) throws VisualizationException, IOException {
		// A fresh specification with the same level sizes is built before t1, so building it is
		// not timed.
		VisualizationSpecification spec = TableSpeeds.makeSpec(new int[] {30,10,2,1});
		long t1 = System.currentTimeMillis();
		VisualizationImplementation vis = 
			(VisualizationImplementation) VisualizationFactory.getInstance().makeVisualization(spec);
		long t2 = System.currentTimeMillis();
		vis.construct();
		long t3 = System.currentTimeMillis();
		int outputHeight = vis.getOutputHeight();
		int outputWidth = vis.getOutputWidth();
		BufferedImage image = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_4BYTE_ABGR);
		long t4 = System.currentTimeMillis();
		vis.runProcessor(new Graphics2DProcessor(image.createGraphics()));
		long t5 = System.currentTimeMillis();

		if (!display) return;

			System.out.println("Create Vis = " + (t2-t1)/1000.0);
			System.out.println("Construct  = " + (t3-t2)/1000.0);
			System.out.println("Get Size   = " + (t4-t3)/1000.0);
			System.out.println("Processor  = " + (t5-t4)/1000.0);
			System.out.println("TOTAL      = " + (t5-t1)/1000.0);
	
			ImageIO.write(image, "PNG", new File("tableSpeedImage.png"));
	}

}
