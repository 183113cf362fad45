/*
 * Vertical stack of the argument rows for the model's currently selected argument definition,
 * rebuilt from ArgumentHandler whenever the model fires "selected argument definition".
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.ArgumentDefinition;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;

final class ArgumentLines extends Box {
    private final EditFunctionCallModel model;
    private final ArgumentHandler argumentHandler;
    
    ArgumentLines(EditFunctionCallModel _model, JDialog _parent) {
        super(BoxLayout.Y_AXIS);
        setBorder(null);
        
        model = _model;
        // The handler is built once; it keeps the model's argument, which is a final field of the
        // model.
        argumentHandler = new ArgumentHandler(model.getArgument(), _parent);
        
        // selectionListener is declared below, but field initializers run before this constructor
        // body, so it is already set here.
        model.addPropertyChangeListener("selected argument definition", selectionListener);
        
        update();
    }
    
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        // A width of 1 keeps the stack from demanding width; the scroll pane, which never scrolls
        // sideways, widens it to its viewport instead.
        pref.width = 1;
        return pref;
    }
    
    private void update() {
        removeAll();
        ArgumentDefinition def = model.getSelectedArgumentDefinition();
        
        List lines = argumentHandler.getArgumentLines(def);
        for (Iterator i=lines.iterator(); i.hasNext();) {
            Line line = (Line)i.next();
            add(line);
        }
        
        revalidate();
        repaint();
    }
    
    private final PropertyChangeListener selectionListener =
        new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
                update();
            }
         };
}
