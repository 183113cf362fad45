/*
 * Internal error for map handling that carries the name of the map involved and either a cause or
 * a message, and builds its message text from whichever of these is set.
 */
package com.qualara.vis.graphboard.map;

import com.qualara.vis.exception.VisualizationInternalException;

public class VisualizationMapException extends com.qualara.vis.exception.VisualizationInternalException
{
   private final String map;
   private final String msg;

   public VisualizationMapException(String map, Exception e)
   {
      super(e);
      this.map = map;
      this.msg = null;
   }

   public VisualizationMapException(String map, String msg)
   {
      this.map = map;
      this.msg = msg;
   }

   /**
    * With no message, the text is "Map Error" or a sentence naming the map; otherwise the map and
    * message are joined with a space, so a null map gives "null " followed by the message.
    */
   public String getMessage()
   {
      return (this.msg == null)
                  ? (this.map == null)
                          ? "Map Error"
                          : "An error was detected while processing the map: " + this.map
                  : this.map + " " + this.msg;
   }

   public String getTemplateName()
   {
      return this.map;
   }

}
