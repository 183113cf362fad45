/*
 * Shows a test suite's progress as a bar plus run and failure counts, refreshed on each progress
 * event the suite sends to this listener.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.ProgressEvent;
import com.qualara.vis.imagetester.tests.ProgressListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel implements ProgressListener {
   private static final String RUNS = "Runs: ";
   private static final String FAILURES = "Failures: ";
   
   private ImageTestSuite testSuite;
   private JProgressBar progressBar;
   private JLabel runs;
   private JLabel failures;
   
   public ProgressPanel(ImageTestSuite testSuite) {
      super(new GridLayout(2, 1));
      testSuite.addProgressListener(this);
      this.testSuite = testSuite;
      progressBar = new JProgressBar(0, testSuite.getTestCount());
      progressBar.setForeground(Color.green);
      progressBar.setStringPainted(true);
      // Caps the bar's height at 12 pixels, while the large width leaves it free to stretch.
      progressBar.setMaximumSize(new Dimension(10000, 12));
      JPanel statusGroup = new JPanel(new GridLayout(1, 2));
      runs = new JLabel(RUNS + "0/0");
      failures = new JLabel(FAILURES + 0);
      statusGroup.add(runs);
      statusGroup.add(failures);
      add(progressBar);
      add(statusGroup);
   }

   /**
    * Rereads every count from the suite rather than the event, and resets the maximum each time so
    * it tracks a test count that differs from the one at construction; with 3 valid tests out of
    * 10 the label reads Runs: 3/10.
    */
   public void updateProgress(ProgressEvent event) {
      int validCount = testSuite.getValidCount();
      progressBar.setValue(validCount);
      progressBar.setMaximum(testSuite.getTestCount());
      
      runs.setText(RUNS + validCount + "/" + testSuite.getTestCount());
      failures.setText(FAILURES + testSuite.getFailureCount());
      progressBar.setString(event.getDescription());
      // Any nonzero change count turns the bar red; a count of zero restores green.
      if (testSuite.getChangeCount() > 0) {
         progressBar.setForeground(Color.red);
      } else {
         progressBar.setForeground(Color.green);
      }
   }

}
