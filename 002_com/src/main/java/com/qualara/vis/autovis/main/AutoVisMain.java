/*
 * Opens the AutoVis window and turns dropped input, command-line sources or chosen history entries
 * into visualizations. The constructor builds the frame: a card-layout main area holding the
 * visualization view, the history panel and two placeholder cards, plus a button row that switches
 * cards and exports. Each input goes through process(Bundle), which records it in history, picks
 * an AutoBuilder, shows a building message and starts an AutoVisBuildProcess thread that replaces
 * that message with the result. Window bounds persist in user Preferences between runs.
 */
package com.qualara.vis.autovis.main;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.autovis.builder.AutoBuilder;
import com.qualara.vis.autovis.extractor.Bundle;
import com.qualara.vis.autovis.extractor.BundleBuilder;
import com.qualara.vis.autovis.extractor.BundleProcessor;
import com.qualara.vis.autovis.history.HistoryPanel;
import com.qualara.vis.autovis.main.ui.AutoVisUI;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class AutoVisMain implements BundleProcessor {
    /**
     * Set only at the end of the constructor, so showError called before then shows its dialog
     * with a null parent.
     */
    private static AutoVisMain instance;
    protected static final Preferences PREFERENCES = Preferences.userNodeForPackage(
            AutoVisMain.class);

    final VisualizationComponent visualizationComponent;
    private final CardLayout mainLayout;
    private JPanel mainPanel;
    private JButton currentSelectedButton;
    private JButton view, data;
    private HistoryPanel history;

    private AutoVisMain() throws VisualizationException {
        Toolkit.getDefaultToolkit().setDynamicLayout(true);
        AutoVisUI.install();

        final VisualizationFactory factory = VisualizationFactory.getInstance();
        // The view starts with a large prompt message and keeps it until the first input is
        // processed.
        visualizationComponent = factory.makeComponent(
                factory.makeVisualization(makeMessageSpec("Drag files\nor text here")));
        visualizationComponent.setAutoFit(true);
        // Drops on the view go to a DragAndDropHandler built around this instance.
        visualizationComponent.getJComponent().setTransferHandler(
                new DragAndDropHandler(this));

        // Must exist before makeMainArea runs, because that method adds it as the History card.
        history = new HistoryPanel(this);
        mainLayout = new CardLayout();
        mainPanel = makeMainArea(mainLayout);
        final JPanel mainWindowPanel = new JPanel(new BorderLayout());
        mainWindowPanel.add(mainPanel, BorderLayout.CENTER);
        mainWindowPanel.add(makeButtons(), BorderLayout.SOUTH);

        final JFrame frame = makeFrame();
        frame.setContentPane(mainWindowPanel);
        frame.setVisible(true);

        instance = this;
    }

    public static void showError(String message, Throwable t) {
        t.printStackTrace();
        JOptionPane.showMessageDialog(
                instance == null ? null : instance.mainPanel,
                message, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    public static VisualizationSpecification makeMessageSpec(String message) {
        final VisualizationSpecification spec =
        new VisualizationSpecification();

        final LabelFrameSpecification frame =
        new LabelFrameSpecification(message);

        final StyleSpecification style = new StyleSpecification();
        // The message becomes the only frame of a new specification, with its label styled at 64px
        // font and 20px padding.
        style.setFontSize(new Length("64px"));
        style.setPadding(new Length("20px"));
        frame.getLabelChild().setStyle(style);

        spec.addFrame(frame);

        return spec;
    }

    private JPanel makeMainArea(CardLayout layout) {
        // These card names are the keys that makeButton and process pass to CardLayout.show, so
        // any button's text must match one of them.
        final JPanel mainPanel = new JPanel(layout);
        mainPanel.add(visualizationComponent.getJComponent(), "View");
        mainPanel.add(new JLabel("Data unimplemented"), "Data");
        mainPanel.add(history, "History");
        mainPanel.add(new JLabel("Options unimplemented"), "Options");
        return mainPanel;
    }

    private JComponent makeButtons() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));

        // Only View and History get switching buttons; nothing in this row reaches the Data or
        // Options cards. View starts with the selected action command.
        view = makeButton("View");
        view.setActionCommand("selected");
        panel.add(view);
        panel.add(makeButton("History"));
        panel.add(makeExportButton());

        return panel;
    }

    private JButton makeButton(final String text) {
        final JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command serves as a selected or unselected flag: the previous button
                // is cleared, and both buttons are repainted so their look follows the flag.
                if (currentSelectedButton != null) {
                    currentSelectedButton.setActionCommand("unselected");
                    currentSelectedButton.repaint();
                }
                currentSelectedButton = button;
                currentSelectedButton.setActionCommand("selected");
                currentSelectedButton.repaint();
                // The button text doubles as the card name; for example, clicking History shows
                // the card added under History.
                mainLayout.show(mainPanel, text);
            }
        });
        return button;
    }

    private JComponent makeExportButton() {
        final JButton button = new JButton("Export");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                export();
            }
        });
        return button;
    }

    private void export() {
        try {
            final JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return f.isDirectory() || f.getName().endsWith(".xml");
                }

                @Override
                public String getDescription() {
                    return "VizML files (*.xml)";
                }
            });
            if (chooser.showSaveDialog(visualizationComponent.getJComponent()) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // Appends the extension when it is missing, e.g. chart becomes chart.xml; the
                // check is case sensitive, so chart.XML becomes chart.XML.xml.
                if (!file.getName().endsWith(".xml")) {
                    file = new File(file.getParentFile(), file.getName() + ".xml");
                }
                writeFile(file);
            }
        } catch (Throwable t) {
            // Any failure, including one raised by the dialog or file creation, ends in an error
            // dialog that names the throwable.
            showError("Export failed: " + t, t);
        }
    }

    public void writeFile(final File file) throws IOException, VisualizationException,
            ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        // FileWriter creates or truncates the file before the specification is read; whatever
        // specification the view currently holds is written, even a message one.
        final FileWriter writer = new FileWriter(file);
        final Visualization visualization = visualizationComponent.getVisualization();
        final XmlSerialization serializer = new XmlSerialization();
        serializer.write(visualization.getSpecification(), writer);
        writer.close();
    }

    private JFrame makeFrame() {
        // These defaults of 10,10 and 600 by 600 apply until saveState has stored bounds.
        final int
            x = PREFERENCES.getInt("autovis-x", 10),
            y = PREFERENCES.getInt("autovis-y", 10),
            w = PREFERENCES.getInt("autovis-width", 600),
            h = PREFERENCES.getInt("autovis-height", 600);
        final JFrame frame = new JFrame("AutoVis");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final GraphicsDevice[] devs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // The saved location is used only if it overlaps some screen shrunk by 20 pixels per side;
        // on a 1920x1080 screen at 0,0 the test area is 20,20 to 1900,1060, so a window saved at x
        // -1000 with width 600, ending at -400, keeps the default place.
        for (int i = 0; i < devs.length; i++) {
            final Rectangle screen = devs[i].getDefaultConfiguration().getBounds();
            if (new Rectangle(screen.x + 20, screen.y + 20, screen.width - 40, screen.height - 40).intersects(new Rectangle(x, y, w, h)))
                frame.setLocation(x, y);
        }
        // Size is restored whether or not the location passed the screen test.
        frame.setSize(w, h);
        // Each move or resize writes the bounds back, so the next start reopens at the last
        // position and size.
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                saveState(frame);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                saveState(frame);
            }
        });
        return frame;
    }

    private void saveState(final JFrame frame) {
        final int state = frame.getState();
        // Bounds are stored only while the state value has no MAXIMIZED_BOTH bits set.
        if ((state & JFrame.MAXIMIZED_BOTH) == 0) {
            PREFERENCES.putInt("autovis-x", frame.getLocation().x);
            PREFERENCES.putInt("autovis-y", frame.getLocation().y);
            PREFERENCES.putInt("autovis-width", frame.getSize().width);
            PREFERENCES.putInt("autovis-height", frame.getSize().height);
        }
    }

    public void process(File file) throws Exception {
        process(BundleBuilder.make(file));
    }

    public void process(Bundle bundle) throws Exception {
        // The bundle is recorded before the builder lookup, so unsupported inputs still appear in
        // the History card.
        history.addBundle(bundle);
        final AutoBuilder builder = AutoBuilder.makeBuilder(bundle);
        if (builder == null)
            JOptionPane.showMessageDialog(visualizationComponent.getJComponent(), "Cannot deal with this file type yet");
        else {
            // Switches to the view and shows a building message at once; the thread started next
            // replaces it when the spec is ready and leaves it in place if building fails.
            mainLayout.show(mainPanel, "View");
            visualizationComponent.getVisualization().setSpecification(makeMessageSpec("Building " + bundle.getName() + " ..."));
            new AutoVisBuildProcess(visualizationComponent, builder).start();
        }
    }

    public static void main(final String[] args) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        // The window is built on the event dispatch thread, and invokeAndWait
                        // blocks main until the constructor and any first processing have
                        // finished.
                        final AutoVisMain main = new AutoVisMain();
                        // Only the first argument is used, and it is processed as a source string;
                        // any further arguments are ignored.
                        if (args.length > 0)
                            main.process(args[0]);
                    } catch (Exception ex) {
                        // Checked exceptions are wrapped so they can leave run; invokeAndWait
                        // reports them as an InvocationTargetException, which is rethrown below as
                        // an InternalError carrying it as the cause.
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (InterruptedException ignored) {
        } catch (InvocationTargetException e) {
            final InternalError error = new InternalError();
            error.initCause(e);
            throw error;
        }
    }

	public void process(final String source) throws Exception {
        // Follows the same path as process(File), with BundleBuilder making the bundle from the
        // string; main passes its first argument here.
        process(BundleBuilder.make(source));
	}

}
