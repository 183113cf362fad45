/*
 * Builds a menu that changes the declared measurement type of one zone variable. The choices
 * depend on its intrinsic type: flag, categorical and ordered for plain strings, only categorical
 * for strings with mr components, all four for doubles, and ordered, numeric and categorical for
 * dates. buildMenu runs once from the constructor, and a null or statistic variable leaves the
 * menu empty. Choosing an item runs a ZoneVariableTypeAction. It sets the new type on the
 * variable, repaints the list, then refreshes either the NviznModel's hit information or, when
 * there is no model, the TemplateModel.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.template.GraphboardField;
import com.qualara.vis.graphboard.template.TemplateModel;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.support.xml.AutoSlidePopupMenu;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ZoneTypePopupMenu extends AutoSlidePopupMenu {

    /**
     * These fields keep the constructor arguments so that makeMenuItem can hand them to each
     * ZoneVariableTypeAction it builds.
     */
    private ZoneVariable zoneVar = null;
    private JList parentList = null;
    private NviznModel model = null;
    private TemplateModel templateModel = null;

    public ZoneTypePopupMenu(ZoneVariable zoneVar, JList parent, NviznModel model, TemplateModel templateModel) {
        this.zoneVar = zoneVar;
        this.parentList = parent;
        this.model = model;
        this.templateModel = templateModel;
        buildMenu();
    }

    private void buildMenu() {
        // Existing items are removed first so the menu holds only the choices built here,
        // including when an early return leaves it empty.
        removeAll();
        if (zoneVar == null) {
            return;
        }

        VariableType varType = zoneVar.getVariableType();
        // statistic variables get no type choices
        if (zoneVar.getStatName() != null) {
            return;
        }

        // The current declared type decides which item starts checked, so exactly the matching
        // choice shows as selected.
        VariableType.DeclaredType current = varType.getDeclared();

        VariableType.IntrinsicType iType = varType.getIntrinsic();
        switch (iType) {
            case STRING:
                // A string variable with non-null getMrComponents can only be categorical, so it
                // gets a single entry.
                if (zoneVar.getMrComponents() != null) {
                    add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(current)));
                } else {
                    add(makeMenuItem(zoneVar, VariableType.DeclaredType.FLAG, VariableType.DeclaredType.FLAG.equals(current)));
                    add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(current)));
                    add(makeMenuItem(zoneVar, VariableType.DeclaredType.ORDERED, VariableType.DeclaredType.ORDERED.equals(current)));
                }
                break;
            case DOUBLE:
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.FLAG, VariableType.DeclaredType.FLAG.equals(current)));
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(current)));
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.ORDERED, VariableType.DeclaredType.ORDERED.equals(current)));
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.NUMERIC, VariableType.DeclaredType.NUMERIC.equals(current)));
                break;
            case DATE:
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.ORDERED, VariableType.DeclaredType.ORDERED.equals(current)));
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.NUMERIC, VariableType.DeclaredType.NUMERIC.equals(current)));
                add(makeMenuItem(zoneVar, VariableType.DeclaredType.CATEGORICAL, VariableType.DeclaredType.CATEGORICAL.equals(current)));
                break;
            // Any other intrinsic type only logs a warning and leaves the menu without items.
            default:
                Log.warning("Unrecognized VariableType.IntrinsicType " + iType.toString());
        }
    }

    /**
     * VariableType.getInstance combines the variable's existing type with the offered declared
     * type, and that combined type supplies the item's icon and is what the action later applies.
     */
    private JMenuItem makeMenuItem(ZoneVariable var, VariableType.DeclaredType decType, boolean selected) {
        String localized = StatisticInternationalization.getLocalizedDeclaredVariableType(decType);
        VariableType type = VariableType.getInstance(var.getVariableType(), decType);
        JRadioButtonMenuItem jMenuItem = new JRadioButtonMenuItem(new ZoneVariableTypeAction(localized, var, type, parentList, model, templateModel));
        // The items share no ButtonGroup, so this is the only place their checked state is set.
        // For example, an ORDERED date variable shows ORDERED checked and NUMERIC and CATEGORICAL
        // unchecked.
        jMenuItem.setSelected(selected);
        return jMenuItem;
    }


    /**
     * Holds its own copies of the list, model and template model passed from makeMenuItem rather
     * than reading the outer fields.
     */
    private class ZoneVariableTypeAction extends AbstractAction {

        private ZoneVariable zoneVariable = null;
        private VariableType declared = null;
        private JComponent parentList = null;
        private NviznModel model = null;
        private TemplateModel templateModel = null;

        private ZoneVariableTypeAction(String displayName, ZoneVariable variable, VariableType varType,
                                       JComponent parentList, NviznModel model, TemplateModel templateModel) {
            super(displayName, variable.getImageIcon(varType));
            this.zoneVariable = variable;
            this.declared = varType;
            this.parentList = parentList;
            this.model = model;
            this.templateModel = templateModel;
        }

        public void actionPerformed(ActionEvent event) {
            if (declared.equals(zoneVariable.getVariableType().getDeclared())) {
                // If user selects the same variable type that's already there, do nothing
                return;
            }

            // The type is set before the repaint so the list redraws the variable with its new
            // type.
            zoneVariable.setVariableType(declared);
            parentList.repaint();
            // When a model is present it alone is notified: its current hit item is handed back
            // with ElementSelectionLevel.ALL, and the template model is skipped even if it is set.
            if (model != null) {
                HitInfo info = model.getHitItem();
                model.setHitInformation(info, ElementSelectionLevel.ALL);
            } else {
                // Only GraphboardField variables reach the template model; other variables without
                // a model get just the repaint.
                if (templateModel != null && zoneVariable instanceof GraphboardField) {
                    GraphboardField field = (GraphboardField) zoneVariable;
                    // Runs before the field's values are copied into the ZoneVariableV, so any
                    // change it makes to the field is carried along.
                    field.updateCommonFieldType();
                    // The template model holds its variables as zone model variables.
                    templateModel.variableTypeChanged(new ZoneVariableV(field.getName(), field.getSourceID(),
                            field.getVariableType(), field.getDateFormat(), field.getLabel(), field.getLabelColumn(),
                            field.getMrComponents(), field.getMrLabels(), field.getMrVariableLabels(),
                            field.getIsCategoryComponentMR(), field.getOutputFormat(), field.getFieldType(),
                            field.getAnnotation()));
                }
            }
        }
    }
}
