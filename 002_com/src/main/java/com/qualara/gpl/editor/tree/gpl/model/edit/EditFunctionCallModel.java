/*
 * Holds the editing state behind the function-call dialog: the fixed return type and argument, the
 * selected function, that function's argument definitions and the selected definition. State flows
 * one way through a chain of property events: setting the function fires "selected function", an
 * internal listener reloads the definition list and fires "argument definition choices", and
 * another internal listener picks a definition and fires "selected argument definition". Views
 * listen to these same names and write user picks back through the setters. The constructor ends
 * with rollback, which starts the chain so the derived fields are set before any view reads them.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgumentDefinition;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class EditFunctionCallModel {
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    
    /**
     * Only these three names may be used with the named listener methods; any other name throws
     * IllegalArgumentException.
     */
    private static final Collection properties = Arrays.asList(new String[]{
        "selected argument definition",
        "argument definition choices",
        "selected function",
    });
    
    private final Library lib;
    
    /**
     * Null when the dialog builds a new call rather than editing one.
     */
    private final FunctionCall originalFunctionCall;
    
    private final Type type;
    private final Argument argument;
    
    private Function selectedFunction;
    private ArgumentDefinition selectedArgumentDefinition;
    private List argumentDefinitionChoices;
    
    
    EditFunctionCallModel(Type _type, FunctionCall _functionCall, Library _lib) {
        //Setup changes of ArgumentDefinition choices
        addPropertyChangeListener("argument definition choices", 
            new PropertyChangeListener(){
                public void propertyChange(PropertyChangeEvent evt) {
                    // Runs ahead of view listeners for this name because it is registered first;
                    // firePropertyChange sends nothing when the chosen definition equals the old
                    // one, so keeping the current definition raises no event.
                    ArgumentDefinition old = selectedArgumentDefinition;
                    selectedArgumentDefinition = chooseDefaultArgumentDefinition();
                    changes.firePropertyChange(
                        "selected argument definition", old, selectedArgumentDefinition);
                }
            });
        
        //Give changes when the selected function changes
        addPropertyChangeListener("selected function",
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    final List old = argumentDefinitionChoices;
                    // Event order for a function change: this fires the choices event, whose
                    // listener above fires the selected definition, all before setSelectedFunction
                    // returns.
                    argumentDefinitionChoices = getSelectedFunction().getArgumentDefinitions();
                    changes.firePropertyChange(
                        "argument definition choices", old, argumentDefinitionChoices);
                }
            });
        
        
        assert _lib != null;
        lib = _lib;
        
        assert _type != null; 
        type = _type;
        originalFunctionCall = _functionCall;
        if (originalFunctionCall != null) {
            //It is an edit of an existing function
            argument = originalFunctionCall.getArgument();
            
        } else {
            //It is a construction of a new function
            selectedFunction = (Function)getFunctionChoices().iterator().next();
            // In the new-call case the first function, its list and its first definition are set
            // directly, and the argument's class follows that definition's kind.
            argumentDefinitionChoices = getSelectedFunction().getArgumentDefinitions();
            selectedArgumentDefinition = (ArgumentDefinition)argumentDefinitionChoices.get(0);
            
            if (selectedArgumentDefinition instanceof NamedArgumentDefinition) {
                argument = new NamedArgument();
            }
            else if (selectedArgumentDefinition instanceof PrimitiveArgumentDefinition) {
                argument = new PrimitiveArgument();
            }
            else {
                throw new NeverShouldHappenException("Unknown definition " + selectedArgumentDefinition);
            }
        }
        
        // When editing, selectedFunction is still null here, so rollback's change to the original
        // function fires the full chain; for a new call, rollback picks the first choice again,
        // and if it is the same instance nothing fires.
        rollback();
    }

    void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }
    
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (!properties.contains(propertyName)) {
            throw new IllegalArgumentException("Unknown property: " + propertyName);
        }
        changes.addPropertyChangeListener(propertyName, listener);
    }

    void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }
    
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (!properties.contains(propertyName)) {
            throw new IllegalArgumentException("Unknown property: " + propertyName);
        }
        changes.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Resets the selected function to the one the dialog was originally given.
     */
    void rollback() {
        Function function; 
        // Without an original call the first of the library's function choices is used; an empty
        // set throws UnsupportedOperationException.
        if (originalFunctionCall == null) {
            Set functionChoices = getFunctionChoices();
            if (functionChoices.isEmpty()) {
                throw new UnsupportedOperationException(
                    "No functions available for type=" + type + ".");
            }

            function = (Function)functionChoices.iterator().next();
        }
        else {
            function = originalFunctionCall.getFunction();
        }
        
        setSelectedFunction(function);
    }
    
    
    Type getType() {
        return type;
    }
    
    
    public Argument getArgument() {
        assert argument != null;
        return argument;
    }
    
    Function getSelectedFunction() {
        return selectedFunction;
    }
    
    
    void setSelectedFunction(Function function) {
        assert function != null;
        
        Function old = getSelectedFunction();
        // Identity check: passing the current function again fires nothing and leaves the
        // definitions as they are.
        if (function == old) {
            return;
        }
        
        this.selectedFunction = function;
        changes.firePropertyChange("selected function", old, function);
    }
    
    Set getFunctionChoices() {
        return lib.getFunctionsForType(type);
    }
    
    
    ArgumentDefinition getSelectedArgumentDefinition() {
        assert selectedArgumentDefinition != null;
        return selectedArgumentDefinition;
    }
    
    void setSelectedArgumentDefinition(ArgumentDefinition argDef) {
        assert argDef != null;
        assert getArgumentDefinitionChoices().contains(argDef);
        
        ArgumentDefinition old = getSelectedArgumentDefinition();
        assert old != null;
        
        // Same instance means no event, so the combo's echo of its own initial selection causes no
        // further updates.
        if (argDef == old) {
            return;
        }
        
        this.selectedArgumentDefinition = argDef;
        
        changes.firePropertyChange(
            "selected argument definition", old, argDef);
    }
    
    private ArgumentDefinition chooseDefaultArgumentDefinition() {
        List choices = getArgumentDefinitionChoices();
        // On the first chain in an edit the current selection is null, so this test fails and the
        // loop decides.
        if (choices.contains(selectedArgumentDefinition)) {
            //The current selected definition is valid for the new definition choices
            return selectedArgumentDefinition;
        }
        
        // Example: choices [A, B] without the current one; A's validateArgument throws
        // ArgumentException and B's returns, so B is chosen. If all throw, the first is used; an
        // empty list would make get(0) throw IndexOutOfBoundsException.
        for (Iterator i=choices.iterator(); i.hasNext();) {
            ArgumentDefinition def = (ArgumentDefinition)i.next();
            
            try {
                def.validateArgument(argument);
                //Valid
                return def;
            } catch (ArgumentException e) {
                //Not valid
            }
        }
        
        //None are valid. Choose the first one
        return (ArgumentDefinition)choices.get(0);
    }
    
    List getArgumentDefinitionChoices() {
        assert argumentDefinitionChoices != null;
        return argumentDefinitionChoices;
    }
}
