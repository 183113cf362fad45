/*
 * Asks for one new category name and appends it to the fixed category list of the variable behind
 * the model's current hit item. build assembles the text field and buttons, and a document
 * listener keeps OK and Apply enabled only while the trimmed text is non-empty. Both buttons run
 * an AddCategoryAction: it rejects a name that the origin panel already contains, copies the
 * existing fixed categories, adds the new name at the end and applies a SetDomainCategoryAction to
 * the model. OK then disposes the dialog, while Apply leaves it open for another entry.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.variable.SetDomainCategoryAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.debug.EntryDialog;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DiagonalCategoryDialog extends EntryDialog {

    /**
     * Width of the text field in columns; makeContentPanel declares a local variable also named
     * column, so this constant is reached through the class name there.
     */
    private final static int column = 10;
    private JTextField textField;
    private Action okAction;
    private Action applyAction;
    /**
     * The panel whose contain check rejects duplicate names. The inner action's constructor
     * parameter that is also named parent is a JDialog, and it is stored as dialog instead.
     */
    private CategoriesListPanel parent;

    public DiagonalCategoryDialog(final Frame parent, final Graphboard graphboard, final CategoriesListPanel origin) {
        super(graphboard, parent, PaletteInternationalization.getLocalizedMessage("dialognalCategoryTitle"), false);
        this.parent = origin;
    }

    public DiagonalCategoryDialog(final Dialog parent, final Graphboard graphboard, final CategoriesListPanel origin) {
        super(graphboard, parent, PaletteInternationalization.getLocalizedMessage("dialognalCategoryTitle"), false);
        this.parent = origin;
    }

    /**
     * Order matters: makeContentPanel creates textField and makeButtonPanel creates both actions
     * before the focus order array and setOKState use them, and setOKState would throw
     * NullPointerException if either action were still null.
     */
    @Override
    protected void build(final Graphboard graphboard) {
        final JPanel list = new JPanel();
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        list.add(makeContentPanel());
        list.add(makeButtonPanel());
        getContentPane().add(list, BorderLayout.CENTER);
        // Tab order is the text field, then OK, Apply and Cancel; these three buttons are not
        // declared here but inherited.
        final Component[] order = new Component[] { textField, okButton, applyButton, cancelButton };
        setFocusTraversalPolicy(new DialogTraversalPolicy(order));
        setSize(new Dimension(320, 120));
        centerDialog();
        // The field starts empty, so this disables OK and Apply until something is typed.
        setOKState();
        setVisible(true);
    }

    protected JPanel makeButtonPanel() {
        String ok = PaletteInternationalization.getLocalizedMessage("ok");
        String apply = PaletteInternationalization.getLocalizedMessage("apply");
        // Passing this makes OK dispose the dialog after adding; Apply gets null and leaves the
        // dialog open.
        okAction = new AddCategoryAction(graphboard.getModel(), ok, this);
        applyAction = new AddCategoryAction(graphboard.getModel(), apply, null);
        return super.makeButtonPanel(okAction, applyAction);
    }

    private JPanel makeContentPanel() {
        String category = PaletteInternationalization.getLocalizedMessage("dialognalCategoryLabel");
        final JPanel column = new JPanel();
        final JLabel nameLabel = new JLabel(category);
        textField = new JTextField(DiagonalCategoryDialog.column);
        textField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(final KeyEvent evt) {
                // Enter clicks the OK button, so it runs okAction just as a mouse click would.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButton.doClick();
                }
            }
        });
        // Escape is bound through the field's keymap to a CloseAction for this dialog.
        textField.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new CloseAction(
                this));

        // Every insert, removal or attribute change re-checks whether OK and Apply may be used.
        textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(final DocumentEvent evt) {
                setOKState();
            }

            @Override
            public void removeUpdate(final DocumentEvent evt) {
                setOKState();
            }

            @Override
            public void changedUpdate(final DocumentEvent evt) {
                setOKState();
            }
        });

        column.add(nameLabel);
        column.add(textField);
        return column;
    }

    private void setOKState() {
        // Trimming means whitespace-only text such as "  " disables both buttons; the name that is
        // added is still the untrimmed text.
        okAction.setEnabled(textField.getText().trim().length() > 0);
        applyAction.setEnabled(textField.getText().trim().length() > 0);
    }

    /**
     * Adds the typed name as a new category. Any exception thrown along the way ends the action
     * silently, and because dispose comes last, the dialog then stays open.
     */
    private class AddCategoryAction extends AbstractAction {

        private NviznModel model;
        /**
         * The dialog itself for OK, null for Apply.
         */
        private JDialog dialog;

        private AddCategoryAction(final NviznModel model, final String name, final JDialog parent) {
            super(name);
            this.model = model;
            dialog = parent;

        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            try {
                String newCategory = textField.getText();
                // parent here is the outer CategoriesListPanel field, not the JDialog passed to
                // the constructor. When it already contains the name, an error box is shown over
                // its window and nothing is applied.
                if (parent.contain(newCategory)) {
                    String errorMessage = PaletteInternationalization.getLocalizedMessage("errorMessage");
                    String error = PaletteInternationalization.getLocalizedMessage("error");
                    JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(parent), errorMessage, error,
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                final HitInfo hit = model.getHitItem();
                String[] origin = getCategoriesList(hit);
                // Appends rather than inserts: existing {"A", "B"} plus "C" gives {"A", "B", "C"};
                // with no fixed categories yet, the result is just {"C"}.
                String[] newSortOrder = new String[origin.length + 1];
                System.arraycopy(origin, 0, newSortOrder, 0, origin.length);
                newSortOrder[newSortOrder.length - 1] = newCategory;
                // false is passed in the position where
                // SetCategoryOrderAction.handleRemovedCategory passes its isRemove flag.
                final SetDomainCategoryAction editSpec = new SetDomainCategoryAction(newSortOrder, false);
                // The variable is looked up again from the hit, as getCategoriesList does, and
                // becomes the action's target.
                final VariableSpecification variable = ActionHelper.getUniqueVariable(hit.getSpecification());
                editSpec.setTargetSpec(variable);
                model.apply(editSpec);
                if (dialog != null) {
                    dialog.dispose();
                }
            } catch (Exception ex) {
                // hide
            }
        }

    }

    /**
     * Returns the categories of the first FixedCategorySpecification in the variable's domain
     * whose remove flag is false and whose list is non-empty; entries with a null flag are
     * skipped. With no variable, no domain or no such entry, it returns an empty array. The domain
     * is cast, so it must be a CategoricalDomainSpecification.
     */
    private String[] getCategoriesList(HitInfo hit) {
        final VariableSpecification variable = ActionHelper.getUniqueVariable(hit.getSpecification());
        if (variable != null) {
            final CategoricalDomainSpecification domain = (CategoricalDomainSpecification) variable.getDomain();
            if (domain != null) {
                for (Object element : domain.getCategoriesAndReferences()) {
                    if (element instanceof FixedCategorySpecification) {
                        FixedCategorySpecification fixedCategory = (FixedCategorySpecification) element;
                        if (fixedCategory.getRemove() != null) {
                            if (!fixedCategory.getRemove() && fixedCategory.getCategories() != null
                                    && fixedCategory.getCategories().length > 0) {
                                return fixedCategory.getCategories();
                            }
                        }
                    }
                }
            }
        }
        return new String[] {};
    }

}
