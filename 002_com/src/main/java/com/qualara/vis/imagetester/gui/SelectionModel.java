package com.qualara.vis.imagetester.gui;

import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.Test;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class representing the current selection of the UI.  Panels update when the selection
 * changes.  This model is also able to navigate between tests, according to their
 * {@link Result}.  For example, some of the navigation buttons use the model
 * to select the next test that is failing, passing, etc.
 */
public class SelectionModel {

  private ImageTestSuite testSuite;
  /**
   * -1 means no test is selected and makes getCurrentTest return null.
   */
  private int currentTest = -1;
  private List selectionAboutToChangeListeners;
  private List selectionListeners;
  /**
   * One shared event instance is passed to every notification.
   */
  private SelectionEvent selectionEvent = new SelectionEvent(this);

  /**
   * Constructs the model to be used with the specified test suite.
   *
   * @param testSuite The suite of tests whose selection will be modelled.
   */
  public SelectionModel(ImageTestSuite testSuite) {
    this.testSuite = testSuite;
    selectionListeners = new LinkedList();
    selectionAboutToChangeListeners = new LinkedList();
  }

  /**
   * Adds a listener that will be notified just before the current selection changes.
   * These listeners are notified before the selection listeners, so that state can be
   * stored before the new selection is loaded.
   *
   * @param listener The listener to notify.
   */
  public void addSelectionAboutToChangeListener(SelectionAboutToChangeListener listener) {
    selectionAboutToChangeListeners.add(listener);
  }

  /**
   * Adds a listener that will be notified after the current selection changes.
   *
   * @param listener The listener to notify.
   */
  public void addSelectionListener(SelectionChangeListener listener) {
    selectionListeners.add(listener);
  }

  /**
   * Removes the specified listener from the list of listeners to be notified
   * when the selection changes.
   *
   * @param listener The listener to remove.
   */
  public void removeSelectionListener(SelectionChangeListener listener) {
    selectionListeners.remove(listener);
  }

  /**
   * Removes the specified listener from the list of listeners to be notify just
   * before the current selection changes.
   *
   * @param listener The listener to remove.
   */
  public void removeSelectionAboutToChangeListener(SelectionChangeListener listener) {
    // Takes a SelectionChangeListener, so a SelectionAboutToChangeListener can only be removed if
    // it implements both interfaces.
    selectionAboutToChangeListeners.remove(listener);
  }

  /**
   * Returns the currently selected test.  This may return <code>null</code> because
   * it is possible for there to be no test selected.
   *
   * @return Returns the currently selected test or <code>null</code> if no test is
   *         selected.
   */
  public Test getCurrentTest() {
    if (currentTest < 0) {
      return null;
    } else {
      return testSuite.getTest(currentTest);
    }
  }

  /**
   * Selects the next test that has the given {@link Result}.
   * <p/>
   * If there are no further tests with the given {@link Result}, then no test is selected.
   *
   * @param result The result to select.
   */
  public void selectNextTest(Result result) {
    // Listeners are notified before the index moves, so they still see the old test.
    fireSelectionAboutToChange();
    // The search starts after the current test and does not wrap; from -1 it starts at index 0.
    // Past the end, the selection is cleared, so the next call begins again from the start.
    do {
      currentTest++;
      if (currentTest >= testSuite.getTestCount()) {
        //reached the end without finding any 
        currentTest = -1;
        fireSelectionChanged();
        return;
      }
    } while (getCurrentTest().getResult() != result);

    fireSelectionChanged();
  }

  /**
   * Manually sets the current selection to be the specified test.
   * Note that this method does not check to see if a test is part of
   * the {@link com.qualara.vis.imagetester.tests.ImageTestSuite} that is referenced
   * by this model.
   *
   * @param test The test to be selected.
   */
  public void selectTest(Test test) {
    fireSelectionAboutToChange();
    // A test not in the suite gives whatever indexOf returns; a negative index means no selection.
    currentTest = testSuite.indexOf(test);
    fireSelectionChanged();
  }

  /**
   * Notifies all {@link SelectionChangeListener} that the selection has changed.
   */
  protected void fireSelectionChanged() {
    // Listeners run in the order they were registered; adding or removing one during notification
    // would break the iterator.
    for (Iterator i = selectionListeners.iterator(); i.hasNext();) {
      ((SelectionChangeListener) i.next()).selectionChanged(selectionEvent);
    }
  }

  /**
   * Notifies all {@link SelectionAboutToChangeListener} that the selection is about to change.
   */
  protected void fireSelectionAboutToChange() {
    for (Iterator i = selectionAboutToChangeListeners.iterator(); i.hasNext();) {
      ((SelectionAboutToChangeListener) i.next()).selectionAboutToChange(selectionEvent);
    }
  }
}
