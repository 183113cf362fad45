/*
 * Times how long it takes to read features from the thinned US states map file, for several
 * states, one state at a time, and for the whole layer. Each read opens a new stream and returns
 * the elapsed milliseconds; main logs these as seconds.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.mapio.MapFeature;
import com.qualara.vis.mapio.MapStreamReader;
import com.qualara.vis.util.Log;

import java.io.FileInputStream;

public class MapReaderTestSpeed {

	/**
	 * Elapsed time covers opening the file, creating the reader and fetching the features. The
	 * length checks run only when the JVM has assertions enabled.
	 */
	private static int read(String[] states) throws Exception {
		long s = System.currentTimeMillis();
		FileInputStream statesIS = new FileInputStream("../data/map/usstatesThinned.smz");
		MapStreamReader reader = new MapStreamReader(statesIS);
		
		MapFeature[] features;
		if (states == null) {
			features = reader.getMapFeatures("States");
		}
		else {
			features = reader.getMapFeaturesMatchingAttribute("States", "STATE", states, false);			
		}
		if (states != null) assert (features.length == states.length);
		else assert(features.length > 40);
		return (int)(System.currentTimeMillis() - s);
	}
	
	public static void main(String[] args) throws Exception {
		
		// Three reads whose times are not logged, run before the timed reads below.
		for (int i = 0; i < 3; i++) {
			MapReaderTestSpeed.read(new String[] { "Virginia", "New Colorado", "Utah" } );				
		}
		String[] states = new String[] { "Arizona", "Utah", "Illinois", "Wyoming", "Nebraska", "Texas" };
		
		for (int i = 0; i < states.length; i++) {
			String s = states[i];
			int r = MapReaderTestSpeed.read(new String[] { s } );				
			// Milliseconds become seconds by dividing by 1000.0, so 1250 is logged as 1.25s.
			Log.info("MapReaderSpeedTest", "main", s + "\t: " + (r/1000.0) + "s" );
			
		}
		int r = MapReaderTestSpeed.read(states);				
		Log.info("MapReaderSpeedTest", "main", states.length + " states\t: " + (r/1000.0) + "s" );
		
		// A null list takes the branch that fetches every feature in the States layer.
		r = MapReaderTestSpeed.read(null);				
		Log.info("MapReaderSpeedTest", "main", "All states\t: " + (r/1000.0) + "s" );
	}
}
