/*
 * Edits the categories of an axis or legend: sort order and direction, a hand-ordered list of
 * included categories and a list of excluded ones, collapsing of small categories, and lower and
 * upper margins. initData fills the controls from the model with mLoading set. After that, button
 * and combo actions and key strokes raise one of three flags: categories, collapse or margins.
 * getNewData writes only the groups whose flag is up, and isValidPalette checks that the numeric
 * texts parse.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The categories of the selected axis or legend: how they are sorted, their order, which are
 * excluded, whether small ones are collapsed, and the axis's margins. Only what the user changed
 * is written.
 */
public class CategoryPaletteView extends PaletteView implements ActionListener {

    /**
     * The index 0 to 3 in this combo is the sort value itself: getNewData writes the selected
     * index, and initData selects the model's value clamped to that range.
     */
    private final JComboBox mSortBy = new JComboBox(new String[] { UILocale.getLabel("CategoryPaletteSort0"),
        UILocale.getLabel("CategoryPaletteSort1"), UILocale.getLabel("CategoryPaletteSort2"),
        UILocale.getLabel("CategoryPaletteSort3") });
    /**
     * Index 0 is ascending and 1 descending; the index is what gets written as the direction.
     */
    private final JComboBox mDirection = new JComboBox(new String[] { UILocale.getLabel("CategoryPaletteAscending"),
        UILocale.getLabel("CategoryPaletteDescending") });
    private final JList mIncludes = new JList();
    private final JList mExcludes = new JList();
    private final JButton mUp = new JButton(UILocale.getLabel("CategoryPaletteUp"));
    private final JButton mDown = new JButton(UILocale.getLabel("CategoryPaletteDown"));
    private final JButton mExclude = new JButton(UILocale.getLabel("CategoryPaletteExclude"));
    private final JButton mInclude = new JButton(UILocale.getLabel("CategoryPaletteInclude"));
    private final JCheckBox mCollapse = new JCheckBox(UILocale.getLabel("CategoryPaletteCollapse"));
    private final JTextField mCollapsePercent = new JTextField(4);
    private final JTextField mUpperMargin = new JTextField(4);
    private final JTextField mLowerMargin = new JTextField(4);
    /**
     * One flag per group of settings that getNewData may write; initData clears all three.
     */
    private boolean mCategoriesChanged = false;
    private boolean mCollapseChanged = false;
    private boolean mMarginsChanged = false;
    /**
     * Set while initData fills the controls, so actionPerformed ignores the events that filling
     * fires.
     */
    private boolean mLoading = false;

    public CategoryPaletteView(final int paletteId, final ActionListener applyListener) {
        super(paletteId, applyListener);
        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        final JPanel sort = new JPanel(new GridLayout(2, 2, 5, 2));
        sort.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("CategoryPaletteSorting")));
        sort.add(new JLabel(UILocale.getLabel("CategoryPaletteSortBy")));
        sort.add(mSortBy);
        sort.add(new JLabel(UILocale.getLabel("CategoryPaletteDirection")));
        sort.add(mDirection);
        addUsingGBL(this, sort, gbc, 0, 0, 2, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));

        final JPanel order = new JPanel(new BorderLayout(5, 5));
        order.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("CategoryPaletteOrder")));
        order.add(new JScrollPane(mIncludes), BorderLayout.CENTER);
        final JPanel buttons = new JPanel(new GridLayout(4, 1, 2, 2));
        buttons.add(mUp);
        buttons.add(mDown);
        buttons.add(mExclude);
        buttons.add(mInclude);
        order.add(buttons, BorderLayout.EAST);
        final JPanel excluded = new JPanel(new BorderLayout());
        excluded.add(new JLabel(UILocale.getLabel("CategoryPaletteExcluded")), BorderLayout.NORTH);
        excluded.add(new JScrollPane(mExcludes), BorderLayout.CENTER);
        order.add(excluded, BorderLayout.SOUTH);
        addUsingGBL(this, order, gbc, 0, 1, 2, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));

        final JPanel collapse = new JPanel(new GridLayout(1, 2, 5, 2));
        collapse.add(mCollapse);
        collapse.add(mCollapsePercent);
        addUsingGBL(this, collapse, gbc, 0, 2, 2, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));

        final JPanel margins = new JPanel(new GridLayout(2, 2, 5, 2));
        margins.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("CategoryPaletteMargins")));
        margins.add(new JLabel(UILocale.getLabel("CategoryPaletteLowerMargin")));
        margins.add(mLowerMargin);
        margins.add(new JLabel(UILocale.getLabel("CategoryPaletteUpperMargin")));
        margins.add(mUpperMargin);
        addUsingGBL(this, margins, gbc, 0, 3, 2, 1, GridBagConstraints.WEST, new Insets(2, 2, 2, 2));

        // All four buttons share actionPerformed, which tells them apart by source.
        final JButton[] all = { mUp, mDown, mExclude, mInclude };
        for (int i = 0; i < all.length; i++) {
            all[i].addActionListener(this);
        }
        mSortBy.addActionListener(this);
        mDirection.addActionListener(this);
        mCollapse.addActionListener(this);
        // One listener serves the three text fields: a key in the percent field flags collapse,
        // and a key in either margin field flags margins.
        final KeyAdapter typed = new KeyAdapter() {
            public void keyTyped(final KeyEvent e) {
                if (e.getSource() == mCollapsePercent) {
                    mCollapseChanged = true;
                } else {
                    mMarginsChanged = true;
                }
                setModifiedState(true);
            }
        };
        mCollapsePercent.addKeyListener(typed);
        mUpperMargin.addKeyListener(typed);
        mLowerMargin.addKeyListener(typed);
    }

    private CategoryPaletteModel model() {
        return (CategoryPaletteModel) paletteModel;
    }

    /** Fills the controls from the model. */
    public void initData() {
        mLoading = true;
        final CategoryPaletteModel m = model();
        // Clamped to the combo's four entries, e.g. a sort value of 7 selects index 3 and -1
        // selects index 0.
        mSortBy.setSelectedIndex(Math.max(0, Math.min(3, m.getSortByInt())));
        // Any direction other than 0 shows as descending.
        mDirection.setSelectedIndex((m.getSortDirectionInt() == 0) ? 0 : 1);
        mIncludes.setListData(m.getIncludeList());
        mExcludes.setListData(m.getExcludeList());
        mCollapse.setEnabled(m.isCollapseEnabled());
        mCollapsePercent.setEnabled(m.isCollapseEnabled());
        // Margins are shown without their percent sign, e.g. "12%" becomes "12"; getNewData adds
        // the sign back.
        mUpperMargin.setText(strip(m.getUpperMargin()));
        mLowerMargin.setText(strip(m.getLowerMargin()));
        mCategoriesChanged = false;
        mCollapseChanged = false;
        mMarginsChanged = false;
        mLoading = false;
    }

    /** A margin without its percent sign. */
    private static String strip(final String margin) {
        return (margin != null) ? margin.replace("%", "") : "";
    }

    /** Moves the selected category of one list within it or to the other list. */
    private void move(final Vector from, final Vector to, final JList list, final int step) {
        // With nothing selected (index -1), both lists stay as they are.
        final int i = list.getSelectedIndex();
        if (i < 0) {
            return;
        }
        final Object bag = from.remove(i);
        // With a target list, the category goes to its end. With none, it moves by step within its
        // own list, clamped to the list's bounds, and stays selected. E.g. in [a, b, c], moving c
        // down by 1: after removal j = min(2, 3) = 2, so c stays last; moving a up gives j =
        // max(0, -1) = 0.
        if (to != null) {
            to.add(bag);
        } else {
            final int j = Math.max(0, Math.min(from.size(), i + step));
            from.add(j, bag);
            list.setListData(from);
            list.setSelectedIndex(j);
            return;
        }
        // After a move between lists, both lists are redrawn from the model.
        mIncludes.setListData(model().getIncludeList());
        mExcludes.setListData(model().getExcludeList());
    }

    public HashMap getNewData() {
        final HashMap data = new HashMap();
        // A categories change writes a TRUE marker together with the current sort and direction
        // indices.
        if (mCategoriesChanged) {
            data.put("categories", Boolean.TRUE);
            data.put(CategoryPaletteModel.kSortBy, Integer.valueOf(mSortBy.getSelectedIndex()));
            data.put(CategoryPaletteModel.kSortDirect, Integer.valueOf(mDirection.getSelectedIndex()));
        }
        if (mCollapseChanged) {
            // With the box off, collapse is written as an empty string; with it on, as the trimmed
            // percent text.
            data.put("collapse", mCollapse.isSelected() ? mCollapsePercent.getText().trim() : "");
        }
        if (mMarginsChanged) {
            // Blank margins are not written, so clearing a field keeps the stored margin; a filled
            // one gets "%" back, e.g. "5" is written as "5%".
            if (mUpperMargin.getText().trim().length() > 0) {
                data.put(CategoryPaletteModel.UPPER_MARGIN_KEY, mUpperMargin.getText().trim() + "%");
            }
            if (mLowerMargin.getText().trim().length() > 0) {
                data.put(CategoryPaletteModel.LOWER_MARGIN_KEY, mLowerMargin.getText().trim() + "%");
            }
        }
        return data;
    }

    /** The collapse percent and the margins are numbers. */
    public boolean isValidPalette() {
        try {
            // The percent must parse while the box is ticked, so an empty percent fails; empty
            // margins pass, since getNewData skips them.
            if (mCollapse.isSelected()) {
                Double.parseDouble(mCollapsePercent.getText().trim());
            }
            if (mUpperMargin.getText().trim().length() > 0) {
                Double.parseDouble(mUpperMargin.getText().trim());
            }
            if (mLowerMargin.getText().trim().length() > 0) {
                Double.parseDouble(mLowerMargin.getText().trim());
            }
        } catch (final NumberFormatException e) {
            return false;
        }
        return true;
    }

    public void actionPerformed(final ActionEvent e) {
        if (mLoading) {
            return;
        }
        final Object src = e.getSource();
        if (src == mUp) {
            // Up and Down move by -1 and +1, and a move by hand also sets the sort combo to its
            // first entry.
            move(model().getIncludeList(), null, mIncludes, -1);
            mSortBy.setSelectedIndex(0);
        } else if (src == mDown) {
            move(model().getIncludeList(), null, mIncludes, 1);
            mSortBy.setSelectedIndex(0);
        } else if (src == mExclude) {
            // Exclude and Include pass step 0, which move ignores when a target list is given.
            move(model().getIncludeList(), model().getExcludeList(), mIncludes, 0);
        } else if (src == mInclude) {
            move(model().getExcludeList(), model().getIncludeList(), mExcludes, 0);
        } else if (src == mCollapse) {
            mCollapseChanged = true;
        }
        // Every source but the collapse box flags the categories, including the two combos and a
        // button pressed with no selection.
        if (src != mCollapse) {
            mCategoriesChanged = true;
        }
        setModifiedState(true);
    }
}
