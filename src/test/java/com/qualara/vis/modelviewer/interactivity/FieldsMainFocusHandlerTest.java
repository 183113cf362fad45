/*
 * Loads a data model and its views from a bundled PMML resource, takes the Fields view and its
 * focus traversal handler, and checks forward traversal from the first feature row when the target
 * table also holds a link. The handler is given a component wrapping a visualization without a
 * specification before the data model's current links are set. The move is then judged by the link
 * the model holds afterwards.
 */
package com.qualara.vis.modelviewer.interactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.pmml.PMMLParser;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.adp.FieldsMainFeaturesTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainTargetTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainView;
import com.qualara.vis.util.XmlSerialization;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class FieldsMainFocusHandlerTest {

    @Test
    public void forwardAfterLeavingBackwardFromTheFirstRowSelectsTheTarget() throws Exception {
        DataModel dataModel = new DataModel();
        List<View> views = new ArrayList<View>();
        // The parser takes a file for its cache; a temporary file removed at JVM exit keeps runs
        // apart.
        File cache = File.createTempFile("adp", ".xml");
        cache.deleteOnExit();
        new PMMLParser(dataModel, views, cache).buildFromPMML(new XmlSerialization().parse(new InputStreamReader(
                getClass().getResourceAsStream("/com/qualara/vis/modelviewer/adp_model.xml"), "UTF-8")));
        View view = View.getView("Fields", views);
        // The view's sources are built for a locale before the handler is asked for.
        view.getSources(Locale.US);
        ViewFocusTraversalHandler handler = view.getFocusTraveralHandler();
        // makeVisualization(null) gives a visualization without a specification; the cast is
        // needed because the component takes the implementation class.
        handler.accept(new VisualizationComponentImpl((VisualizationImplementation)
                VisualizationFactory.getInstance().makeVisualization(null), ComponentBuildMethod.LAZY));

        // on the first feature row, with the target visited before
        String firstRow = ((FieldsMainFeaturesTableView) ((FieldsMainView) view).getFeaturesView()).getRealNameMap().get(1);
        // The Fields link is set to feature row 1 while the target table also holds a link, which
        // is the state the test name describes as leaving the first row backward.
        dataModel.setCurrentLink(FieldsMainView.class, new Hyperlink(firstRow, 1));
        dataModel.setCurrentLink(FieldsMainTargetTableView.class, new Hyperlink(0, 1));
        // Backward is closed from the first row but forward stays open. One forward move must land
        // on the target, after which forward is closed.
        assertFalse(handler.canBackward());
        assertTrue(handler.canForward());
        handler.moveForward();
        // The failure message names the row and the target, showing which was left selected.
        assertEquals(firstRow + " -> " + dataModel.getTarget(), dataModel.getTarget(),
                dataModel.getCurrentLink(FieldsMainView.class).getContent());
        assertFalse(handler.canForward());
    }
}
