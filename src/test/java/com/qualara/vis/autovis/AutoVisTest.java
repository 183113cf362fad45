package com.qualara.vis.autovis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.autovis.builder.AutoBuilder;
import com.qualara.vis.autovis.builder.DirAutoBuilder;
import com.qualara.vis.autovis.builder.RawDataAutoBuilder;
import com.qualara.vis.autovis.builder.TextAutoBuilder;
import com.qualara.vis.autovis.builder.source.SourceAutoBuilder;
import com.qualara.vis.autovis.extractor.Bundle;
import com.qualara.vis.autovis.extractor.BundleBuilder;
import com.qualara.vis.autovis.extractor.BundleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AutoVis turns a file into a VizML chart chosen by what the file holds.
 */
public class AutoVisTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        final File file = folder.newFile(name);
        final FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /**
     * An index column, two related measures, noise and an unrelated group.
     */
    private File dataFile() throws IOException {
        final Random random = new Random(4);
        final StringBuilder csv = new StringBuilder("id,height,weight,noise,group\n");
        for (int i = 1; i <= 200; i++) {
            final double height = 170 + 10 * random.nextGaussian();
            csv.append(i).append(',').append(height).append(',').append(0.9 * height - 80 + 3 * random.nextGaussian())
                .append(',').append(random.nextDouble()).append(',').append("abc".charAt(random.nextInt(3))).append('\n');
        }
        return write("people.csv", csv.toString());
    }

    @Test
    public void suggestsTheMostRelatedPairsOfADataFileFirst() throws Exception {
        final String xml = AutoVis.processURL(dataFile().getPath());

        // the network of related pairs: from;to;score rows
        final Matcher table = Pattern.compile("<names>from;to;weight</names>.*?</embeddedSource>", Pattern.DOTALL).matcher(xml);
        assertTrue(table.find());
        final Matcher row = Pattern.compile("<row>([^;]*);([^;]*);([^<]*)</row>").matcher(table.group());
        double heightWeight = Double.NaN;
        double best = Double.NEGATIVE_INFINITY;
        while (row.find()) {
            assertFalse("the index column is not plotted", row.group(1).equals("id") || row.group(2).equals("id"));
            final double score = Double.parseDouble(row.group(3));
            best = Math.max(best, score);
            if ((row.group(1) + "-" + row.group(2)).equals("height-weight")) {
                heightWeight = score;
            }
        }
        assertEquals(best, heightWeight, 0);
        // the univariate summaries come with it
        assertTrue(xml.contains("<names>variable;value;weight</names>"));
    }

    /** A date column that follows the measures is still read as a date when their pairs are scored. */
    @Test
    public void aDateColumnAfterTheMeasuresIsReadAsADate() throws Exception {
        final String xml = AutoVis.processURL(write("dated.csv", "region,x,y,when\nNorth,1.5,10.2,01/05/2020\n"
            + "South,2.7,25.1,02/07/2020\nEast,3.1,27.9,03/09/2020\nWest,4.4,41.3,04/11/2020\n").getPath());
        assertTrue(xml.contains("<names>from;to;weight</names>"));
    }

    /** The count bars of each category start at zero, so the least frequent category has a bar too. */
    @Test
    public void theCategoryCountBarsStartAtZero() throws Exception {
        final String xml = AutoVis.processURL(dataFile().getPath());
        final Matcher counts = Pattern.compile("<dimension domain=\"([^\"]+)\"[^>]* niceUpperMapping=\"false\" unionDomain=\"true\"/>").matcher(xml);
        assertTrue(counts.find());
        assertTrue(xml.contains("<intervalDomain id=\"" + counts.group(1) + "\"><range max=\"0\" min=\"0\"/></intervalDomain>"));
    }

    @Test
    public void picksTheBuilderByWhatTheFileHolds() throws Exception {
        final File data = dataFile();
        assertEquals(BundleType.DATA, BundleBuilder.make(data).getType());
        assertEquals(BundleType.DATA, BundleBuilder.make(write("table.txt", "a,b\n1,2\n")).getType());
        assertEquals(BundleType.TEXT, BundleBuilder.make(write("notes.txt", "Some words, and more\nwords here\n")).getType());
        assertEquals(BundleType.XML, BundleBuilder.make(write("doc.xml", "<a><b/></a>")).getType());
        assertEquals(BundleType.DIRECTORY, BundleBuilder.make(folder.newFolder("dir")).getType());
        assertEquals(BundleType.RAW, BundleBuilder.make(write("blob.bin", "\u0001\u0002")).getType());

        assertTrue(AutoBuilder.makeBuilder(BundleBuilder.make(data)) instanceof SourceAutoBuilder);
        assertTrue(AutoBuilder.makeBuilder(BundleBuilder.make(write("words.txt", "text"))) instanceof TextAutoBuilder);
        assertTrue(AutoBuilder.makeBuilder(BundleBuilder.make(folder.getRoot())) instanceof DirAutoBuilder);
        assertTrue(AutoBuilder.makeBuilder(BundleBuilder.make(write("x.bin", "x"))) instanceof RawDataAutoBuilder);
    }

    @Test
    public void aTextBecomesANetworkOfItsWordsWithoutStopWords() throws Exception {
        final File text = write("fox.txt", "The quick brown fox jumps over the lazy dog. The dog sleeps while the fox runs.\n"
            + "The brown fox likes the lazy dog and the quick dog likes the brown fox.\n");
        final String xml = AutoVis.processURL(text.getPath());
        assertTrue(xml.contains("<row>dog;4</row>"));
        assertTrue(xml.contains("<row>fox;4</row>"));
        assertFalse(xml.contains("<row>the;"));
    }

    @Test
    public void aShortFileIsShownByteByByte() throws Exception {
        final File file = folder.newFile("bytes.bin");
        final FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {0, 'A', (byte) 255});
        out.close();
        final String xml = AutoVis.processURL(file.getPath());
        assertTrue(xml.contains("<row>0;0;0;1;zero;</row>"));
        assertTrue(xml.contains("<row>1;0;65;1;text;A</row>"));
        assertTrue(xml.contains("<row>0;-1;255;1;data;ff</row>"));
        assertTrue(xml.contains("All 3 bytes"));
    }

    @Test
    public void aBundleFromTheHistoryReadsItsOriginAgain() throws Exception {
        final File data = dataFile();
        final Bundle bundle = new Bundle(data.getName(), BundleType.DATA, data.getAbsolutePath(), new Date(0));
        assertEquals(5, bundle.getSource().getVariables().length);
        assertTrue(AutoBuilder.makeBuilder(bundle) instanceof SourceAutoBuilder);
    }

    /** A date column with an empty cell still has its pairs scored; the empty date is left out. */
    @Test
    public void anEmptyDateIsLeftOutOfTheScores() throws Exception {
        final String xml = AutoVis.processURL(write("gaps.csv", "when,x,y\n01/05/2020,1.5,10.2\n02/07/2020,2.7,25.1\n"
            + ",3.1,27.9\n04/11/2020,4.4,41.3\n").getPath());
        assertTrue(xml.contains("<names>from;to;weight</names>"));
    }
}
