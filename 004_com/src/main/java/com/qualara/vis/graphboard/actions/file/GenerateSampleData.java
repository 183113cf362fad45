/*
 * Writes a repeatable CSV of 200 made-up book records to SampleData.txt in a fixed relative
 * directory, and stops with a dialog if the directory or file check fails. main draws each row's
 * fields in dependency order: year first, then store, category and fiction flag, then hardback,
 * length and price, each built on earlier choices. Categories come from the weighted table that
 * makeTypes builds and getRandomCategory samples.
 */
package com.qualara.vis.graphboard.actions.file;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JOptionPane;

public class GenerateSampleData {

    public static void main(String[] args) throws IOException {
         // change directory to point to the graphboard source directory.
        File file = new File("../workbench/src/com/qualara/vis/graphboard/actions/file");
        if (!file.exists())  {
            JOptionPane.showMessageDialog(null, "Cannot find directory: " + file.getCanonicalPath()  +
            "\n\nTMake sure your working directory is one level down from trinity");
            return;
        }
        File spssFile = new File(file, "SampleData.txt");
        if (!spssFile.canWrite())  {
            JOptionPane.showMessageDialog(null, "Cannot write to file: " + spssFile.getCanonicalPath());
            return;            
        }
        PrintWriter out = new PrintWriter(spssFile);
        // A fixed seed makes every run produce the same rows.
        Random random = new Random(67);
        Map<String[], Double> types = makeTypes();
        
        String[] stores = new String[]{"Illinois", "New York", "California", "Texas"};
        out.println("Length,Year Published,Price,Category,Fiction,Hardback,Store,AlexRecommends,SamRecommends,RobinRecommends");
        
        for (int j = 0; j < 200; j++) {
            // Year starts in 1979..2008 and, below 2008, is pushed up by a random amount that
            // keeps it at most 2007, so later years are more common; e.g. 1990 becomes 1990..2007.
            int year = 1979 + random.nextInt(30);
            if (year < 2008) {
                year += random.nextInt(2008 - year);
            }
            
            String store;
            // Newer books may come from more stores: after 2000 all four, 1996..2000 the first
            // three, 1986..1995 the first two, earlier only the first.
            if (year > 2000) {
                store = stores[random.nextInt(4)];
            }
            else if (year > 1995) {
                store = stores[random.nextInt(3)];                
            }
            else if (year > 1985) {
                store = stores[random.nextInt(2)];                                
            }
            else {
                store = stores[0];
            }
            
            
            String[] cat = getRandomCategory(types, random);
            String category = cat[0];
            boolean fiction = cat[1].equals("true");
            boolean hardback;
            if (fiction) {
                // Older fiction is likelier to be hardback: 1979 gives 0.05 + 29/300 ≈ 0.147, and
                // 2008 gives 0.05.
                hardback = random.nextDouble() < .05 + (2008 - year) / 300.0;
            } else {
                hardback = random.nextDouble() < .4;
            }

            int length = 0; // will be overwritten below
            int newLength;
            // Fiction's mean length grows 5 pages a year from 180, e.g. 2000 gives 285; nonfiction
            // centres on 330.
            if (fiction) {
                 newLength = 180 + (year - 1979) * 5;
            }
            else {                
                newLength = 330;
            }
            // Redraws from a normal distribution whose standard deviation is a third of the mean
            // until the length reaches half the mean; the initial 0 forces at least one draw.
            while (length < newLength/2) {
                length = (int)(newLength + random.nextGaussian() * newLength / 3);
            }
            
            double price;
            if (hardback) {
                price = 20;
            }
            else {
                price = 8;
            }
            // Price adds 1 per 20 pages beyond 300, is raised 50% for nonfiction, then gets noise
            // with a standard deviation of a fifth of itself.
            if (length > 300) {
                price += (length - 300)/20.0;
            }
            if (!fiction) {
                price *= 1.5;
            }
            price += random.nextGaussian()*price/5;
            // Snaps to shop-style prices, in coarser steps as the price rises: e.g. 37.6 rounds to
            // 37.5 and becomes 37.45 or 37.49, while 7.3 rounds to 7.5 and becomes 7.49.
            if (price > 40) {
                price = 5 * Math.round(price/5) - 0.05;
            }
            else if (price > 20) {
                price = 2.5 * Math.round(price/2.5) - (random.nextBoolean() ? .05 : 0.01);
            }
            else if (price > 10) {
                price = 1.0 * Math.round(price/1.0) - (random.nextBoolean() ? .05 : 0.01);
            }
            else {
                price = 0.5 * Math.round(price/.5) - .01;
            }
            
            
            // Recommendation odds differ per column: the first favours nonfiction (0.4 vs 0.1),
            // the second the Scifi/Fantasy category (0.9 vs 0.3), and the third is a flat 0.4.
            boolean alexRecommends = random.nextDouble() < (fiction?.1: .4);
            boolean samRecommends = random.nextDouble() < (category.equals("Scifi/Fantasy")?.9:.3);
            boolean robinRecommends = random.nextDouble() < (.4);
            
            // Fields are written in header order, with booleans as yes/no or 1/0; nothing is
            // quoted, so no value may contain a comma.
            out.print(length);
            out.print(',');
            out.print(year);
            out.print(',');
            out.print(price);
            out.print(',');
            out.print(category);
            out.print(',');
            out.print(fiction ? "yes" : "no");
            out.print(',');
            out.print(hardback ? "yes" : "no");
            out.print(',');
            out.print(store);
            out.print(',');
            out.print(alexRecommends ? 1 : 0);
            out.print(',');
            out.print(samRecommends ? 1 : 0);
            out.print(',');
            out.print(robinRecommends ? 1 : 0);
            out.println();
        }
        out.flush();
        out.close();
    }

    /**
     * Picks an entry with probability proportional to its weight, so weights need not sum to 1
     * (here they total 1.34). A point in [0, total) is drawn, and each weight is subtracted until
     * the point drops below a small tolerance that absorbs floating-point rounding on the last
     * entry.
     */
    private static String[] getRandomCategory(Map<String[], Double> types, Random random) {
        // do weighted random choice
        double totalWeight = 0;
        for (double d : types.values()) {
            totalWeight += d;
        }
        double weightPointer = random.nextDouble() * totalWeight;
        for (Map.Entry<String[], Double> e : types.entrySet()) {
            weightPointer -= e.getValue().doubleValue();
            if (weightPointer < .001 ) {
                return e.getKey();
            }
        }
        throw new IllegalStateException("Bad weight calculation");
         
    }

    private static Map<String[], Double> makeTypes() {
        // Split types up by fiction or no, so we will be able to make length and price match it
        Map<String[], Double> types = new HashMap<String[], Double>();
        // Each key pairs a category name with its fiction flag as text, read by main as cat[0] and
        // cat[1]; the weights are relative.
        types.put(new String[]{"Reference", "false"}, .1);
        types.put(new String[]{"Biography", "false"}, .1);
        types.put(new String[]{"History", "false"}, .05);
        types.put(new String[]{"Spirituality", "false"}, .24);
        types.put(new String[]{"Classics", "true"}, .06);
        types.put(new String[]{"Romance", "true"}, .21);
        types.put(new String[]{"Scifi/Fantasy", "true"}, .1);
        types.put(new String[]{"Mystery/Fantasy", "true"}, .08);
        types.put(new String[]{"General fiction", "true"}, .4);
        return types;
    }

}
