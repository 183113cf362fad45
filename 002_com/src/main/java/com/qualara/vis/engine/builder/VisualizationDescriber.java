/*
 * Answers text descriptions of a visualization through the Describable interface. describe chooses
 * the output by the descriptor's prefix: runtime memory, processor count and system properties, or
 * the specification written as XML. Any other descriptor yields an empty string.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.labels.Describable;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

public class VisualizationDescriber implements Describable {

	private VisualizationSpecification spec;

	public VisualizationDescriber( VisualizationSpecification spec )
	{
		this.spec= spec;
	}

	public AString describe( String descriptor,int i,Format format )
	{
		StringWriter out= new StringWriter();
		PrintWriter p= new PrintWriter(out);

		// Prefix match, so any descriptor beginning with "system" or "xml" is accepted.
		if ( descriptor.startsWith("system"))
		{
			writeSystemInfo(p);
		} else if ( descriptor.startsWith("xml") ) {
			writeXML(p);
		}

		p.close();
		return new AString( out.getBuffer().toString() );
	}

	private void writeXML( PrintWriter p )
	{
		try {
			spec.writeXml(p);
		} catch (IOException e) {
			// On an IOException only a warning is logged, and describe returns whatever was
			// written before the failure.
			Log.warning("VisualizationDescriber","writeXML","IOException");
		}

	}

	private void writeSystemInfo( PrintWriter p )
	{
		Runtime runtime= Runtime.getRuntime();
		// A collection, then finalization, then another collection, so the memory figures below
		// are read after garbage has been reclaimed.
		runtime.gc();
		runtime.runFinalization();
		runtime.gc();
		int processors= runtime.availableProcessors();
		long maxMemory= runtime.maxMemory();
		long totalMemory= runtime.totalMemory();
		long freeMemory= runtime.freeMemory();
        p.print("Memory: ");
        p.print("max = "+maxMemory);
        p.print(", total = "+totalMemory);
        p.println(", free = "+freeMemory);
        p.println("# Processors = "+processors);


		p.print("Properties: ");
		Properties properties= System.getProperties();
		Enumeration enumeration= properties.keys();
		// Properties are printed on one line as key=value, separated by commas, with no comma
		// after the last one.
		while (enumeration.hasMoreElements()) {
			Object key= enumeration.nextElement();
			p.print(key+"="+properties.get(key));
			if ( enumeration.hasMoreElements() ) p.print(", ");
		}
		p.println();
	}

	public int getItemCount() {
		// Always one item, whichever descriptor is asked for.
		return 1;
	}
}
