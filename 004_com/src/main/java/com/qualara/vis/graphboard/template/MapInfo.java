/*
 * Models a map as either a main map, which adds a map key and a show-all flag, or a reference map
 * that adds nothing. Both wrap an identifier whose only concrete form returns its name as a file
 * path. The private constructors let only the nested classes extend MapInfo and MapIdentifier.
 */
package com.qualara.vis.graphboard.template;

public abstract class MapInfo {
  private final MapIdentifier identifier;

  private MapInfo(MapIdentifier identifier) {
    this.identifier = identifier;

  }

  public MapIdentifier getMapIdentifier() {
    return identifier;
  }

  public static class MainMap extends MapInfo {
    private final String mapKey;
    private final Boolean showAll;

    public MainMap(MapIdentifier identifier,String mapKey, Boolean showAll) {
      super(identifier);

      this.mapKey = mapKey;
      this.showAll = showAll;
    }


    public String getMapKey() {
      return mapKey;
    }

    /**
     * Returns the boxed flag exactly as given to the constructor, so it can be null.
     */
    public Boolean isShowAll() {
      return showAll;
    }
  }

  public static class ReferenceMap extends MapInfo {
    public ReferenceMap(MapIdentifier identifier) {
      super(identifier);
    }
  }
  
  public static abstract class MapIdentifier {
    protected final String name;

    private MapIdentifier(String name) {
      this.name = name;
    }
  }

  public static class FileMapIdentifier extends MapIdentifier {

    public FileMapIdentifier(String name) {
      super(name);
    }
    
    public String getFilePath() {
      return name;
    }

  }

}
