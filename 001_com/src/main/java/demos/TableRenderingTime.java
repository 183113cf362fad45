/*
 * Times how long a visualization takes to compute its output height. The specification is read
 * from the file named by the first argument, or from a default path, and built through the
 * factory. Only the getOutputHeight call falls inside the timed span.
 */
package demos;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.FileReader;

public class TableRenderingTime {
 private static String fileName="imagetests\\tablesPerformance\\freq.xml";

	public static void main(String[] args) throws Exception  {
		if (args.length >  0){
			fileName=args[0];
		}
		
		VisualizationSpecification spec = new VisualizationSpecification(new FileReader(fileName));
		Visualization vis=VisualizationFactory.getInstance().makeVisualization(spec); 
		
		// Collects garbage before timing, so leftover allocations are less likely to be reclaimed
		// during the measured call.
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		
		File outputFile = File.createTempFile("test","txt");
		outputFile.deleteOnExit();
		FontRenderContext frc = new FontRenderContext(null,true,false);

		long start=System.currentTimeMillis();
		
		try {
			int height=vis.getOutputHeight(frc);
			System.out.println("outputHeight = " + height);
		} catch (Exception exc) { 
			exc.printStackTrace();
		}
		
		long end = System.currentTimeMillis();
		outputFile.delete();
		
		
		System.out.println("Time in seconds:\t" + ((double)(end-start))/1000);
	}

}
