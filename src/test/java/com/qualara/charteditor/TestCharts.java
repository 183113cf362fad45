package com.qualara.charteditor;

import java.io.StringReader;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import com.qualara.charteditor.palettes.PaletteWin;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * The small chart the chart editor's tests start from: categories a and b, numbers c; and the
 * editor they open a chart in.
 */
public final class TestCharts {

    private TestCharts() {
    }

    /**
     * @return a visualization whose one graph holds the given elements
     */
    public static VisualizationSpecification withElements(String elements) throws Exception {
        return new VisualizationSpecification(new StringReader(
                "<visualization version=\"2.2\">"
                + "<embeddedSource id=\"data\"><names>a;b;c</names><types>string;string;int</types>"
                + "<row>A;Male;5</row><row>B;Female;2</row></embeddedSource>"
                + "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
                + "<sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>"
                + "<sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
                + "<styleCycle id=\"styleCycleRepository\"/>"
                + "<graph><coordinates><dimension><axis/></dimension><dimension><axis/></dimension></coordinates>"
                + elements
                + "</graph></visualization>"));
    }

    /** What a test does with the editor, on the Swing thread. */
    public interface EditorJob {
        void run(MyEditor editor) throws Exception;
    }

    /** Opens the chart in the editor on the Swing thread, does the job there and closes the editor. */
    public static void inEditor(String chart, EditorJob job) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MyEditor editor = null;
            try {
                editor = new MyEditor(chart.getBytes("UTF-8"), ByteBuffer.wrap(new byte[0]), null);
                job.run(editor);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            } finally {
                editor.close();
            }
        });
    }

    /** Clicks the palette window's Apply. */
    public static void apply(PaletteWin win) {
        DesignerJobsTest.find(win, JButton.class, b -> UILocale.getActionLabel("Apply").equals(b.getText())).doClick();
    }
}
