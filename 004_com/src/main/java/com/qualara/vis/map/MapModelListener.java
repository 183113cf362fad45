package com.qualara.vis.map;

/**
 * Receives every map model change, with the event naming its kind.
 */
public interface MapModelListener {
  
  enum MapEvent {
    MAP_KEY_CHANGED,
    SMZ_LOADED,
    SHP_LOADED, CHANGE_DATA_SOURCE, MOVING_NODES_CHANGED, LAYER_TYPE_CHANGED, LAYER_CHANGED, NVIZN_UNDO_REDO
  }

  /**
   * 
   * @param mapEvent the kind of change that occurred
   */
  public void mapModelChanged(MapEvent mapEvent);
  
}
