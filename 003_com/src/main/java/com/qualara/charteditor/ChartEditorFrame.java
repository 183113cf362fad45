package com.qualara.charteditor;

import com.qualara.charteditor.factory.AgentFactory;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * The chart editor's main window: the chart, the menus and tool bar of the agents' commands,
 * and a status bar.
 */
public class ChartEditorFrame extends JFrame implements Constants {

    /**
     * The menus, each with the ids of its commands; a command no agent offers is left out, but for
     * Undo and Redo, which are the frame's own.
     */
    private static final String[][] kMenus = {
        { "FileMenu", APPLY_TEMPLATE_ACTION_KEY, SAVEAS_TEMPLATE_ACTION_KEY, SAVEAS_CHARTXML_ACTION_KEY },
        { "EditMenu", UNDO_ACTION_KEY, REDO_ACTION_KEY, COPY_CHART_ACTION_KEY, DELETE_ACTION_KEY, "RescaleChart", "ChartOptions" },
        { "OptionsMenu", HORZ_AXIS_ACTION_KEY, VERT_AXIS_ACTION_KEY, "ScaleToData", "ScaleTo100",
            "ShowGridline", DERIVED_AXIS_ACTION_KEY, HORZ_REFLINE_ACTION_KEY, VERT_REFLINE_ACTION_KEY,
            "EquRefLine", TITLE_TEXT_ACTION_KEY, ANCHORED_TEXT_ACTION_KEY, FLOATING_TEXT_ACTION_KEY,
            SHOW_LEGEND_ACTION_KEY, DATA_VALUE_LABELS_ACTION_KEY, MARK_POINT_ACTION_KEY, "DiagonalCharts",
            BRING_TO_FRONT_ACTION_KEY },
        { "ElementsMenu", FIT_LINE_ACTION_KEY, FIT_LINE_SUBGROUP_ACTION_KEY, INTERPOLATION_LINE_ACTION_KEY,
            "ShowNormalCurve", "ShowErrorBar", LINE_MARKERS_ACTION_KEY, "BinElement", ROTATION_CHART_ACTION_KEY },
        { "HelpMenu", "HelpTopics", "HelpTutorial" },
    };

    /** The toggle commands of the tool bar. */
    private static final String[] kToolBar = {
        MARK_POINT_ACTION_KEY, "RescaleChart", LINE_MARKERS_ACTION_KEY, "ShowGridline", SHOW_LEGEND_ACTION_KEY,
        DATA_VALUE_LABELS_ACTION_KEY,
    };

    /** The tool bar buttons, found by the label of their action. */
    public final ButtonConnector mIDButtonConnector = new ButtonConnector();

    private final EditorInfo mInfo;
    private final AgentFactory mFactory;
    /**
     * A single space rather than empty text keeps the status bar one line high.
     */
    private final JLabel mStatusBar = new JLabel(" ");
    /** Undo and Redo: the event scheduler hands them to the editor's undo manager. */
    private final ChartEditorAction mUndo;
    private final ChartEditorAction mRedo;

    public ChartEditorFrame(final EditorInfo info, final AgentFactory factory, final JScrollPane chartPane) {
        super(UILocale.getLabel("ChartEditorFrameTitle"));
        mInfo = info;
        mFactory = factory;
        // Closing does nothing by itself; the window listener MyEditor adds calls close, which
        // saves the preferences before disposing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mUndo = new ChartEditorAction(info, UNDO_ACTION_KEY, IDD_UNDO);
        mUndo.configureAction(false);
        mRedo = new ChartEditorAction(info, REDO_ACTION_KEY, IDD_REDO);
        mRedo.configureAction(false);

        final JMenuBar bar = new JMenuBar();
        for (int i = 0; i < kMenus.length; i++) {
            final JMenu menu = new JMenu(UILocale.getLabel(kMenus[i][0]));
            menu.setMnemonic(UILocale.getAccessMnemonic(kMenus[i][0]));
            // Entry 0 of each row is the menu's own label key; the commands start at 1.
            for (int j = 1; j < kMenus[i].length; j++) {
                // Undo and Redo use the frame's own actions so enableMenuItems can set them from
                // the undo manager; any other id asks the factory, and a null answer leaves the
                // item out.
                final Action action = UNDO_ACTION_KEY.equals(kMenus[i][j]) ? mUndo
                        : REDO_ACTION_KEY.equals(kMenus[i][j]) ? mRedo : factory.getAction(kMenus[i][j], info);
                if (action != null) {
                    menu.add(action);
                }
            }
            bar.add(menu);
        }
        setJMenuBar(bar);

        final JToolBar tools = new JToolBar();
        tools.setFloatable(false);
        for (int i = 0; i < kToolBar.length; i++) {
            final Action action = factory.getAction(kToolBar[i], info);
            if (action != null) {
                final JToggleButton button = new JToggleButton(action);
                // A button with an icon shows only the icon; one without keeps its label as text.
                if (button.getIcon() != null) {
                    button.setText(null);
                }
                tools.add(button);
                // Buttons are keyed by the localized label, not the action id, so lookups must go
                // through UILocale.getActionLabel as well; two ids with one label leave only the
                // last button.
                mIDButtonConnector.add(UILocale.getActionLabel(kToolBar[i]), button);
            }
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tools, BorderLayout.NORTH);
        getContentPane().add(chartPane, BorderLayout.CENTER);
        getContentPane().add(mStatusBar, BorderLayout.SOUTH);
    }

    /** Places the window where the preferences say. */
    public void applyPreferences(final Preferences p) {
        // Without stored values the window stays where it is.
        setLocation(p.getInt(EditorInfo.kXLocation, getX()), p.getInt(EditorInfo.kYLocation, getY()));
    }

    /** Keeps the place of the window in the preferences. */
    public void savePreferences(final Preferences p) {
        p.putInt(EditorInfo.kXLocation, getX());
        p.putInt(EditorInfo.kYLocation, getY());
    }

    /** Shows the help text of what the user is doing in the status bar. */
    public void updateStatusBarHelpText(final String text) {
        // Null or empty text becomes a space so the bar keeps its height.
        mStatusBar.setText((text == null || text.length() == 0) ? " " : text);
    }

    /** Shows the line markers button pressed while the markers are shown. */
    public void updateLineMarkerButtons(final boolean show) {
        // Does nothing when the line markers command is not on the tool bar.
        mIDButtonConnector.setSelectStatus(UILocale.getActionLabel(LINE_MARKERS_ACTION_KEY), show);
    }

    /** Brings the commands' enabled state and menu texts up to date with the chart. */
    public void enableMenuItems(final EditorInfo info) {
        mFactory.updateEnableStates(info);
        // Undo and Redo are not the factory's actions, so their state is set here.
        mUndo.setEnabled(info.getUndoManager().canUndo());
        mRedo.setEnabled(info.getUndoManager().canRedo());
    }

    /**
     * The tool bar buttons, by the label of their action.
     */
    public static class ButtonConnector {

        /**
         * Label to button; a second add under the same label replaces the first.
         */
        private final Map mButtons = new HashMap();

        public void add(final String label, final AbstractButton button) {
            mButtons.put(label, button);
        }

        /** Shows the button of the label pressed or not. */
        public void setSelectStatus(final String label, final boolean selected) {
            final AbstractButton button = (AbstractButton) mButtons.get(label);
            if (button != null) {
                button.setSelected(selected);
            }
        }
    }
}
