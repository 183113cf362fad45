/*
 * Builds a point-graph specification over iris data in code, adds a popup interaction whose output
 * template embeds a formatted sepal width, and checks the first title attribute of the generated
 * image map. setUp assembles a fresh specification before each test. The test then adds the popup
 * and the locale, makes the visualization and its image map, and getFirstTitle pulls the quoted
 * title text out of the map markup.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

import java.util.Locale;

import junit.framework.TestCase;

public class TestImageMapGeneration extends TestCase {
    
    /**
     * Name handed to makeImageMap for the generated map.
     */
    private static String MAP = "visMap";

    private DelimitedFileSourceSpecification dataSpec;
    private Visualization visualization;
    private PointSpecification ptSpec;
    private VisualizationSpecification visSpec;
    private VariableSpecification species;
    private VariableSpecification petalWidth;
    private VariableSpecification sepalWidth;
    private NumberFormatSpecification displayFormat;
    private GraphSpecification graphSpec;

    /**
     * Assembles a two-dimensional graph whose points are placed by species on x and petal width on
     * y and colored by sepal width. It also prepares a number format with at least four fraction
     * digits and a " mm" suffix, which the popup uses.
     */
    public void setUp() {

        this.dataSpec = new DelimitedFileSourceSpecification("../data/iris.csv");
        this.species = new SourceVariableSpecification("SPECIES", dataSpec, true);
        species.setLabel("Species");
        this.petalWidth = new SourceVariableSpecification("PETALWID", dataSpec, false);
        petalWidth.setLabel("Petal Width");
        this.sepalWidth = new SourceVariableSpecification("SEPALWID", dataSpec, false);
        sepalWidth.setLabel("Sepal Width");

        visSpec = new VisualizationSpecification();
        this.graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);
        CoordinatesSpecification coordSpec = new CoordinatesSpecification(2,false);
        graphSpec.addCoordinates(coordSpec);
        visSpec.addData(dataSpec);

        this.ptSpec = new PointSpecification();
        StyleSpecification styleSpec = new StyleSpecification();
        styleSpec.setSize(new Length(10.0f, UnitType.PX));
        // The cast succeeds only if StyleSpecification implements SymbolStyle; otherwise setUp
        // throws ClassCastException.
        ptSpec.setStyle((SymbolStyle)styleSpec);
        ptSpec.setX(species);
        ptSpec.setY(petalWidth);
        ptSpec.addAesthetic(new ColorAestheticSpecification(sepalWidth));
        graphSpec.addElement(ptSpec);
        
        this.displayFormat = new NumberFormatSpecification();
        this.displayFormat.setMinimumFractionDigits(new Integer(4));
        this.displayFormat.setSuffix(" mm");
    }


    public void testImageMapPopupTokenMappingSpec()
                                                           throws Exception {

        PopupSpecification popup = new PopupSpecification();
        popup.setTarget(ptSpec);
        // The token name "bubba" is what the $[bubba]$ placeholder in the output template refers
        // to, so each popup title receives that point's sepal width formatted through
        // displayFormat.
        TokenMappingSpecification tms = new TokenMappingSpecification(sepalWidth, "bubba");
        tms.setFormatChild(this.displayFormat);
        popup.addTokenMapping(tms);
        popup.setOutputTemplate("bloody 'ell $[bubba]$");
        visSpec.addInteraction(popup);
        // A fixed locale keeps the number formatting that the assertion expects independent of the
        // machine's default locale.
        visSpec.setLocale(Locale.US);

        visualization =
              VisualizationFactory.getInstance().makeVisualization(visSpec);
        String imageMap = visualization.makeImageMap(MAP);
        // With the format from setUp, a sepal width of 3 becomes "3.0000 mm", so the first point's
        // title should read as the template text with that value substituted.
        assertEquals("testImageMapPopupTokenMapppingSpec", this.getFirstTitle(imageMap), "bloody 'ell 3.0000 mm");
    }

    
    /**
     * Returns the text between the first pair of double quotes after the first occurrence of
     * "title". If "title" is absent the search starts at index 0, and if no pair of quotes is
     * found, substring throws StringIndexOutOfBoundsException.
     */
    private String getFirstTitle(String string) {
        int titleStart = string.indexOf("title");
        int firstQuote = string.indexOf("\"", titleStart);
        int secondQuote = string.indexOf("\"", firstQuote + 1);
        return string.substring(firstQuote + 1, secondQuote);
    }
    
}
