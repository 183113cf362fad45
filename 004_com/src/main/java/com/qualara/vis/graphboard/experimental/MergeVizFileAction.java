/*
 * Lets the user pick a .viz, .xml or .gpl file and load it into a fresh model, then merge its
 * specification into the graphboard's current one. The current specification is A and the loaded
 * one is B. getPossibleLinkMethods decides whether the two can be linked. MergeVizFileDialog
 * collects the placement, size and link choices. openFile turns those choices into one merge
 * action or a composite action and applies it to the graphboard's model. The action registers
 * itself as a model listener so that its enabled state follows the model's validity.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.general.AddVisualizationAction;
import com.qualara.vis.action.interactivity.AddBrushingAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * A single instance serves as both the Swing action and a model listener, and it holds the
 * graphboard it was built for.
 */
public class MergeVizFileAction extends AbstractAction implements NviznModelEventListener
{
    private final Graphboard graphboard;

    public MergeVizFileAction(Graphboard graphboard)
    {
        super("Merge/Link Viz ..");
        this.graphboard = graphboard;
        
        // Registering here means the enabled state is first updated on the next model event, not
        // at construction.
        graphboard.getModel().addListener(this);
    }

    public void actionPerformed(ActionEvent event)
    {
        final Frame frameForComponent = JOptionPane.getFrameForComponent(graphboard);

        // The chooser starts from the file stored under the "open" preference key, which openFile
        // updates after each pick.
        final File file = new VisFileChooser(frameForComponent,
                GraphboardPreferences.getFile("open"), new String[]
                { ".viz", ".xml", ".gpl" }, ActionInternationalization
                        .getLocalizedMessage("allReadableFiles"), false)
                .chooseFile();

        // A null file means the chooser was dismissed, and nothing is loaded.
        if (file != null)
            openFile(file, frameForComponent);
    }

    public void openFile(File f, Frame frame)
    {
        try {
            NviznModel model = new NviznModel();
            // The file is stored under the same "open" key before parsing, so it is recorded even
            // if reading then throws.
            GraphboardPreferences.putFile("open", f);
            // The loader is chosen by a case-sensitive suffix test, so a name ending in ".GPL"
            // falls through to model.read like a .viz file.
            if (f.getName().endsWith(".gpl")) {
                model.setBase(new FileInputStream(f), Boolean.FALSE);
            }
            else if (f.getName().endsWith(".xml")) {
                model.setBase(new FileInputStream(f), Boolean.TRUE);
            }
            else {
                model.read(new FileInputStream(f));
            }
            final VisualizationSpecification visSpecB = model
                    .getVisualizationSpecification();
            final VisualizationSpecification visSpecA = graphboard.getModel()
                    .getVisualizationSpecification();

            // This is null when the data cannot be linked, and the dialog then shows no link
            // fields.
            Collection<LinkMethod>[] possibleLinkings = getPossibleLinkMethods(
                    visSpecA, visSpecB);

            MergeVizFileDialog dialog = new MergeVizFileDialog(frame,
                    possibleLinkings);
            Point location = graphboard.getLocationOnScreen();
            // Places the dialog 60 pixels right of and below the graphboard's screen origin,
            // overriding the centring done in the dialog constructor.
            dialog.setLocation(location.x + 60, location.y + 60);
            // The dialog is modal, so this call blocks until OK or Cancel hides it; only after
            // that do the getters below hold the user's choices.
            dialog.setVisible(true);
            if (dialog.isCancelled())
                return;

            // The preview works on clones, so visSpecA and visSpecB are left as they are for the
            // real merge below.
            VisualizationSpecification previewMergedSpec = visSpecA.clone();
            final SpecificationAction previewAction = new AddVisualizationAction(
                    visSpecB.clone(), dialog.getLocationPart(),
                    dialog.getLength(), true);
            previewAction.modify(previewMergedSpec);

            // The style sheet is taken from the preview merge, which holds no link actions; the
            // same sheet is passed to both apply paths.
            String mergedStyleSheet = StyleSheetExtractor
                    .extract(previewMergedSpec);

            AddVisualizationAction realMergeAction = new AddVisualizationAction(
                    visSpecB, dialog.getLocationPart(), dialog.getLength(),
                    true);

            // No linking is possible, so the plain merge is applied on its own.
            if (possibleLinkings == null)
                graphboard.getModel().apply(realMergeAction, mergedStyleSheet);
            else {
                // B's link is applied directly to visSpecB before the composite runs, while A's
                // link goes into the composite so that it acts on the model's specification.
                SpecificationAction actB = getLinkAction(dialog
                        .getLinkMethodB());
                if (actB != null)
                    actB.modify(visSpecB);

                Collection<SpecificationAction> actions = new LinkedList<SpecificationAction>();

                SpecificationAction actA = getLinkAction(dialog
                        .getLinkMethodA());
                if (actA != null)
                    actions.add(actA);

                // The composite runs A's link (if any) first, then the merge, then
                // MergeSourcesAction last. For example, choosing Color for A and Visibility for B
                // gives B a visibility brushing now, and the composite runs color brushing, merge
                // and source merge in that order.
                actions.add(realMergeAction);
                actions.add(new MergeSourcesAction());

                CompositeAction action = new CompositeAction(actions
                        .toArray(new SpecificationAction[actions.size()]));

                graphboard.getModel().apply(action, mergedStyleSheet);

            }
        }
        catch (Throwable th) {
            // Any Throwable from reading, dialog handling or applying, including Errors, goes to
            // the graphboard's error handler. Cancelling returns earlier and reports nothing.
            graphboard.getErrorHandler().handleThrowable(th);
        }
    }

    /**
     * Returns an action that produces the specified linking
     * method.
     * @param linkMethod the linking method, may be null.
     * @return the action, or null if the linking method is null.
     */
    private SpecificationAction getLinkAction(final LinkMethod linkMethod)
    {
        // This also covers the case where the dialog kept no link method for one side.
        if (linkMethod == null)
            return null;
        AestheticSpecification aesthetic = null;
        // Each of Color, Transparency and Visibility selects a new aesthetic of its kind, which is
        // wrapped in an AddBrushingAction at the end.
        if (linkMethod == LinkMethod.Color)
            aesthetic = new ColorAestheticSpecification();
        if (linkMethod == LinkMethod.Transparency)
            aesthetic = new TransparencyAestheticSpecification();
        if (linkMethod == LinkMethod.Visibility)
            aesthetic = new VisibilityAestheticSpecification();
        // Faceting returns its own action and uses no aesthetic.
        if (linkMethod == LinkMethod.Faceting)
            return new AddBrushingByPanelAction();
        return new AddBrushingAction(aesthetic, true);
    }

    /**
     * Checks for the possible ways to link two datasets.
     * @param visSpecA the first viz spec, not null.
     * @param visSpecB the second viz spec, not null.
     * @return an array of two collections, indicating possible ways to link.
     * Returns {@code null} if there are no possible ways to link (because the data
     * don't match).
     */
    @SuppressWarnings("unchecked")
    private Collection<LinkMethod>[] getPossibleLinkMethods(
            final VisualizationSpecification visSpecA,
            final VisualizationSpecification visSpecB)
    {
        DataSpecification[] dataSpecsA = visSpecA.getDataSpecifications();
        DataSpecification[] dataSpecsB = visSpecB.getDataSpecifications();
        // Linking is offered only when each side has exactly one data specification. For example,
        // two sources on either side yield null at once.
        if (dataSpecsA.length != 1 || dataSpecsB.length != 1)
            return null;
        if (!compatible(dataSpecsA[0], dataSpecsB[0]))
            return null;
        Collection<LinkMethod> linkingsA = getPossibleLinkings(visSpecA);
        Collection<LinkMethod> linkingsB = getPossibleLinkings(visSpecB);
        // When both sides already carry brushing, both lists are empty and there is nothing to
        // choose, so this returns null rather than two empty lists.
        if (linkingsA.isEmpty() && linkingsB.isEmpty())
            return null;
        return new Collection[] { linkingsA, linkingsB };
    }

    /**
     * Returns possible ways one could link this dataset.
     * This returns an empty collection if a linking is already present
     * (since we want to preserve it).
     * @param visSpec a viz specification, not null.
     * @return the possible linkings.
     */
    private Collection<LinkMethod> getPossibleLinkings(
            final VisualizationSpecification visSpec)
    {
        Collection<LinkMethod> answer = new LinkedList<LinkMethod>();
        // Any brushing anywhere in the tree blocks every new link method for this specification.
        if (visSpec.findDescendantsOfType(BrushingSpecification.class).length > 0)
            return answer;
        // This order (Color, Faceting, Transparency, Visibility) sets the dialog's default, which
        // is the first method left after removals. For example, a specification with a color
        // aesthetic defaults to Faceting.
        answer.add(LinkMethod.Color);
        answer.add(LinkMethod.Faceting);
        answer.add(LinkMethod.Transparency);
        answer.add(LinkMethod.Visibility);

        AestheticSpecification[] aesthetics = visSpec
                .findDescendantsOfType(AestheticSpecification.class);
        for (AestheticSpecification aesthetic : aesthetics) {
            // Either a whole-color or a color-component aesthetic removes Color, because both are
            // already using color.
            if (aesthetic instanceof ColorAestheticSpecification)
                answer.remove(LinkMethod.Color);
            if (aesthetic instanceof ColorComponentAestheticSpecification)
                answer.remove(LinkMethod.Color);
            if (aesthetic instanceof TransparencyAestheticSpecification)
                answer.remove(LinkMethod.Transparency);
            if (aesthetic instanceof VisibilityAestheticSpecification)
                answer.remove(LinkMethod.Visibility);
        }
        // Existing faceting removes Faceting the same way.
        if (visSpec.findDescendantsOfType(FacetingSpecification.class).length > 0)
            answer.remove(LinkMethod.Faceting);
        return answer;
    }

    /**
     * Checks if two datasets are compatible enough for us to think about them
     * being merged together.
     * @param dataSpecA data specification A.
     * @param dataSpecB data specification B.
     * @return true if compatible.
     */
    private boolean compatible(DataSpecification dataSpecA,
            DataSpecification dataSpecB)
    {
        // The <ID> elements must be the same kind.
        if (!dataSpecA.getIdType().equals(dataSpecB.getIdType()))
            return false;

        // dataSpecB must be of the same source class as dataSpecA; otherwise they are not
        // compatible.
        if (dataSpecA instanceof EmbeddedSourceSpecification) {
            // Arrays.equals compares element by element and in order, so the same names in a
            // different order count as incompatible.
            EmbeddedSourceSpecification embeddedSource = (EmbeddedSourceSpecification) dataSpecA;
            if (!(dataSpecB instanceof EmbeddedSourceSpecification))
                return false;
            EmbeddedSourceSpecification embeddedSource2 = (EmbeddedSourceSpecification) dataSpecB;
            return Arrays.equals(embeddedSource.getNames(), embeddedSource2
                    .getNames());
        }
        else if (dataSpecA instanceof DatabaseSourceSpecification) {
            DatabaseSourceSpecification dbSource = (DatabaseSourceSpecification) dataSpecA;
            if (!(dataSpecB instanceof DatabaseSourceSpecification))
                return false;
            DatabaseSourceSpecification dbSource2 = (DatabaseSourceSpecification) dataSpecB;
            // Database and report sources match on URL string equality, and the two file-based
            // kinds below match on file path equality.
            return dbSource.getUrl().equals(dbSource2.getUrl());
        }
        else if (dataSpecA instanceof ReportSourceSpecification) {
            ReportSourceSpecification reportSource = (ReportSourceSpecification) dataSpecA;
            if (!(dataSpecB instanceof ReportSourceSpecification))
                return false;
            ReportSourceSpecification reportSource2 = (ReportSourceSpecification) dataSpecB;
            return reportSource.getUrl().equals(reportSource2.getUrl());
        }
        else if (dataSpecA instanceof SavFileSourceSpecification) {
            SavFileSourceSpecification savSource = (SavFileSourceSpecification) dataSpecA;
            if (!(dataSpecB instanceof SavFileSourceSpecification))
                return false;
            SavFileSourceSpecification savSource2 = (SavFileSourceSpecification) dataSpecB;
            return savSource.getFilePath().equals(savSource2.getFilePath());
        }
        else if (dataSpecA instanceof DelimitedFileSourceSpecification) {
            DelimitedFileSourceSpecification delimitedSource = (DelimitedFileSourceSpecification) dataSpecA;
            if (!(dataSpecB instanceof DelimitedFileSourceSpecification))
                return false;
            DelimitedFileSourceSpecification delimitedSource2 = (DelimitedFileSourceSpecification) dataSpecB;
            return delimitedSource.getFilePath().equals(
                    delimitedSource2.getFilePath());
        }
        else {
            // Don't know what to do.
            return false;
        }
    }

    /**
     * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard.vismodel.NviznModelEvent)
     */
    public void modelChanged(NviznModelEvent eve)
    {
        // The action is enabled only while the graphboard's model reports itself valid.
        setEnabled(graphboard.getModel().isValid());
    }
}
