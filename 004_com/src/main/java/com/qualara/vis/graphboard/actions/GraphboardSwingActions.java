/*
 * Builds every Swing action of one Graphboard in a single constructor and exposes them as public
 * final fields, grouped by the menu or palette that uses them. Each action receives the graphboard
 * it acts on, except the three text clipboard actions, which take no arguments. The open, save,
 * save-as, export, print and exit actions are also handed the one CurrentFile made first, so they
 * share which file is current. Icons are loaded by file name through GraphboardTool and may be
 * null. The set of suppressed action classes is only recorded and queried here; menu builders read
 * it through isActionSuppressed.
 */
package com.qualara.vis.graphboard.actions;

import com.qualara.pes.ui.dialog.PathSelectActionType;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.action.element.ChangeElementTypeAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.axis.AddAxisAction;
import com.qualara.vis.graphboard.actions.axis.AddAxisLabelAction;
import com.qualara.vis.graphboard.actions.color.SetMainColorAction;
import com.qualara.vis.graphboard.actions.color.SetMainSizeAction;
import com.qualara.vis.graphboard.actions.color.SetOpacityAction;
import com.qualara.vis.graphboard.actions.color.SetPatternAction;
import com.qualara.vis.graphboard.actions.color.SetSecondaryColorAction;
import com.qualara.vis.graphboard.actions.color.SetShadowColorAction;
import com.qualara.vis.graphboard.actions.color.SetShadowOpacityAction;
import com.qualara.vis.graphboard.actions.color.SetSymbolAction;
import com.qualara.vis.graphboard.actions.color.SetTextColorAction;
import com.qualara.vis.graphboard.actions.coordinates.SetTransposeAction;
import com.qualara.vis.graphboard.actions.dash.SetDashAction;
import com.qualara.vis.graphboard.actions.debug.AddGBBinStatisticAction;
import com.qualara.vis.graphboard.actions.debug.ApplyAxisLabelAction;
import com.qualara.vis.graphboard.actions.debug.ApplyStylesheetAction;
import com.qualara.vis.graphboard.actions.debug.ChangeElementAction;
import com.qualara.vis.graphboard.actions.debug.ConvertSourcesToEmbeddedAction;
import com.qualara.vis.graphboard.actions.debug.DiagonalGuideAction;
import com.qualara.vis.graphboard.actions.debug.EmbedResourcesAction;
import com.qualara.vis.graphboard.actions.debug.FacetLabelAction;
import com.qualara.vis.graphboard.actions.debug.FunctionGuideAction;
import com.qualara.vis.graphboard.actions.debug.SetDateTimeTypeForVariableAction;
import com.qualara.vis.graphboard.actions.edit.AddLegendAction;
import com.qualara.vis.graphboard.actions.edit.AddPaddingAction;
import com.qualara.vis.graphboard.actions.edit.ChangeStylesheetAction;
import com.qualara.vis.graphboard.actions.edit.CopyAction;
import com.qualara.vis.graphboard.actions.edit.CopyAllToClipboardAction;
import com.qualara.vis.graphboard.actions.edit.CopyGraphDataAction;
import com.qualara.vis.graphboard.actions.edit.CopyTextAction;
import com.qualara.vis.graphboard.actions.edit.CutTextAction;
import com.qualara.vis.graphboard.actions.edit.DeleteItemAction;
import com.qualara.vis.graphboard.actions.edit.FilterOutHiddenAction;
import com.qualara.vis.graphboard.actions.edit.HideTargetAction;
import com.qualara.vis.graphboard.actions.edit.MakeStylesheetAction;
import com.qualara.vis.graphboard.actions.edit.MaximizeSizeAction;
import com.qualara.vis.graphboard.actions.edit.PasteTextAction;
import com.qualara.vis.graphboard.actions.edit.RedoAction;
import com.qualara.vis.graphboard.actions.edit.RestoreAllDataSwingAction;
import com.qualara.vis.graphboard.actions.edit.RevertToDefaultStyleAction;
import com.qualara.vis.graphboard.actions.edit.RevertToLastGPLAction;
import com.qualara.vis.graphboard.actions.edit.ShowAllHiddenAction;
import com.qualara.vis.graphboard.actions.edit.UndoAction;
import com.qualara.vis.graphboard.actions.element.AddElementSwingAction;
import com.qualara.vis.graphboard.actions.file.CurrentFile;
import com.qualara.vis.graphboard.actions.file.ExportAction;
import com.qualara.vis.graphboard.actions.file.ExportTableAsHtmlAction;
import com.qualara.vis.graphboard.actions.file.ManagerTemplatesAndStyleSheetAction;
import com.qualara.vis.graphboard.actions.file.OpenAction;
import com.qualara.vis.graphboard.actions.file.RetrieveVisualizationAction;
import com.qualara.vis.graphboard.actions.file.SaveFileAction;
import com.qualara.vis.graphboard.actions.file.SaveVisualizationAsAction;
import com.qualara.vis.graphboard.actions.file.StoreVisualizationAction;
import com.qualara.vis.graphboard.actions.file.TableExportAction;
import com.qualara.vis.graphboard.actions.file.WriteGFXJSONFileAction;
import com.qualara.vis.graphboard.actions.file.WriteHTMLFileAction;
import com.qualara.vis.graphboard.actions.file.WritePDFAction;
import com.qualara.vis.graphboard.actions.font.SetFontAttributeAction;
import com.qualara.vis.graphboard.actions.font.SetFontFamilyAction;
import com.qualara.vis.graphboard.actions.font.SetFontSizeAction;
import com.qualara.vis.graphboard.actions.guide.AddTitleFootnoteAction;
import com.qualara.vis.graphboard.actions.guide.GuidesVisibilityAction.BrushType;
import com.qualara.vis.graphboard.actions.guide.GuidesVisibilityAction;
import com.qualara.vis.graphboard.actions.help.HelpTopicAction;
import com.qualara.vis.graphboard.actions.help.ShowAboutDialogAction;
import com.qualara.vis.graphboard.actions.interaction.ChangeModeAction;
import com.qualara.vis.graphboard.actions.interaction.ClearBrushedAction;
import com.qualara.vis.graphboard.actions.interaction.GraphLayoutAction;
import com.qualara.vis.graphboard.actions.interaction.ToggleBrushedAction;
import com.qualara.vis.graphboard.actions.interaction.ToggleDragNodeAction;
import com.qualara.vis.graphboard.actions.interaction.ToggleLineDragAction;
import com.qualara.vis.graphboard.actions.interaction.ToggleRectangleGuideAction;
import com.qualara.vis.graphboard.actions.interaction.ToggleRowReductionAction;
import com.qualara.vis.graphboard.actions.interaction.ToggleTooltipAction;
import com.qualara.vis.graphboard.actions.line.AddLineWithSmootherAction;
import com.qualara.vis.graphboard.actions.line.AddNormalDistributionLineAction;
import com.qualara.vis.graphboard.actions.location.PathSelectAction;
import com.qualara.vis.graphboard.actions.position.AddJitterAction;
import com.qualara.vis.graphboard.actions.print.PrintAction;
import com.qualara.vis.graphboard.actions.print.PrintPreviewAction;
import com.qualara.vis.graphboard.actions.print.PrintSetupAction;
import com.qualara.vis.graphboard.actions.program.ExitAction;
import com.qualara.vis.graphboard.actions.settings.SettingsAction;
import com.qualara.vis.graphboard.actions.store.ExtractAsTemplateAction;
import com.qualara.vis.graphboard.actions.symbol.SetAspectRatioAction;
import com.qualara.vis.graphboard.actions.symbol.SetRotationAction;
import com.qualara.vis.graphboard.actions.tools.PesConnectAction;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds every action of the menus and palettes of one Graphboard. An action appears in more than
 * one place as the same instance, so enabling it in one enables it everywhere. The file actions
 * share one {@link CurrentFile}.
 */
public class GraphboardSwingActions {

    /** The modifier of menu shortcuts on this platform (Ctrl, or Command on the Mac). */
    public static final int MENU_SHORTCUT = GraphicsEnvironment.isHeadless()
            ? InputEvent.CTRL_DOWN_MASK : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

    /**
     * Made once in the constructor and never replaced. setCurrentFile changes its contents, so the
     * six actions that hold it keep seeing the same object.
     */
    private final CurrentFile currentFile;

    /** Action classes whose menu items are left out. */
    private final Set<Class> suppressedActions = new HashSet<Class>();

    // File
    public final Action OPEN_FILE;
    /**
     * Unlike OPEN_FILE, this action is not given currentFile; its constructor receives only the
     * graphboard and the retrieve icon.
     */
    public final Action RETRIEVE_VISUALIZATION;
    /**
     * Both save actions are built with the shared currentFile, as are OPEN_FILE, EXPORT_IMAGE,
     * PRINT and EXIT.
     */
    public final Action SAVE_FILE;
    public final Action SAVE_VISUALIZATION_AS;
    /**
     * Like RETRIEVE_VISUALIZATION, this is built from the graphboard and an icon only, without
     * currentFile.
     */
    public final Action STORE_VISUALIZATION;
    public final Action EXTRACT_TEMPLATE;
    /**
     * Listed with the file actions, but its class comes from the edit package, and
     * EXTRACT_TEMPLATE's comes from the store package.
     */
    public final Action MAKE_STYLESHEET;
    public final Action EXPORT_IMAGE;
    public final Action TEMPLATE_AND_STYLESHEET_MANAGER;
    /**
     * Same class as TEMPLATE_AND_STYLESHEET_MANAGER. It is built through the constructor that also
     * takes the localized "manage" text, so the two are separate instances with separate state.
     */
    public final Action TEMPLATE_MANAGER;
    public final Action PRINT;
    public final Action SET_PRINT_SETUP;
    public final Action PRINT_PREVIEW;
    /**
     * ExitAction takes currentFile first and the graphboard second, the reverse of the other file
     * actions; keep that order when changing the constructor call.
     */
    public final Action EXIT;
    /**
     * All four retrieve/store fields are PathSelectAction instances. The PathSelectActionType
     * built for each picks the kind (STYLE or TEMPLATE) and a flag that is true for the two store
     * fields and false for the two retrieve fields.
     */
    public final Action RETRIEVE_STYLESHEET;
    public final Action STORE_STYLESHEET;
    public final Action RETRIEVE_TEMPLATE;
    public final Action STORE_TEMPLATE;

    // Edit
    public final Action UNDO;
    public final Action REDO;
    /**
     * CUT_TEXT, COPY_TEXT and PASTE_TEXT are the only actions built with no arguments at all, not
     * even the graphboard.
     */
    public final Action CUT_TEXT;
    public final Action COPY_TEXT;
    public final Action PASTE_TEXT;
    /**
     * Built as a DeleteItemAction with the delete icon; the field and class names differ, so
     * search by class when tracing it.
     */
    public final Action DELETE_SELECTED;
    public final Action COPY_GRAPH;
    public final Action COPY_GRAPH_DATA;
    /**
     * The field and class names differ here and below: SWITCH_STYLESHEET is a
     * ChangeStylesheetAction, DELETE_HIDDEN a FilterOutHiddenAction and RESTORE_ALL_DATA a
     * RestoreAllDataSwingAction.
     */
    public final Action SWITCH_STYLESHEET;
    public final Action HIDE_TARGET;
    public final Action SHOW_ALL_HIDDEN;
    public final Action DELETE_HIDDEN;
    public final Action RESTORE_ALL_DATA;
    public final Action REVERT_TO_DEFAULT_STYLE;
    public final Action REVERT_TO_LAST_GPL;
    public final Action ADD_PADDING;
    public final Action MAXIMIZE_SIZE;
    public final Action COPY_ALL_TO_CLIPBOARD;

    // View
    public final StatefulAction EDIT_MODE;
    /**
     * Declared as StatefulAction, so the class assigned to it, ChangeModeAction, must be a
     * StatefulAction; the same rule holds for every StatefulAction field below.
     */
    public final StatefulAction INTERACTIVE_MODE;

    // Add
    public final Action ADD_GRAPH_TITLE;
    public final Action ADD_GRAPH_FOOTNOTE;
    public final Action ADD_PAGE_TITLE;
    public final Action ADD_PAGE_FOOTNOTE;
    public final Action ADD_AXES;
    public final Action ADD_AXIS_LABELS;
    public final Action ADD_LEGENDS;
    /**
     * Its menu name is replaced in the constructor after the action is built.
     */
    public final Action ADD_JITTER;
    /**
     * Its class comes from the coordinates package, although the field is grouped with the Add
     * actions.
     */
    public final Action SET_TRANSPOSE;
    /** One action for each element type; each one's name is its type. */
    public final Action[] ADD_GRAPHIC_ELEMENT;

    // Tools and help
    public final Action SET_SETTINGS;
    /**
     * Built with the pes-connect icon; HELP_TOPIC and SHOW_ABOUT_DIALOG below get only the
     * graphboard.
     */
    public final Action PES_CONNECT;
    public final Action HELP_TOPIC;
    public final Action SHOW_ABOUT_DIALOG;

    // Debug
    public final Action WRITE_AS_GFX_JSON;
    /**
     * Like WRITE_AS_GFX_JSON above, every Action from here through DEBUG_CHANGE_ELEMENT is built
     * from the graphboard alone, with no icon.
     */
    public final Action DEBUG_CONVERT_DATA_TO_EMBEDDED;
    public final Action DEBUG_APPLY_AXIS_LABEL;
    public final Action DEBUG_ADD_BIN_STATISTIC;
    public final Action DEBUG_SET_VARIABLE_DATETIME_FORMAT;
    public final Action DEBUG_SET_FACET_LABELS;
    /**
     * EXPERIMENTAL_EXPORT_TABLE and EXPORT_TABLE_AS_HTML are separate classes (TableExportAction
     * and ExportTableAsHtmlAction). Suppression matches by class, so suppressing one leaves the
     * other in the menus.
     */
    public final Action EXPERIMENTAL_EXPORT_TABLE;
    public final Action EXPERIMENTAL_EMBED_RESOURCES;
    public final Action EXPORT_TABLE_AS_HTML;
    public final Action WRITE_HTML;
    public final Action WRITE_PDF;
    public final Action DEBUG_APPLY_STYLESHEET;
    public final Action DEBUG_CHANGE_ELEMENT;
    /**
     * CLEAR_BRUSHED and TOGGLE_BRUSHED are given their menu names after construction.
     */
    public final Action CLEAR_BRUSHED;
    public final Action TOGGLE_BRUSHED;
    /**
     * TOGGLE_RECTANGLE_GUIDE and TOGGLE_LINE_DRAG each get an icon at construction and a localized
     * name set right after.
     */
    public final StatefulAction TOGGLE_RECTANGLE_GUIDE;
    public final StatefulAction TOGGLE_LINE_DRAG;
    /**
     * Though grouped with the debug fields, both shadow actions come from the color package and
     * are built without an icon.
     */
    public final StatefulAction SET_SHADOW_COLOR;
    public final StatefulAction SET_SHADOW_OPACITY;

    // Interactions palette and status bar
    public final StatefulAction TOGGLE_NODE_DRAG_CONTROLLER;
    public final StatefulAction TOGGLE_TOOLTIP_CONTROLLER;
    /**
     * The three brush toggles are one class, GuidesVisibilityAction, told apart by the BrushType
     * and icon passed in. Suppressing that class hides all three.
     */
    public final StatefulAction TOGGLE_RECTANGLE_BRUSH;
    public final StatefulAction TOGGLE_BAND_BRUSH;
    public final StatefulAction TOGGLE_LASSO_BRUSH;
    /**
     * The four layout actions are one class, GraphLayoutAction, differing only by layout type and
     * icon; the network layout passes null as its type.
     */
    public final StatefulAction SET_LAYOUT_NETWORK;
    public final StatefulAction SET_LAYOUT_DAG;
    public final StatefulAction SET_LAYOUT_GRID;
    public final StatefulAction SET_LAYOUT_CIRCLE;
    /**
     * Plain Actions rather than StatefulActions, although they sit in the interactions palette;
     * each is built with its own icon.
     */
    public final Action EXPERIMENTAL_ADD_DIAGONAL_GUIDE_ACTION;
    public final Action EXPERIMENTAL_ADD_FUNCTION_GUIDE_ACTION;
    /**
     * Built from the graphboard alone, with no icon, unlike the other toggles of this group.
     */
    public final StatefulAction TOGGLE_ROW_REDUCTION;

    // Color, line, symbol and font palettes
    public final StatefulAction SET_MAIN_COLOR;
    /**
     * SET_MAIN_COLOR, SET_MAIN_LOW_COLOR and SET_MAIN_MISSING_COLOR are all SetMainColorAction,
     * passed null, "low" and "missing" as their second argument.
     */
    public final StatefulAction SET_MAIN_LOW_COLOR;
    public final StatefulAction SET_MAIN_MISSING_COLOR;
    public final StatefulAction SET_SECONDARY_COLOR;
    public final StatefulAction SET_PATTERN;
    public final StatefulAction SET_OPACITY;
    public final StatefulAction SET_DASH;
    /**
     * ADD_SMOOTHER and ADD_NORMAL_DISTRIBUTION are plain Actions in a palette group that is
     * otherwise all StatefulActions.
     */
    public final Action ADD_SMOOTHER;
    public final Action ADD_NORMAL_DISTRIBUTION;
    public final StatefulAction SET_SYMBOL;
    public final StatefulAction SET_SIZE;
    public final StatefulAction SET_ROTATION;
    public final StatefulAction SET_ASPECT_RATIO;
    public final StatefulAction SET_FONT_FAMILY;
    public final StatefulAction SET_FONT_SIZE;
    /**
     * Weight, style and underline all use SetFontAttributeAction and differ only by icon and style
     * key.
     */
    public final StatefulAction SET_FONT_WEIGHT;
    public final StatefulAction SET_FONT_STYLE;
    public final StatefulAction SET_FONT_UNDERLINE;
    /**
     * The three alignment fields pass the same style key, "textAlignment", so in this constructor
     * they differ only by their icon.
     */
    public final StatefulAction SET_TEXT_ALIGNMENT_LEFT;
    public final StatefulAction SET_TEXT_ALIGNMENT_CENTER;
    public final StatefulAction SET_TEXT_ALIGNMENT_RIGHT;
    public final StatefulAction SET_TEXT_COLOR;

    /**
     * Makes all the actions of the graphboard.
     * @param graphboard the graphboard the actions work on
     */
    public GraphboardSwingActions(Graphboard graphboard) {
        // Must run before any action is built, because several constructors below take
        // currentFile. Java rejects reading this blank final field before it is assigned.
        this.currentFile = new CurrentFile(graphboard);

        OPEN_FILE = new OpenAction(graphboard, currentFile);
        // getGifIcon appends ".gif", so "retrieve" loads retrieve.gif. If that image is missing,
        // null is passed on as the icon.
        RETRIEVE_VISUALIZATION = new RetrieveVisualizationAction(graphboard, getGifIcon("retrieve"));
        SAVE_FILE = new SaveFileAction(graphboard, currentFile);
        SAVE_VISUALIZATION_AS = new SaveVisualizationAsAction(graphboard, currentFile);
        STORE_VISUALIZATION = new StoreVisualizationAction(graphboard, getGifIcon("store"));
        EXTRACT_TEMPLATE = new ExtractAsTemplateAction(graphboard);
        MAKE_STYLESHEET = new MakeStylesheetAction(graphboard);
        EXPORT_IMAGE = new ExportAction(graphboard, currentFile);
        TEMPLATE_AND_STYLESHEET_MANAGER = new ManagerTemplatesAndStyleSheetAction(graphboard);
        // This second manager instance is built with the localized "manage" text;
        // TEMPLATE_AND_STYLESHEET_MANAGER uses the one-argument constructor.
        TEMPLATE_MANAGER = new ManagerTemplatesAndStyleSheetAction(graphboard,
                ActionInternationalization.getLocalizedMessage("manage"));
        PRINT = new PrintAction(graphboard, currentFile, getGifIcon("print"));
        SET_PRINT_SETUP = new PrintSetupAction(graphboard);
        PRINT_PREVIEW = new PrintPreviewAction(graphboard);
        EXIT = new ExitAction(currentFile, graphboard);
        // Arguments are (kind, store flag): (STYLE, false) retrieves a stylesheet, and (TEMPLATE,
        // true) stores a template.
        RETRIEVE_STYLESHEET = new PathSelectAction(graphboard, new PathSelectActionType(VisualizationType.STYLE, false));
        STORE_STYLESHEET = new PathSelectAction(graphboard, new PathSelectActionType(VisualizationType.STYLE, true));
        RETRIEVE_TEMPLATE = new PathSelectAction(graphboard, new PathSelectActionType(VisualizationType.TEMPLATE, false));
        STORE_TEMPLATE = new PathSelectAction(graphboard, new PathSelectActionType(VisualizationType.TEMPLATE, true));

        UNDO = new UndoAction(graphboard, getGifIcon("undo"));
        REDO = new RedoAction(graphboard, getGifIcon("redo"));
        CUT_TEXT = new CutTextAction();
        COPY_TEXT = new CopyTextAction();
        PASTE_TEXT = new PasteTextAction();
        DELETE_SELECTED = new DeleteItemAction(graphboard, getGifIcon("delete"));
        COPY_GRAPH = new CopyAction(graphboard, getGifIcon("copy-graph"));
        COPY_GRAPH_DATA = new CopyGraphDataAction(graphboard, getGifIcon("copy-graph-data"));
        SWITCH_STYLESHEET = new ChangeStylesheetAction(graphboard);
        HIDE_TARGET = new HideTargetAction(graphboard);
        SHOW_ALL_HIDDEN = new ShowAllHiddenAction(graphboard);
        DELETE_HIDDEN = new FilterOutHiddenAction(graphboard);
        RESTORE_ALL_DATA = new RestoreAllDataSwingAction(graphboard);
        REVERT_TO_DEFAULT_STYLE = new RevertToDefaultStyleAction(graphboard);
        REVERT_TO_LAST_GPL = new RevertToLastGPLAction(graphboard);
        ADD_PADDING = new AddPaddingAction(graphboard);
        MAXIMIZE_SIZE = new MaximizeSizeAction(graphboard);
        COPY_ALL_TO_CLIPBOARD = new CopyAllToClipboardAction(graphboard, getGifIcon("copy-all"));

        // One class for both modes, told apart by the flag: true for EDIT_MODE, false for
        // INTERACTIVE_MODE.
        EDIT_MODE = new ChangeModeAction(graphboard, true, getGifIcon("edit-mode"));
        INTERACTIVE_MODE = new ChangeModeAction(graphboard, false, getGifIcon("explore-mode"));

        // The first flag is true for the two footnote fields and the second is true for the two
        // page fields, so ADD_GRAPH_TITLE is (false, false) and ADD_PAGE_FOOTNOTE is (true, true).
        ADD_GRAPH_TITLE = new AddTitleFootnoteAction(graphboard, false, false);
        ADD_GRAPH_FOOTNOTE = new AddTitleFootnoteAction(graphboard, true, false);
        ADD_PAGE_TITLE = new AddTitleFootnoteAction(graphboard, false, true);
        ADD_PAGE_FOOTNOTE = new AddTitleFootnoteAction(graphboard, true, true);
        ADD_AXES = new AddAxisAction(graphboard, null);
        ADD_AXIS_LABELS = new AddAxisLabelAction(graphboard, null);
        ADD_LEGENDS = new AddLegendAction(graphboard, getGifIcon("legend"));
        ADD_JITTER = new AddJitterAction(graphboard, getGifIcon("jitter"));
        // putValue runs after construction, so it replaces any NAME the constructor set; menus
        // then show the localized "addJitter" text.
        ADD_JITTER.putValue(Action.NAME, ActionInternationalization.getLocalizedMessage("addJitter"));
        SET_TRANSPOSE = new SetTransposeAction(graphboard, getGifIcon("transpose"));
        // The order of this list fixes the index order of ADD_GRAPHIC_ELEMENT: index 0 is POINT
        // and index 6 is POLYGON, seven entries in all.
        ChangeElementTypeAction.Type[] types = {
            ChangeElementTypeAction.Type.POINT, ChangeElementTypeAction.Type.INTERVAL,
            ChangeElementTypeAction.Type.LINE, ChangeElementTypeAction.Type.AREA,
            ChangeElementTypeAction.Type.PATH, ChangeElementTypeAction.Type.SCHEMA,
            ChangeElementTypeAction.Type.POLYGON };
        // Sized from types, so adding a type to the list above grows the array with no other
        // change.
        ADD_GRAPHIC_ELEMENT = new Action[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each entry is a separate AddElementSwingAction instance, one per element type.
            ADD_GRAPHIC_ELEMENT[i] = new AddElementSwingAction(graphboard, types[i]);
        }

        SET_SETTINGS = new SettingsAction(graphboard);
        PES_CONNECT = new PesConnectAction(graphboard, getGifIcon("pes-connect"));
        HELP_TOPIC = new HelpTopicAction(graphboard);
        SHOW_ABOUT_DIALOG = new ShowAboutDialogAction(graphboard);

        WRITE_AS_GFX_JSON = new WriteGFXJSONFileAction(graphboard);
        DEBUG_CONVERT_DATA_TO_EMBEDDED = new ConvertSourcesToEmbeddedAction(graphboard);
        DEBUG_APPLY_AXIS_LABEL = new ApplyAxisLabelAction(graphboard);
        DEBUG_ADD_BIN_STATISTIC = new AddGBBinStatisticAction(graphboard);
        DEBUG_SET_VARIABLE_DATETIME_FORMAT = new SetDateTimeTypeForVariableAction(graphboard);
        DEBUG_SET_FACET_LABELS = new FacetLabelAction(graphboard);
        EXPERIMENTAL_EXPORT_TABLE = new TableExportAction(graphboard);
        EXPERIMENTAL_EMBED_RESOURCES = new EmbedResourcesAction(graphboard);
        EXPORT_TABLE_AS_HTML = new ExportTableAsHtmlAction(graphboard);
        WRITE_HTML = new WriteHTMLFileAction(graphboard);
        WRITE_PDF = new WritePDFAction(graphboard);
        DEBUG_APPLY_STYLESHEET = new ApplyStylesheetAction(graphboard);
        DEBUG_CHANGE_ELEMENT = new ChangeElementAction(graphboard);
        // These actions have no name of their own; the menus show the names given here.
        CLEAR_BRUSHED = new ClearBrushedAction(graphboard);
        // Must follow the constructor call so this localized text is the NAME the menus read.
        CLEAR_BRUSHED.putValue(Action.NAME, ActionInternationalization.getLocalizedMessage("clearBrushed"));
        TOGGLE_BRUSHED = new ToggleBrushedAction(graphboard);
        TOGGLE_BRUSHED.putValue(Action.NAME, ActionInternationalization.getLocalizedMessage("toggleBrushed"));
        TOGGLE_RECTANGLE_GUIDE = new ToggleRectangleGuideAction(graphboard, getGifIcon("rectangle-guide"));
        TOGGLE_RECTANGLE_GUIDE.putValue(Action.NAME, ActionInternationalization.getLocalizedMessage("rectangleGuide"));
        TOGGLE_LINE_DRAG = new ToggleLineDragAction(graphboard, getGifIcon("line-drag"));
        TOGGLE_LINE_DRAG.putValue(Action.NAME, ActionInternationalization.getLocalizedMessage("lineDrag"));
        SET_SHADOW_COLOR = new SetShadowColorAction(graphboard);
        SET_SHADOW_OPACITY = new SetShadowOpacityAction(graphboard);

        TOGGLE_NODE_DRAG_CONTROLLER = new ToggleDragNodeAction(graphboard, getGifIcon("node-drag"));
        TOGGLE_TOOLTIP_CONTROLLER = new ToggleTooltipAction(graphboard, getGifIcon("tooltip"));
        TOGGLE_RECTANGLE_BRUSH = new GuidesVisibilityAction(graphboard, BrushType.RECTANGLE, getGifIcon("rectangle-brush"));
        // The band brush is built with BrushType.LINE, not a band type; the field name and the
        // enum constant differ.
        TOGGLE_BAND_BRUSH = new GuidesVisibilityAction(graphboard, BrushType.LINE, getGifIcon("band-brush"));
        TOGGLE_LASSO_BRUSH = new GuidesVisibilityAction(graphboard, BrushType.LASSO, getGifIcon("lasso-brush"));
        // A null layout type stands for the network layout.
        SET_LAYOUT_NETWORK = new GraphLayoutAction(graphboard, null, getGifIcon("layout-network"));
        SET_LAYOUT_DAG = new GraphLayoutAction(graphboard, GraphLayoutType.DAG, getGifIcon("layout-dag"));
        SET_LAYOUT_GRID = new GraphLayoutAction(graphboard, GraphLayoutType.GRID, getGifIcon("layout-grid"));
        SET_LAYOUT_CIRCLE = new GraphLayoutAction(graphboard, GraphLayoutType.CIRCLE, getGifIcon("layout-circle"));
        EXPERIMENTAL_ADD_DIAGONAL_GUIDE_ACTION = new DiagonalGuideAction(graphboard, getGifIcon("diagonal-guide"));
        EXPERIMENTAL_ADD_FUNCTION_GUIDE_ACTION = new FunctionGuideAction(graphboard, getGifIcon("function-guide"));
        TOGGLE_ROW_REDUCTION = new ToggleRowReductionAction(graphboard);

        SET_MAIN_COLOR = new SetMainColorAction(graphboard, null);
        // Only the second argument differs among the three main-color actions: null, "low" or
        // "missing".
        SET_MAIN_LOW_COLOR = new SetMainColorAction(graphboard, "low");
        SET_MAIN_MISSING_COLOR = new SetMainColorAction(graphboard, "missing");
        SET_SECONDARY_COLOR = new SetSecondaryColorAction(graphboard);
        SET_PATTERN = new SetPatternAction(graphboard);
        SET_OPACITY = new SetOpacityAction(graphboard);
        SET_DASH = new SetDashAction(graphboard);
        ADD_SMOOTHER = new AddLineWithSmootherAction(graphboard, getGifIcon("curve"));
        ADD_NORMAL_DISTRIBUTION = new AddNormalDistributionLineAction(graphboard, getGifIcon("normal"));
        SET_SYMBOL = new SetSymbolAction(graphboard);
        SET_SIZE = new SetMainSizeAction(graphboard);
        SET_ROTATION = new SetRotationAction(graphboard);
        SET_ASPECT_RATIO = new SetAspectRatioAction(graphboard);
        SET_FONT_FAMILY = new SetFontFamilyAction(graphboard);
        SET_FONT_SIZE = new SetFontSizeAction(graphboard);
        // The font attribute actions are told apart by the style key they set.
        SET_FONT_WEIGHT = new SetFontAttributeAction(graphboard, getGifIcon("font-weight"), "font-weight");
        SET_FONT_STYLE = new SetFontAttributeAction(graphboard, getGifIcon("font-style"), "font-style");
        SET_FONT_UNDERLINE = new SetFontAttributeAction(graphboard, getGifIcon("font-underline"), "font-underline");
        // LEFT, CENTER and RIGHT pass the same "textAlignment" key, so in this call their icons
        // are the only difference.
        SET_TEXT_ALIGNMENT_LEFT = new SetFontAttributeAction(graphboard, getGifIcon("align-left"), "textAlignment");
        SET_TEXT_ALIGNMENT_CENTER = new SetFontAttributeAction(graphboard, getGifIcon("align-center"), "textAlignment");
        SET_TEXT_ALIGNMENT_RIGHT = new SetFontAttributeAction(graphboard, getGifIcon("align-right"), "textAlignment");
        SET_TEXT_COLOR = new SetTextColorAction(graphboard);
    }

    /**
     * @return the file the visualization was last opened from or saved to
     */
    public CurrentFile getCurrentFile() {
        // Returns the shared instance itself, not a copy, so changes made through it are seen by
        // every file action built with it.
        return currentFile;
    }

    /**
     * Makes the given file the current one; null for none.
     */
    public void setCurrentFile(File file) throws IOException {
        // Updates the shared CurrentFile in place, so every file action built with it sees the new
        // file; an IOException from CurrentFile passes through unchanged.
        currentFile.setCurrentFile(file);
    }

    /**
     * @return the GIF icon of the given name from the Graphboard resources, or null
     */
    public Icon getGifIcon(String name) {
        // For example, "undo" becomes undo.gif. getPngIcon works the same way with the .png
        // suffix.
        return makeIcon(name + ".gif");
    }

    /**
     * @return the PNG icon of the given name from the Graphboard resources, or null
     */
    public Icon getPngIcon(String name) {
        return makeIcon(name + ".png");
    }

    private static Icon makeIcon(String fileName) {
        // GraphboardTool.makeImage resolves the file name within the Graphboard resources.
        Image image = GraphboardTool.makeImage(fileName);
        // A missing image gives null rather than an empty ImageIcon, so callers can test for it;
        // no exception is thrown.
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * Leaves the actions of the given classes out of the menus.
     */
    public void markSuppressedActions(Class[] actionClasses) {
        // A null array throws NullPointerException. Duplicate classes are harmless because the set
        // keeps one copy of each.
        for (Class actionClass : actionClasses) {
            markSuppressedAction(actionClass);
        }
    }

    /**
     * Leaves the actions of the given class out of the menus.
     */
    public void markSuppressedAction(Class actionClass) {
        // Matching is by exact class, because Class objects compare by identity; a subclass of a
        // suppressed class is not suppressed.
        suppressedActions.add(actionClass);
    }

    /**
     * @return true if actions of the given class are left out of the menus
     */
    public boolean isActionSuppressed(Class actionClass) {
        // Returns false for any class never marked. Callers must pass the action's exact class,
        // not a superclass or interface.
        return suppressedActions.contains(actionClass);
    }
}
