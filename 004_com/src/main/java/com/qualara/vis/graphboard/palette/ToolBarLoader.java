/*
 * Reads and writes a toolbar's visibility and dock location in GraphboardPreferences, under keys
 * formed by appending "visible" or "location" to a fixed prefix. The constructor loads nothing;
 * setInitialState applies the stored visibility, and saveToolBar writes both values back.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.util.GraphboardPreferences;

/**
 * Stores and loads the visibility and dock location of a given toolbar.
 */
public class ToolBarLoader {
  private static final String LOCATION = "location";
  private static final String VISIBLE = "visible";
  private final String prefix;
  private final GraphboardToolBar toolbar;


  /**
   * Create a new entry about this Toolbar
   * @param prefix the prefix of the preferences entry
   */
  public ToolBarLoader(GraphboardToolBar toolbar, String prefix) {
    this.toolbar = toolbar;
    // Keys are plain concatenation with no separator, so the prefix "text." gives "text.visible".
    this.prefix = prefix;
  }

  public String getDockLocation() {
    // Falls back to South when no location is stored.
    return getString(LOCATION, "South");
  }

  public void saveToolBar() {
    // Visibility is taken from the toolbar's checkbox menu item, not from whether the toolbar is
    // currently shown.
    saveBoolean(VISIBLE, toolbar.getCheckBoxMenuItem().isSelected());
    saveString(LOCATION, toolbar.getDockLocation());
  }


  public void setInitialState() {
    toolbar.setVisible(getPreferredState());
  }

  public boolean getPreferredState() {
    // A toolbar with no stored entry starts hidden.
    return getBoolean(VISIBLE, false);
  }


  public int getInt(String key, int defValue) {
    return GraphboardPreferences.getInt(prefix + key, defValue);
  }

  public void saveInt(String key, int value) {
    GraphboardPreferences.setInt(prefix + key, value);
  }

  private boolean getBoolean(String key, boolean defValue) {
    return GraphboardPreferences.getBoolean(prefix + key, defValue);
  }

  private String getString(String key, String defValue) {
    return GraphboardPreferences.getString(prefix + key, defValue);
  }

  private void saveBoolean(String key, boolean value) {
    GraphboardPreferences.setBoolean(prefix + key, value);
  }

  private void saveString(String key, String value) {
    GraphboardPreferences.setString(prefix + key, value);
  }

}
