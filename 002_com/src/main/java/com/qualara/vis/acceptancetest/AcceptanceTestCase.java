/*
 * Base class for acceptance tests: every test run is gated on one static flag shared by all
 * subclasses. It also gives subclasses an image check that reads a file with ImageIO and fails
 * unless the file has three distinct pixel colors.
 */
package com.qualara.vis.acceptancetest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import junit.framework.TestCase;
import junit.framework.TestResult;

public abstract class AcceptanceTestCase extends TestCase {

  // TODO: decide on a better global mechanism for skipping tests
  private static boolean run = true;

  /**
   * When the flag is false, the superclass run is skipped, so nothing is recorded in the result.
   */
  public void run(TestResult testResult) {
    if (run) {
        super.run(testResult);
    }
  }

  /**
   * Cheap & dirty method to find out if the image has at least 3 colors
   */
  void assertAtLeastThreeColors(File file) {
    try {
      BufferedImage bi = ImageIO.read(file);
      int[] colors = new int[3];
      int colorCount = 0;
      int[] scanline = new int[bi.getWidth()];
      for (int i = 0; i < bi.getHeight(); i++) {
        bi.getRGB(0, i, bi.getWidth(), 1, scanline, 0, 1);
        for (int j = 0; j < scanline.length; j++) {
          if (!isColorAlreadyThere(scanline[j], colors)) {
            colors[colorCount++] = scanline[j];
            // The scan stops at the third distinct color instead of reading the rest of the image.
            if (colorCount > 2) {
              return;
            }
          }
        }
      }
      // This is reached only after every row is scanned with fewer than three distinct colors
      // found.
      fail("There had to be at least 3 colors in the image, and there weren't");
    } catch (IOException e) {
      // An unreadable file is logged and the assertion fails.
      Logger.getLogger("spss.vis.acceptancetest").log(Level.WARNING, "IOException for file " + file.getAbsolutePath() + e);
      fail("Could not read image file " + file.getAbsolutePath() + ": " + e);
    }

  }

  /**
   * Linear search over the fixed three-slot array.
   */
  private boolean isColorAlreadyThere(int color, int[] colors) {
    for (int i=0; i<colors.length; i++) {
      if (colors[i] == color) {
        return true;
      }
    }
    return false;
  }

}
