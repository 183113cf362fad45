package com.qualara.vis.model.data.source;

/**
 * Every InformativeSource call passes straight to the wrapped source, so names, types and date
 * formats reflect the unfiltered data.
 */
public class FilteredInformativeSource extends FilteredSource implements InformativeSource {

   public FilteredInformativeSource(InformativeSource wrapped) {
      super(wrapped);
   }

   public String[] getVariables() {
      return ((InformativeSource)getWrapped()).getVariables();
   }

   public String[] getDateInputFormats() {
      return ((InformativeSource)getWrapped()).getDateInputFormats();
   }

   /**
    * Return the name of this Source. This is a String appropriate to the specific type
    * of Source. For example, it may be an URL or a filepath.
    *
    * @return the name of this Source
    * @see com.qualara.vis.Source
    */
   public String getName() {
      return ((InformativeSource)getWrapped()).getName();
   }
}
