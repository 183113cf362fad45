/*
 * Holds the edit state, which is the selected function, that function's argument definitions and
 * the selected definition, and announces each change through PropertyChangeSupport under three
 * property names. Changes cascade synchronously through listeners the model registers on itself. A
 * new function replaces the definition list, and a new list re-picks the selected definition:
 * first the current one, then the first that validates the argument, then the first in the list.
 * The argument object is fixed at construction, taken from the edited call or created empty to
 * match the default function's first definition. Registering or removing a listener for an unknown
 * property name throws IllegalArgumentException.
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

/*package*/ final class EditFunctionCallModel {
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

  /*package*/ static final String PROPERTYNAME_SELECTEDARGUMENTDEFINITION = "selected argument definition";

  /*package*/ static final String PROPERTYNAME_ARGUMENTDEFINITIONCHOICES = "argument definition choices";

  /*package*/ static final String PROPERTYNAME_SELECTEDFUNCTION = "selected function";

  /**
   * These are the only names accepted by the named add and remove listener methods.
   */
  private static final Collection properties = Arrays.asList(new String[] {
      PROPERTYNAME_SELECTEDARGUMENTDEFINITION, PROPERTYNAME_ARGUMENTDEFINITIONCHOICES, PROPERTYNAME_SELECTEDFUNCTION
  });
  /**
   * This is null when a new call is being created, and rollback then falls back to the first
   * available function.
   */
  private final FunctionCall originalFunctionCall;
  private final Type type;
  /**
   * The argument never changes after construction; a new definition is only validated against it
   * and never replaces it.
   */
  private final Argument argument;
  private ArgumentDefinition selectedArgumentDefinition;
  private List argumentDefinitionChoices;
  private Function selectedFunction;
  private final Library lib;

  EditFunctionCallModel(Type type, FunctionCall functionCall, Library lib) {
    // These listeners run inside the firePropertyChange calls. For example, setSelectedFunction
    // fires a selected-function event, which fires a choices event, which fires a
    // selected-definition event, all before setSelectedFunction returns.
    this.addPropertyChangeListener(
        PROPERTYNAME_ARGUMENTDEFINITIONCHOICES,
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            Object last = selectedArgumentDefinition;
            selectedArgumentDefinition = chooseDefaultArgumentDefinition();
            // PropertyChangeSupport sends nothing when the old and new values are equal and
            // non-null, so keeping the same definition raises no event.
            changes.firePropertyChange(
                PROPERTYNAME_SELECTEDARGUMENTDEFINITION,
                last,
                selectedArgumentDefinition);
          }
        });
    this.addPropertyChangeListener(PROPERTYNAME_SELECTEDFUNCTION,
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            List last = argumentDefinitionChoices;
            argumentDefinitionChoices = getSelectedFunction().getArgumentDefinitions();
            // If the new function's list equals the old one, no event fires and the selected
            // definition is left as it is.
            changes.firePropertyChange(PROPERTYNAME_ARGUMENTDEFINITIONCHOICES, last, argumentDefinitionChoices);
          }});
    assert lib != null;
    this.lib = lib;
    assert type != null;
    this.type = type;

    this.originalFunctionCall = functionCall;
    if(originalFunctionCall != null) {
      // The function and definition fields stay null here; rollback fills them through
      // setSelectedFunction and the listener cascade.
      this.argument = originalFunctionCall.getArgument();
    }
    else {
      // default function is first in the list
      Set choices = getFunctionChoices();
      // The first function is whichever one the library's set yields first.
      selectedFunction = (Function) choices.iterator().next();
      argumentDefinitionChoices = getSelectedFunction().getArgumentDefinitions();
      // These fields are assigned directly with no events, so the rollback below finds the same
      // function already selected and does nothing.
      selectedArgumentDefinition = (ArgumentDefinition) argumentDefinitionChoices.get(0);
      // The kind of empty argument created follows the class of the first definition.
      if(selectedArgumentDefinition instanceof NamedArgumentDefinition) {
        this.argument = new NamedArgument();
      }
      else if(selectedArgumentDefinition instanceof PrimitiveArgumentDefinition) {
        this.argument = new PrimitiveArgument();
      }
      else throw new NeverShouldHappenException("Unknown definition " + selectedArgumentDefinition);
    }
    // When editing, selectedFunction is still null, so this call fires the cascade. The new
    // choices do not contain the null selection, so chooseDefaultArgumentDefinition picks the
    // first definition that accepts the argument.
    rollback();
  }
  void addPropertyChangeListener(PropertyChangeListener pcl) {
    changes.addPropertyChangeListener(pcl);
  }
  void addPropertyChangeListener(String propertyName, PropertyChangeListener pcl) {
    if(!properties.contains(propertyName)) {
      throw new IllegalArgumentException("Unknown property: " + propertyName);
    }
    changes.addPropertyChangeListener(propertyName, pcl);
  }
  void removePropertyChangeListener(PropertyChangeListener pcl) {
    changes.removePropertyChangeListener(pcl);
  }
  void removePropertyChangeListener(String propertyName, PropertyChangeListener pcl) {
    if(!properties.contains(propertyName)) {
      throw new IllegalArgumentException("Unknown property: " + propertyName);
    }
    changes.removePropertyChangeListener(propertyName, pcl);
  }
  /**
   * Since setSelectedFunction returns early for the same function, rolling back while the starting
   * function is still selected does not reset a changed definition.
   */
  void rollback() {
    Function function;
    if(originalFunctionCall == null) {
      Set choices = getFunctionChoices();
      if(choices.isEmpty()) {
        throw new UnsupportedOperationException("No functions available for type=" + type + ".");
      }
      function = (Function) choices.iterator().next();
    }
    else {
      function = originalFunctionCall.getFunction();
    }
    setSelectedFunction(function);
  }
  Type getType() {return type;}
  public Argument getArgument() {
    assert argument != null;
    return argument;
  }
  Function getSelectedFunction() {return selectedFunction;}
  void setSelectedFunction(Function selectedFunction) {
    assert selectedFunction != null;
    Object last = getSelectedFunction();
    // Functions are compared by identity; an equal but distinct object is stored, though
    // PropertyChangeSupport may still suppress the event.
    if(selectedFunction == last) return;
    this.selectedFunction = selectedFunction;
    changes.firePropertyChange(PROPERTYNAME_SELECTEDFUNCTION, last, selectedFunction);
  }
  Set getFunctionChoices() {
    return lib.getFunctionsForType(type);
  }
  ArgumentDefinition getSelectedArgumentDefinition() {
    assert selectedArgumentDefinition != null;
    return selectedArgumentDefinition;
  }
  void setSelectedArgumentDefinition(ArgumentDefinition ad) {
    assert ad != null;
    // The definition must come from the current choices; the same object returns without an event.
    assert getArgumentDefinitionChoices().contains(ad);
    Object last = getSelectedArgumentDefinition();
    assert last != null;
    if(ad == last) return;
    this.selectedArgumentDefinition = ad;
    changes.firePropertyChange(
        PROPERTYNAME_SELECTEDARGUMENTDEFINITION,
        last,
        ad);
  }
  /**
   * Tries to use selectedArgumentDefinition before
   * selecting another one.
   */
  private ArgumentDefinition chooseDefaultArgumentDefinition() {
    List defs = getArgumentDefinitionChoices();
    // The check uses List.contains, so an equal definition in the new list keeps the current
    // selection.
    if(defs.contains(selectedArgumentDefinition)) {
      return selectedArgumentDefinition;
    }
    // try to match
    Iterator i = defs.iterator();
    while(i.hasNext()) {
      ArgumentDefinition ad = (ArgumentDefinition) i.next();
      try {
        // A definition that rejects the argument throws ArgumentException; the first one that
        // accepts it wins.
        ad.validateArgument(argument);
        return ad;
      }
      catch (ArgumentException e) {
        // continue
      }
    }
    // default
    return (ArgumentDefinition) defs.get(0);
  }
  /*package*/ List getArgumentDefinitionChoices() {
    // The list is null only before the constructor has assigned it or run the cascade.
    assert argumentDefinitionChoices != null;
    return argumentDefinitionChoices;
  }
}
