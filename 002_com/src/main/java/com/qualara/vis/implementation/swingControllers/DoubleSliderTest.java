/*
 * Checks DoubleSlider in its numeric, date and category spaces by reading the low and high
 * DataValues after construction and after setValues. A main shows one slider of each kind in its
 * own window. The expected values follow from the slider's integer index mapping, so changing step
 * sizes or major spacing in DoubleSlider changes these numbers.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.test.ChartXMLFactory;
import com.qualara.vis.util.ExtendedTestCase;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Tests for DoubleSlider.
 *
 *
 */
public class DoubleSliderTest extends ExtendedTestCase
{

    /** A main that lets you see the slider work */
    public static void main(String[] args)
            throws ParseException, IOException
    {

        try
        {
            // A failure to load the platform look and feel is ignored, which leaves the default
            // Swing look; the demo only needs the sliders shown.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }

        JFrame frame = new JFrame("Double test");
        DoubleSlider slider = new DoubleSlider(new DataValue(1.0), new DataValue(22.0), Locale.getDefault());
        frame.getContentPane().add(slider);
        frame.setLocation(200, 200);
        frame.setSize(600, 100);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);

        JFrame frame1 = new JFrame("Date test");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outFormat = new SimpleDateFormat("d MMM");
        Date date1 = dateFormat.parse("2001-11-01");
        Date date2 = dateFormat.parse("2002-8-01");
        DoubleSlider slider1 = new DoubleSlider(new DataValue(date1), new DataValue(date2), outFormat, Locale.getDefault());
        frame1.getContentPane().add(slider1);
        frame1.setLocation(200, 400);
        frame1.setSize(600, 100);
        frame1.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame1.setVisible(true);

        JFrame frame2 = new JFrame("String test");
        DoubleSlider slider2 = new DoubleSlider(makeLongList());
        frame2.getContentPane().add(slider2);
        frame2.setLocation(200, 600);
        frame2.setSize(600, 100);
        frame2.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame2.setVisible(true);
    }

    private static Collection makeLongList()
            throws IOException
    {
        // TreeSet keeps the words sorted and drops repeats, giving the string slider its
        // categories in alphabetical order.
        TreeSet set = new TreeSet();
        // The brushing chart XML serves only as a source of many distinct labels; numbers and
        // symbols are skipped by keeping TT_WORD tokens alone.
        final StreamTokenizer tok = new StreamTokenizer(new StringReader(ChartXMLFactory.brushingXML()));
        while (true)
        {
            int result = tok.nextToken();
            if (result == StreamTokenizer.TT_EOF) break;
            if (result != StreamTokenizer.TT_WORD)
                continue;
            if (tok.sval != null)
                set.add(tok.sval);
        }
        return set;
    }

    public void testSliderForDoubles() throws Exception
    {
        DoubleSlider slider = new DoubleSlider(new DataValue(1.0), new DataValue(22.0), Locale.getDefault());
        assertEquals(new DataValue(1.0), slider.getLowValue());
        // The initial extent is the major tick spacing; a high value of 3.0 means that spacing is
        // 20 of the 210 index positions covering 1 to 22.
        assertEquals(new DataValue(3.0), slider.getHighValue());
        assertEquals(0, slider.getValue());

        // 11 and 15 map to indexes 100 and 140, which map back exactly, so both values round-trip.
        slider.setValues(new DataValue(11.0), new DataValue(15.0));
        assertEquals(new DataValue(11.0), slider.getLowValue());
        assertEquals(new DataValue(15.0), slider.getHighValue());
    }

    public void testSliderForDates() throws Exception
    {
        DateFormat inFormat = new SimpleDateFormat("yyyy-M-d");
        DateFormat outFormat = new SimpleDateFormat("MMM, yy");
        Date date1 = inFormat.parse("2001-11-01");
        Date date2 = inFormat.parse("2002-8-01");
        DoubleSlider slider = new DoubleSlider(new DataValue(date1), new DataValue(date2), outFormat, Locale.getDefault());
        // Extent starts at the major spacing, and 30 is the spacing the date converter picks for
        // day steps. The high value therefore lands 30 days after 1 Nov 2001, on 1 Dec.
        assertEquals(30, slider.getExtent());
        // Expected strings use English month abbreviations, and SimpleDateFormat formats with the
        // default locale, so these checks assume an English default.
        assertEquals("Nov, 01", toString(outFormat, slider.getLowValue()));
        assertEquals("Dec, 01", toString(outFormat, slider.getHighValue()));
        // The end date 2 May falls between day steps; getIndex settles on the last step not after
        // it, which still formats as May.
        slider.setValues(new DataValue(inFormat.parse("2002-3-01")), new DataValue(inFormat.parse("2002-5-2")));
        assertEquals("Mar, 02", toString(outFormat, slider.getLowValue()));
        assertEquals("May, 02", toString(outFormat, slider.getHighValue()));
    }

    public void testSliderForStrings() throws Exception
    {
        // Six categories give indexes 0 to 5, and the category constructor sets extent 0, so low
        // and high start equal.
        DoubleSlider slider = new DoubleSlider(Arrays.asList(new Object[]{"a", "b", "c", "d", "e", "f"}));
        assertEquals(0, slider.getExtent());
        assertEquals(new DataValue("a"), slider.getLowValue());
        assertEquals(new DataValue("a"), slider.getHighValue());

        // b and e are indexes 1 and 4, giving an extent of 3.
        slider.setValues(new DataValue("b"), new DataValue("e"));
        assertEquals(new DataValue("b"), slider.getLowValue());
        assertEquals(new DataValue("e"), slider.getHighValue());
    }

    /**
     * Formats the date held in a DataValue so that date results can be compared as text.
     */
    private String toString(DateFormat dateFormat, DataValue v)
    {
        return dateFormat.format(v.toDate());
    }
}
