/*
 * Builds a status strip that switches between two cards of one CardLayout: a message card with
 * right-aligned text and a hidden go button, and a progress card with a bar and a cancel button.
 * The panel follows the component's builds through UpdatePanel. A build start arms a one-shot 400
 * ms timer, and the progress card appears only if the build is still running when it fires. A
 * build end stops the timer and returns to the message card. Cancel also returns there, but leaves
 * the go button showing so the user can rerun the build.
 */
package com.qualara.vis.graphboard;

import com.qualara.vis.component.ProgressReporter;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.task.Progress;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Provides the progress bar and go button
 */
public class GraphboardProgress extends JPanel {
  private static final String MESSAGE = "message";
  private static final String PROGRESS = "progress";
  
  /**
   * The component must fire startingBuild before finishedBuild on its build listeners, or the
   * timer never starts and the bar never shows.
   */
  public static JPanel makeProgressPanel(final VisualizationComponent component) {
    // make the panel
    JPanel main = new JPanel();
    main.setPreferredSize(new Dimension(300,22));
    // The card is shared with the cancel action, the timer action and the build listener, so all
    // of them switch the same panel by the names MESSAGE and PROGRESS.
    final CardLayout card = new CardLayout();
    main.setLayout(card);

    
    // progress components
    
    Log.entering(component);
    Log.finest("creating labels");
    final JLabel label = new JLabel("");
    final JLabel message = new JLabel("");
    
    Log.finest("creating progress bar");
    final JProgressBar bar = new JProgressBar(0, 100);
    bar.setPreferredSize(new Dimension(100, 17));
    bar.setValue(0);
    
    Log.finest("creating go button");
    final JButton go = new JButton();
    UISkin.setUIOnProperty(go);
    
    go.setIcon(new ImageIcon(Graphboard.class.getResource("palette/resource/apply.gif")));
    go.setText(null);
    go.setBorder(null);
    go.setFocusPainted(true);
    go.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 6));
    go.setOpaque(false);
    // Hidden at first; only CancelAction shows it, and finishedBuild hides it again.
    go.setVisible(false);
    go.addActionListener(new GoAction(component));
    
    Log.finest("creating cancel button");
    final JButton cancel = new JButton(new ImageIcon(Graphboard.class.getResource("resource/stop.gif")));
    cancel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    cancel.addActionListener(new CancelAction(main, component,go,card));
    
    Log.finest("creating progress panel");
    final JPanel progress = new JPanel(new BorderLayout());
    progress.setName(PROGRESS);
    progress.add(label, BorderLayout.WEST);
    progress.add(bar, BorderLayout.CENTER);
    progress.add(cancel, BorderLayout.EAST);
    
    
    // message components
    
    Log.finest("creating message panel");
    final JPanel msg = new JPanel(new BorderLayout());
    msg.setName(MESSAGE);
    message.setHorizontalAlignment(SwingConstants.RIGHT);
    msg.add(message, BorderLayout.CENTER);
    msg.add(go, BorderLayout.EAST);
    
    // add the panels
    
    Log.finest("adding panels");
    main.add(progress, PROGRESS);
    main.add(msg, MESSAGE);
    
    // start showing the message
    Log.finest("showing the card");
    // The message card is shown first, so builds shorter than the timer delay never show the bar.
    card.show(main, MESSAGE);
    
    // progress timer
    
    Timer t;
    // delay the showing of the progress panel; if creating the visualization
    // takes longer than the delay, show the progress bar
    t = new Timer(400, new ShowProgress(main,card));
    // One shot: a build lasting 2 seconds flips to the progress card once, at 400 ms, and stays
    // there until finishedBuild.
    t.setRepeats(false);
    
    Log.exiting();
    
    // register the listener which will update the progress panel
    component.addBuildListener(new UpdatePanel(main, t
        , bar, label, message,go, card
    ));
    
    return main;
  }

  /**
   * Reruns the build by calling refresh on the component.
   */
  private static class GoAction implements ActionListener {
    private final VisualizationComponent component;
    GoAction(VisualizationComponent component) {
      this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      component.refresh();
    }
    
  }
  
  private static class CancelAction implements ActionListener {
    private JPanel main;
    
    private final VisualizationComponent component;
    private final JButton go;
    private final CardLayout card;
    
    CancelAction(JPanel main, VisualizationComponent component, JButton go, CardLayout card) {
      this.main = main;
      this.component = component;
      this.go = go;
      this.card = card;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Cancelling does not wait for finishedBuild; the go button is made visible so the cancelled
      // build can be restarted.
      component.cancel();
      go.setVisible(true);
      card.show(main, MESSAGE);
    }
    
  }

  /**
   * Timer action that shows the progress card when the delay runs out.
   */
  private static class ShowProgress implements ActionListener {
    private JPanel main;
    
    private final CardLayout card;
    
    ShowProgress(JPanel main, CardLayout card) {
      this.main = main;
      this.card = card;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      card.show(main,PROGRESS);
    }
    
  }

  /**
   * Build listener that drives the bar, the text and the card switches from the component's build
   * and progress events.
   */
  private static class UpdatePanel implements ProgressReporter {
    private JPanel main;
    
    private final Timer t;
    private final JProgressBar bar;
    private final JLabel message;
    private final JButton go;
    private final CardLayout card;
    
    UpdatePanel(JPanel newPanel, Timer t, JProgressBar bar, JLabel message, JLabel label, JButton go, CardLayout card) {
      this.main = newPanel;
      this.t = t;
      this.bar = bar;
      this.message = message;
      this.go = go;
      this.card = card;
    }

    /**
     * If the build ends within 400 ms, finishedBuild stops this timer before it fires.
     */
    public void startingBuild() {
      // start the timer
      t.start();
    }
    
    /**
     * Stopping the timer here keeps a late timer from switching to the progress card after the
     * build has ended.
     */
    public void finishedBuild() {
      // stop the timer
      t.stop();
      // don't show the go button
      go.setVisible(false);
      // reset the progress
      bar.setValue(bar.getMinimum());
      // show the other card 
      card.show(main,MESSAGE);
    }

    public void taskFailed() {
    }

    public void taskCancelled() {
    }

    public void taskProgress(PropertyChangeEvent evt) {
      // just update the progress quickly
      if (evt.getPropertyName() == null) {
        Progress p = (Progress)evt.getSource();
        bar.setMaximum(p.getMaximum());
        bar.setValue(p.getValue());
        bar.setIndeterminate(p.isIndeterminate());
        message.setText(p.getString());
      } else if (evt.getPropertyName().equals("value")) {
        Integer value = (Integer)evt.getNewValue();
        bar.setValue(value);
      } else if (evt.getPropertyName().equals("maximum")) {
        Integer value = (Integer)evt.getNewValue();
        bar.setMaximum(value);
      } else if (evt.getPropertyName().equals("indeterminate")) {
        Boolean value = (Boolean)evt.getNewValue();
        bar.setIndeterminate(value);
      } else if (evt.getPropertyName().equals("string")) {
        String value = (String)evt.getNewValue();
        message.setText(value);
      }
    }
    
  }
}
