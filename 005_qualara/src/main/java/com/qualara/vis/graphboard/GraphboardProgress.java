/*
 * A two-card status panel that implements Progress for long Graphboard operations. The MESSAGE
 * card holds a text label and a hidden go button; the PROGRESS card holds a type label, a
 * percentage bar and a cancel button. report turns each fraction into a whole percent and skips
 * repeats. It shows the bar only after a run has lasted 400 ms, using a one-shot timer to
 * re-report after that delay, and a fraction near 1 switches back to the message card. The cancel
 * button sets the flag that abort returns; once a cancelled run finishes, the go button offers a
 * refresh of the Graphboard's visualization component.
 */
package com.qualara.vis.graphboard;

import com.qualara.vis.Progress;
import com.qualara.vis.graphboard.util.UISkin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class GraphboardProgress extends JPanel implements Progress {

  private CardLayout card = new CardLayout();
  private static final String MESSAGE = "message";
  private static final String PROGRESS = "progress";
  private JLabel messageLabel1;
  private JLabel messageLabel2;
  private JProgressBar progressBar;
  private JButton cancelButton;
  private JButton goButton;

  private boolean cancelled = false;

  /**
   * Maps each progress type to its bundle key. A type missing from this map yields a null key,
   * which ResourceBundle.getString rejects with NullPointerException.
   */
  private static HashMap<ProgressType, String> messageMap = new HashMap<ProgressType, String>();
  static {
    messageMap.put(ProgressType.ReadingData, GraphboardInternationalization.READINGDATA);
    messageMap.put(ProgressType.ProcessingData, GraphboardInternationalization.PROCESSINGDATA);
    messageMap.put(ProgressType.Building, GraphboardInternationalization.BUILDING);
    messageMap.put(ProgressType.GettingResults, GraphboardInternationalization.GETTINGRESULTS);
  }

  /**
   * -1 means no run has started; it is set on the first unfinished report and reset when a report
   * signals completion.
   */
  private long startTime = -1;
  /**
   * True while a delay timer is pending, so at most one timer is scheduled at a time.
   */
  private boolean delaying;
  private double fractionCompleted;
  private Graphboard graphboard;

  GraphboardProgress(Graphboard parent) {
    this.graphboard = parent;

    setPreferredSize(new Dimension(300, 22));

    setLayout(card);
    messageLabel1 = new JLabel("");
    messageLabel2 = new JLabel("");
    progressBar = new JProgressBar(0, 100);
    progressBar.setPreferredSize(new Dimension(100, 17));
    progressBar.setValue(0);
    progressBar.setStringPainted(true);

    cancelButton = new JButton(new RedIcon());
    Icon icon;
    // Any failure reading stop.gif, including a missing resource, falls back to the drawn red
    // square.
    try {
      icon = new ImageIcon(ImageIO.read(Graphboard.class
          .getResource("/com/qualara/vis/graphboard/resource/stop.gif")));
    } catch (Exception e) {
      icon = new RedIcon();
    }
    cancelButton = new JButton(icon);
    cancelButton.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    // Cancelling disables this button through setCancelled and switches to the message card with
    // the cancelled text; the go button stays hidden until the completing report decides whether
    // to show it.
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        GraphboardProgress.this.setCancelled(true);
        messageLabel2.setText(GraphboardInternationalization.getString(
            GraphboardInternationalization.PROCESSCANCELLED,
            GraphboardProgress.this.getLocale()));
        goButton.setVisible(false);
        card.show(GraphboardProgress.this, MESSAGE);
      }
    });

    /**
     * the go button
     */
    goButton = new JButton();
    URL url = Graphboard.class
        .getResource("/com/qualara/vis/graphboard/palette/resource/apply.gif");
    try {
      BufferedImage image = ImageIO.read(url);
      UISkin.setUIOnProperty(goButton);
      goButton.setIcon(new ImageIcon(image));
      goButton.setText(null);
      goButton.setBorder(null);
      goButton.setFocusPainted(true);
      goButton.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 6));
      goButton.setOpaque(false);
      goButton.setVisible(false);
    } catch (IOException e) {
    }
    goButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        doGO();
      }
    });

    JPanel progPanel = new JPanel(new BorderLayout());
    progPanel.setName(PROGRESS);
    progPanel.add(messageLabel1, BorderLayout.WEST);
    progPanel.add(progressBar, BorderLayout.CENTER);
    progPanel.add(cancelButton, BorderLayout.EAST);

    JPanel messagePanel = new JPanel(new BorderLayout());
    messagePanel.setName(MESSAGE);
    messageLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    messagePanel.add(messageLabel2, BorderLayout.CENTER);
    messagePanel.add(goButton, BorderLayout.EAST);

    add(progPanel, PROGRESS);
    add(messagePanel, MESSAGE);

    // The panel starts on the message card, which shows an empty label until a run reports.
    card.show(this, MESSAGE);
  }

  public synchronized boolean isCancelled() {
    return cancelled;
  }

  /**
   * Synchronized together with isCancelled, so the flag is read and written under the panel's
   * lock.
   */
  public synchronized void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
    cancelButton.setEnabled(!cancelled);
  }

  public boolean abort() {
    return isCancelled();
  }

  private int lastN = -1;

  public void report(final ProgressType type, double fractionCompleted) {
    this.fractionCompleted = fractionCompleted;

    // A fraction under 1% is treated as a new run and clears the cancel flag, re-enabling the
    // cancel button.
    if (fractionCompleted < .01) {
      setCancelled(false);
    }
    // Rounds to a whole percent with a .48 bias. For example, 0.255 gives 25.98, truncated to 25,
    // while 0.2553 gives 26.01, truncated to 26. A report that rounds to the last shown value
    // returns here.
    int n = (int) (fractionCompleted * 100 + .48);
    if (n == lastN)
      return;
    lastN = n;

    // done
    if (fractionCompleted > 0.99999) {
      messageLabel2.setText("");
      // offer a re-run when the last one was cancelled
      goButton.setVisible(isCancelled());
      progressBar.setValue(progressBar.getMinimum());
      card.show(this, MESSAGE);
      startTime = -1;
      return;
    }

    // not done, and just started
    if (startTime == -1) {
      startTime = System.currentTimeMillis();
      return;
    }

    // not done, just started, but not slow enough to need progress bar
    if (System.currentTimeMillis() - startTime < 400) {
      if (!delaying) {
        delayProgressReport(type);
      }
      return;
    }

    // ok, we really have something to show
    card.show(this, PROGRESS);
    // The label shows the localized name of this report's type, looked up with the panel's own
    // locale.
    String t = GraphboardInternationalization.getString(messageMap.get(type), this.getLocale());
    messageLabel1.setText(t);
    progressBar.setValue(n);
  }

  private void delayProgressReport(final ProgressType type) {
    delaying = true;
    // A one-shot Swing timer waits 400 ms without blocking the event dispatch thread, and then
    // re-reports on it with the latest stored fraction.
    Timer timer = new Timer(400, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cleared first, so this or a later slow report can schedule another delay.
        delaying = false;
        // Skips the re-report after a cancel, or once the bar already shows 99 or more.
        if (!cancelled && progressBar.getValue() < 99) {
          GraphboardProgress.this.report(type, fractionCompleted);
        }
      }
    });
    timer.setRepeats(false);
    timer.start();
  }

  private void doGO() {
    // The cancel flag is not cleared here; the next report under 1% clears it.
    graphboard.getVisualizationComponent().refresh();
  }

  class RedIcon implements Icon {
    private static final int WIDTH = 17;
    private static final int HEIGHT = 17;

    public int getIconHeight() {
      return HEIGHT;
    }

    public int getIconWidth() {
      return WIDTH;
    }

    public void paintIcon(Component comp, Graphics g, int x, int y) {
      g.setColor(Color.RED);
      // Fills a 13-by-13 square, the 17-pixel size minus 4, leaving a margin inside the icon.
      g.fillRect(1, 1, WIDTH - 4, HEIGHT - 4);
    }

  }
}
