/*
 * JUnit 3 tests for StyleParser, covering block splitting, the keys parseStatements produces,
 * global flags, cycle parsing and the target-matching regex. Each test builds a sheet string and
 * checks counts on the result, so the expected numbers depend on how StyleStatement and
 * CycleStatement split targets.
 */
package com.qualara.vis.action.stylesheet;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import junit.framework.TestCase;

public class StyleParserTest extends TestCase {

	public void testBuildStatements() throws StyleSheetException {
		String ss = 
"label, majorTicks { font-size: 12pt; font-style:italic } \n"+
	" label frame={ color:white; visible: true }         \n\n"+
	"* { font-style: plain }  \n"+
	"graph#3 { visible: false } \n  \t "+
	"graph#2 minorTicks.mark { stroke-dasharray: 1px,2px } \n";
		
		StyleStatement[] statements = StyleParser.buildStatements(ss);
		// Five brace blocks are expected to give six statements, so one block here yields two.
		assertEquals(6,statements.length);
		for(int i=0;i<statements.length;i++) {
			assertNotNull(statements[i]);
		}
		
		String ss2 =
"\n\n label, majorTicks { font-size: 12pt; font-style:italic } \n          \n\n  \n \n"+
	"  \t graph#2 minorTicks.mark { stroke-dasharray: 1px,2px } \n \n";
		statements = StyleParser.buildStatements(ss2);
		// Two blocks give three statements; the blank and tab-only lines between them produce
		// nothing.
		assertEquals(3,statements.length);
		for(int i=0;i<statements.length;i++) {
			assertNotNull(statements[i]);
		}
	}
	
	public void testBuildStatementsBad() throws StyleSheetException {
		String ss = " \n";
		assertNull(StyleParser.buildStatements(null));
		// Null and whitespace-only sheets both give null rather than an empty array.
		assertNull(StyleParser.buildStatements(ss));
		
		try {
			// A block with an empty target and body must raise StyleSheetException, not be skipped
			// like blank text.
			StyleParser.buildStatements(" {} ");
			fail();
		} catch (StyleSheetException se) { }
		
	}
	
	public void testParseStatements() throws StyleSheetException {
		String ss = 
		"label { font-size: 12pt; font-style:italic } \n"+
			" label textFrame={ color:white; visible: true }         \n\n"+
			" * { font-style: plain }  \n"+
			"graph#3 { visible: false } \n  \t "+
			"graph#2 minorTicks mark={ stroke-dasharray: 1px,2px } \n";
		
		Map map = StyleParser.parseStatements(ss);
		
		// Five keys are expected from these five blocks.
		assertEquals(5,map.size());
		List list;
		list = (List)map.get(StyleParser.LABEL);
		assertEquals(1,list.size());
		// "label" alone is flagged global for its key, while the "label textFrame" statement filed
		// under textframe is not.
		assertTrue(((StyleStatement)list.get(0)).isGlobal());
		list = (List)map.get(StyleParser.TEXT_FRAME);
		assertEquals(1,list.size());
		assertFalse(((StyleStatement)list.get(0)).isGlobal());

	}
	public void testParseColorCycle() throws StyleSheetException {
		String ss = 
		"label { font-size: 12pt; font-style:italic } \n"+
		" cycle color={pink; magenta; cyan; blue}\n"
		;
		
		Map map = StyleParser.parseStatements(ss);
		// The cycle block is left out of parseStatements, so only the "label" key remains.
		assertEquals(1,map.size());
		
		Map cycleMap = StyleParser.parseCycleStatements(ss);
		assertEquals(1,cycleMap.size());
		
		CycleStatement cycle = (CycleStatement) cycleMap.get("cycle color");
		String[] aesthetics = cycle.getAesthetics();
		assertEquals(4,aesthetics.length);
		assertEquals("pink",aesthetics[0]);
		assertEquals("magenta",aesthetics[1]);
		assertEquals("cyan",aesthetics[2]);
		assertEquals("blue",aesthetics[3]);
	}
	
	public void testParse2CyclesDashAndColor() throws StyleSheetException {
		String ss = 
		"cycle stroke-dasharray = {1px,2px; 2px, 4px; 10px, 20px}"+'\n'+
		"cycle color={pink; magenta; cyan; blue}"+'\n'
		;
				
		Map map = StyleParser.parseStatements(ss);
		// A sheet of only cycle blocks gives no style statements, so parseStatements returns null.
		assertNull(map);
		
		Map cycleMap = StyleParser.parseCycleStatements(ss);
		assertEquals(2,cycleMap.size());
		
		CycleStatement cycle = (CycleStatement) cycleMap.get("cycle color");
		String[] aesthetics = cycle.getAesthetics();
		assertEquals(4,aesthetics.length);
		assertEquals("pink",aesthetics[0]);
		assertEquals("magenta",aesthetics[1]);
		assertEquals("cyan",aesthetics[2]);
		assertEquals("blue",aesthetics[3]);

		cycle = (CycleStatement) cycleMap.get("cycle stroke-dasharray");
		aesthetics = cycle.getAesthetics();
		assertEquals(3,aesthetics.length);
		// Semicolons separate values while commas stay inside a value, so "1px,2px" is a single
		// aesthetic.
		assertEquals("1px,2px",aesthetics[0]);
		assertEquals("2px, 4px",aesthetics[1]);
		assertEquals("10px, 20px",aesthetics[2]);
	}
		
	public void testLabelingLabelDeconfliction() throws StyleSheetException {
		String ss = 
"label, majorTicks { font-size: 12pt; font-style:italic } \n"+
	" label textFrame={ color:white; visible: true }         \n\n"+
	" * { font-style: plain }  \n"+
	"graph#3 { visible: false } \n  \t "+
	"labeling {font-size:9px} \n labeling label {font-style:bold} \n"+
	"graph#2 minorTicks mark={ stroke-dasharray: 1px,2px } \n";
		Map map = StyleParser.parseStatements(ss);
		
		// Seven keys are expected once the "labeling" and "labeling label" blocks are added to the
		// earlier sheet.
		assertEquals(7,map.size());	
	}
	
	public void testPatternMatching() {
		Pattern linePattern = Pattern.compile(StyleParser.StaticDebugger.buildRegex(StyleParser.LINE));
		String match[] = new String[] {
			"line, path, edge, point, area, polygon, interval",
			"line#2, path#2, edge#2, point#2, area#2, polygon#2, interval#2, schema#2",
			"line#3, path#3, edge#3, point#3, area#3, polygon#3, interval#3, schema#3",
			"line, path, edge"
		};
		String nomatch[] = new String[] {
			"gridline"
		};
		
		for(int i=0;i<match.length;i++) {
			String target = match[i];
			assertTrue("\""+target+"\" failed incorrectly",linePattern.matcher(target).find());
		}
		for(int i=0;i<nomatch.length;i++) {
			String target = nomatch[i];
			// "gridline" must not match, because the regex requires "line" to start the text or
			// follow a comma or space.
			assertFalse("\""+target+"\" matched incorrectly",linePattern.matcher(target).find());
		}
	}

	public void testLabelParts() throws StyleSheetException {
		String ss =
			"* { font-family:Arial; }\n"+
			"gridline {color:gray} \n"+
			"label { color:black }\n"+
			"label.title { font-wieght:bold; font-size:16pt; color:blue }\n"+
			"label.subtitle { font-wieght:bold; font-size:12pt;  color:blue }\n"+
		    "label.subsubtitle { font-size:12pt;  color:blue }\n"+
		    "label.footnote { font-style:italic;  color:red }\n"+
			"label.subfootnote { font-style:italic;  color:orange }\n"+
			"label.subsubfootnote { color:green }\n"+
		    "label.layer { color:navy}";
		
		Map map = StyleParser.parseStatements(ss);
		
		// Ten keys: "*", "gridline", plain "label" and the seven purposed "label." keys.
		assertEquals(10,map.size());	
	}
}
