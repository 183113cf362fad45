/*
 * JUnit tests that read the States layer of a thinned US states file and check matching and
 * exclusion by attribute value, mostly by counting null entries in the result. Each test opens a
 * new reader on a path relative to the working directory.
 */
package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationException;

import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

	public class MapStreamReaderTest extends TestCase {
		
		private static TestSuite suite () {
			return new TestSuite(MapStreamReaderTest.class);
		}

		public static void main( String[] args ) {
			TestRunner.run( suite() );
		}
		
		/**
		 * Matched results line up with the requested names: "New Colorado" has no feature, so slot
		 * 1 stays null in the 3-long array.
		 */
		public void testChorpleth() throws IOException, VisualizationException {
			MapStreamReader reader = getReader();
			String[] names = new String[] {"Virginia", "New Colorado", "Utah"};
			MapFeature[] retval = reader.getMapFeaturesMatchingAttribute("States","STATE",names, false);
			assertEquals(3,retval.length);
			assertEquals(1,getNumberNull(retval));
			assertNull(retval[1]);
		}
		
		public void testChoroplethWithUnused() throws IOException, VisualizationException {
			MapStreamReader reader = getReader();
			String[] names = new String[] {"Virginia", "New Colorado", "Utah", "Greenland", "British Columbia"};
			MapFeature[] retval = reader.getMapFeaturesMatchingAttribute("States","STATE",names, false);
			assertEquals(5,retval.length);
			assertEquals(3,getNumberNull(retval));
			assertNull(retval[1]);
			assertNull(retval[3]);
			assertNull(retval[4]);
		}

		/**
		 * Exclusion returns only real features: 53 in the layer minus the 3 matched leaves 50.
		 */
		public void testExclude() throws IOException, VisualizationException {
			MapStreamReader reader = getReader();
			String[] names = new String[] {"Virginia", "Colorado", "Utah"};
			MapFeature[] retval = reader.getMapFeaturesMatchingAttribute("States","STATE",names, true);
			assertEquals(50,retval.length);
			assertEquals(0,getNumberNull(retval));
		}

		public void testEmptyExclude() throws IOException, VisualizationException {
			MapStreamReader reader = getReader();
			String[] names = new String[] {};
			MapFeature[] retval = reader.getMapFeaturesMatchingAttribute("States","STATE",names, true);
			// An empty list excludes nothing, so all 53 features of the layer come back.
			assertEquals(53,retval.length);
			assertEquals(0,getNumberNull(retval));
		}
		public void testExcludeWithUnused() throws IOException, VisualizationException {
			MapStreamReader reader = getReader();
			String[] names = new String[] {"Virginia", "New Colorado", "Utah", "Greenland", "British Columbia"};
			MapFeature[] retval = reader.getMapFeaturesMatchingAttribute("States","STATE",names, true);
			// Only Virginia and Utah match, so 53 − 2 = 51 remain; names with no feature exclude
			// nothing.
			assertEquals(51,retval.length);
			assertEquals(0,getNumberNull(retval));
		}

		private MapStreamReader getReader() throws IOException {
			// Resolved against the working directory, so these tests must run from a place where
			// ../data/map exists.
			FileInputStream stream = new FileInputStream("../data/map/usstatesVeryThinned.smz");
			return new MapStreamReader(stream);
		}

		private int getNumberNull (MapFeature[] mapFeatures) {
			int result = 0;
			for (int i=0; i<mapFeatures.length;i++) {
				if (mapFeatures[i] == null) {
					result++;
				}
			}
			return result;
		}

	}
