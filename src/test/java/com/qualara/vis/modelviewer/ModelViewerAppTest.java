package com.qualara.vis.modelviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.modelviewer.actions.TransposeOrientationAction;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponent;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.cluster.actions.CellsAbsoluteDistAction;
import com.qualara.vis.modelviewer.view.cluster.actions.CellsRelativeDistAction;
import com.qualara.vis.specification.GraphSpecification;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The model viewer window on a PMML model (needs a display; runs under Xvfb).
 */
public class ModelViewerAppTest {

    /**
     * Each test copies its model here because the viewer's main takes a file path. The folder is
     * removed after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void opensClusterModelAndShowsItsViews() throws Exception {
        opensModelAndShowsItsViews("cluster_model.xml");
    }

    /** Its linked view has a graph for each of several features, each with its own cycles. */
    @Test
    public void opensNearestNeighbourModelAndShowsItsViews() throws Exception {
        opensModelAndShowsItsViews("knn_model.xml");
    }

    /** Its field palette names each field with the number of its test. */
    @Test
    public void opensNonparametricModelAndShowsItsViews() throws Exception {
        opensModelAndShowsItsViews("npar_model.xml");
    }

    /**
     * In a right-hand board narrower than the table's row heads, the table shown after another view
     * is laid out at its own size, so its cells keep their width.
     */
    @Test
    public void nearestNeighbourClassificationTablePaintsItsCells() throws Exception {
        JFrame window = open("knn_model.xml");
        try {
            // At 650 pixels wide, the board the table goes into is narrower than the table's row
            // heads.
            SwingUtilities.invokeAndWait(() -> window.setSize(650, 400));
            // getGraphboard(false) is the board the table is shown in.
            VisualizationComponent table = ((ModelViewerUIComponent) window.getContentPane()).getGraphboard(false).getVisualizationComponent();
            // the board first draws its own view fitted to its size
            Thread.sleep(1000);
            // Any hit at all shows the first view was drawn before the switch.
            assertNotNull(find(table, hit -> true));
            select(window.getContentPane(), "Classificaton");
            // the table scrolls its cells between the row and column heads
            assertNotNull(find(table, hit -> hit.getSpecification() instanceof GraphSpecification && "cell".equals(hit.getSubType())));
        } finally {
            dispose(window);
        }
    }

    /** A click on a cluster's cell shows its distribution, one on a cluster's name compares the cluster. */
    @Test
    public void clusterCellAndNameClicksShowTheirViews() throws Exception {
        JFrame window = open("cluster_model.xml");
        try {
            select(window.getContentPane(), "Main");
            ModelViewerUIComponentImpl component = (ModelViewerUIComponentImpl) window.getContentPane();
            // Only text hits that carry cases are cluster cells.
            click(component, hit -> "textElement".equals(hit.getSpecification().getId()) && hit.getCases() != null);
            assertEquals("CellDistribution", component.getAuxView().getName());
            // A cluster's name is drawn as a tick label, here the one with text "1".
            click(component, hit -> "tickLabel".equals(hit.getSubType()) && "1".equals(hit.getTextContent()));
            assertEquals("ClusterComparison", component.getAuxView().getName());
        } finally {
            dispose(window);
        }
    }

    /** A click on a continuous feature's cell shows its distribution as bars, not as hairlines. */
    @Test
    public void clusterCellDistributionIsDrawnAsBars() throws Exception {
        JFrame window = open("cluster_model.xml");
        try {
            select(window.getContentPane(), "Main");
            ModelViewerUIComponentImpl component = (ModelViewerUIComponentImpl) window.getContentPane();
            // The feature's cell is found by its text starting with "Income".
            click(component, hit -> "textElement".equals(hit.getSpecification().getId()) && hit.getTextContent() != null
                    && hit.getTextContent().startsWith("Income"));
            VisualizationComponent aux = component.getGraphboard(false).getVisualizationComponent();
            // A width over 2 pixels tells a bar from a hairline.
            assertNotNull(find(aux, hit -> "histogramBars".equals(hit.getSpecification().getId()) && hit.getShapes()[0].getBounds().width > 2));
        } finally {
            dispose(window);
        }
    }

    /** Transposing the absolute distributions turns their histograms with the table, cell for cell. */
    @Test
    public void transposedClusterDistributionsKeepTheirHistogramsInTheirCells() throws Exception {
        JFrame window = open("cluster_model.xml");
        try {
            select(window.getContentPane(), "Main");
            // The absolute distributions are turned on first, so the transpose acts on them.
            press(window.getContentPane(), CellsAbsoluteDistAction.class);
            press(window.getContentPane(), TransposeOrientationAction.class);
            VisualizationComponent board = ((ModelViewerUIComponent) window.getContentPane()).getGraphboard(true).getVisualizationComponent();
            // the row groups head the columns once transposed
            assertNotNull(find(board, hit -> "columnTicks".equals(hit.getSpecification().getId()) && "Label".equals(hit.getTextContent())));
            // The same set of cell bounds in both graphs means each histogram sits in a text cell.
            assertEquals(cells(board, "textGraph"), cells(board, "histogramGraph"));
            // drawn as bars, not as hairlines
            assertNotNull(find(board, hit -> "histogram".equals(hit.getSpecification().getId()) && hit.getShapes()[0].getBounds().width > 2));
        } finally {
            dispose(window);
        }
    }

    /** Each feature's distributions span its own values, so Age's bars show beside Income's. */
    @Test
    public void clusterDistributionsDrawEachFeatureOnItsOwnScale() throws Exception {
        JFrame window = open("cluster_model.xml");
        try {
            select(window.getContentPane(), "Main");
            VisualizationComponent board = ((ModelViewerUIComponent) window.getContentPane()).getGraphboard(true).getVisualizationComponent();
            // Both distribution views are checked in turn on the same board.
            for (Class<?> view : new Class<?>[] {CellsAbsoluteDistAction.class, CellsRelativeDistAction.class}) {
                press(window.getContentPane(), view);
                Rectangle label = find(board, hit -> "textElement".equals(hit.getSpecification().getId()) && hit.getTextContent() != null
                        && hit.getTextContent().startsWith("Age")).getShapes()[0].getBounds();
                // get() fails the test if no text cell holds the Age label.
                Rectangle age = cells(board, "textGraph").stream().filter(cell -> cell.contains(label)).findFirst().get();
                // the bars drawn inside the Age cell's borders span it, as Income's do theirs
                age.grow(-2, -2);
                // A rectangle with negative size counts as empty, so the first add gives a copy of
                // the bounds added.
                Rectangle bars = new Rectangle(0, 0, -1, -1);
                for (HitInfo hit : board.getHitDetector().getItems()) {
                    if ("histogram".equals(hit.getSpecification().getId()) && hit.getShapes()[0].getBounds().intersects(age)) {
                        bars.add(hit.getShapes()[0].getBounds().intersection(age));
                    }
                }
                // Bars spanning over half the cell show that Age is drawn on its own scale.
                assertTrue(bars.width > age.width / 2);
                if (view == CellsRelativeDistAction.class) {
                    // filled bars over the bins, not black-edged stripes
                    Rectangle s = board.getNavigation().fromVisToScreen(age);
                    BufferedImage cell = DesignerJobsTest.paint(board.getJComponent()).getSubimage(s.x, s.y, s.width, s.height);
                    // No pixel of value 0 may appear in the cell.
                    assertEquals(0, DesignerJobsTest.count(cell, rgb -> rgb == 0));
                }
            }
        } finally {
            dispose(window);
        }
    }

    private void opensModelAndShowsItsViews(String file) throws Exception {
        JFrame window = open(file);
        try {
            assertTrue(window.getContentPane() instanceof ModelViewerUIComponent);
            ModelViewerUIComponent component = (ModelViewerUIComponent) window.getContentPane();
            assertNotNull(component.getGraphboard(true).getVisualizationComponent().getVisualization());
            assertNotNull(component.getGraphboard(false).getVisualizationComponent().getVisualization());
            // At least two menus must be built.
            assertTrue(window.getJMenuBar().getMenuCount() >= 2);
        } finally {
            dispose(window);
        }
    }

    /** Starts the viewer on a bundled model as its main does and returns its window. */
    private JFrame open(String file) throws Exception {
        // Without a display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File pmml = mFolder.newFile(file);
        InputStream in = ModelViewerAppTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/" + file);
        FileOutputStream out = new FileOutputStream(pmml);
        try {
            // The bytes are copied as they are, so the file matches the bundled resource.
            out.write(in.readAllBytes());
        } finally {
            out.close();
            in.close();
        }

        // Main returns before the window can be looked up, so the lookup follows on the event
        // thread.
        ModelViewerApp.main(new String[] {pmml.getPath()});
        final JFrame[] window = new JFrame[1];
        // Searching inside invokeAndWait lets events already queued on the event thread run first.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame frame : Frame.getFrames()) {
                    // Only a visible viewer frame counts, so windows that earlier tests disposed
                    // are passed over. If several are visible, the last one found is used.
                    if (frame instanceof ModelViewerApp && frame.isVisible()) {
                        window[0] = (JFrame) frame;
                    }
                }
            }
        });
        assertNotNull(window[0]);
        return window[0];
    }

    /** Chooses a view in the view list of its board, as the user does. */
    private static void select(Container c, String view) throws Exception {
        // Every combo box in the tree that holds a view of that name is set, not just the first.
        if (c instanceof JComboBox) {
            JComboBox<?> views = (JComboBox<?>) c;
            for (int i = 0; i < views.getItemCount(); i++) {
                if (views.getItemAt(i) instanceof View && view.equals(((View) views.getItemAt(i)).getName())) {
                    // A copy of i, since the lambda can only capture a variable that does not
                    // change.
                    final int index = i;
                    SwingUtilities.invokeAndWait(() -> views.setSelectedIndex(index));
                }
            }
        }
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                select((Container) child, view);
            }
        }
    }

    /** Clicks the middle of the first part the main board shows that the test accepts. */
    private static void click(ModelViewerUIComponentImpl component, Predicate<HitInfo> part) throws Exception {
        // Clicks go to the main board, getGraphboard(true).
        VisualizationComponent board = component.getGraphboard(true).getVisualizationComponent();
        HitInfo hit = find(board, part);
        assertNotNull(hit);
        SwingUtilities.invokeAndWait(() -> {
            // Shape bounds are in visualization coordinates; navigation turns them into the
            // component's screen pixels.
            Rectangle r = board.getNavigation().fromVisToScreen(hit.getShapes()[0].getBounds());
            // A single MOUSE_CLICKED with button 1 and click count 1 is dispatched straight to the
            // component, with no press or release before it.
            board.getJComponent().dispatchEvent(new MouseEvent(board.getJComponent(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, (int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Waits for the board to draw a part the test accepts; null if it draws none. */
    private static HitInfo find(VisualizationComponent board, Predicate<HitInfo> part) throws Exception {
        // Polls up to 50 times at 100 ms, about five seconds, because the board may not have drawn
        // yet.
        for (int i = 0; i < 50; i++) {
            Collection<HitInfo> hits = board.getHitDetector().getItems();
            // The detector can return null before anything is drawn.
            HitInfo hit = hits == null ? null : hits.stream().filter(part).findFirst().orElse(null);
            if (hit != null) {
                return hit;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Clicks the toolbar button of the action, as the user does. */
    private static void press(Container c, Class<?> action) throws Exception {
        // The button is found by the type of its action, not by its label or position.
        AbstractButton button = DesignerJobsTest.find(c, AbstractButton.class, b -> action.isInstance(b.getAction()));
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** The bounds of the cells the board draws for the graph. */
    private static Set<Rectangle> cells(VisualizationComponent board, String graph) {
        // A set, so cells with equal bounds count once and the two graphs compare regardless of
        // order.
        Set<Rectangle> cells = new HashSet<Rectangle>();
        for (HitInfo hit : board.getHitDetector().getItems()) {
            if (graph.equals(hit.getSpecification().getId()) && "cell".equals(hit.getSubType())) {
                cells.add(hit.getShapes()[0].getBounds());
            }
        }
        return cells;
    }

    private static void dispose(JFrame window) throws Exception {
        // The window is disposed on the event thread, where Swing changes are made.
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }
}
