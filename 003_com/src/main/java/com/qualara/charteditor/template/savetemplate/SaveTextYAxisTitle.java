/*
 * Writes the Y axis title text into a template XML document as a setAxisStyle command.
 * setAvailableStatus scans the chart's axis specifications and records on TemplateInfo whether any
 * non-derived axis with role "y" has a label holding at least one text specification. When the Y
 * axis title option is selected, save repeats the same scan. For each matching axis it builds a
 * command holding the first text and hands it to TemplateSaveHelper.insertBeforeStyle together
 * with the document root.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveTextYAxisTitle implements IBundleSave
{
   /**
    * 
    * If there is text for the Y axis title, add an XML command to set the axis style 
    * that contains the label.
    */
   public void save(final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
   {
      if (tempInfo.isTextYAxisTitleSelected())
      {
         Element root = doc.getDocumentElement();
         
         // Both methods walk the same axis list with the same filters, so the axes that make the
         // option available are the ones whose titles get written.
         VisSpecificationList axisNode = TrinityUtil.getSpecsByName(vobj, "axis");
         int len = axisNode.getLength();
         for (int i = 0; i < len; i++)
         {
            AxisSpecification asnode = (AxisSpecification) axisNode.item(i);
            // Null entries and derived axes are skipped, and the role is resolved against the
            // whole chart specification rather than read from the axis alone.
            if (asnode != null && !TemplateSaveHelper.isDerivedAxis(asnode))
            {
               String	strRole = TemplateSaveHelper.getRoleStr(vobj, asnode);
               LabelSpecification axisTitle = asnode.getLabel();
               // An axis with role "y" but no label is ignored here, and one whose label has no
               // text specifications is ignored below, so an empty title never produces a command.
               if (("y".equals(strRole)) && axisTitle != null)
               {	
                  TextSpecification[]	listp = axisTitle.getTextSpecifications();
                  if (listp.length > 0)
                  {                
            	     // Only the first text specification is written; further texts of the same
            	     // label are dropped. The loop does not break, so two non-derived y axes with
            	     // text each add their own command.
            	     Element	elm = TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisStyle", strRole, null);
                     // The role attribute is set explicitly on the element the helper returns,
                     // e.g. role="y".
                     elm.setAttribute("role", strRole);
                     Element labelSubElem = doc.createElement("label");
                     labelSubElem.appendChild(doc.createTextNode(listp[0].getText()));                   
                     elm.appendChild(labelSubElem);

                     TemplateSaveHelper.insertBeforeStyle(root, elm);
                  }
               }
            }
         }  
      }
   }
   
   
   /**
    * Determine whether or not this handler should be "available".
    */
   @Override
   public void setAvailableStatus(final VisualizationSpecification objChartSpecification, final TemplateInfo tempInfo)
   {
      boolean bAvailable = false;
      
      VisSpecificationList axisNode = TrinityUtil.getSpecsByName(objChartSpecification, "axis");
      int len = axisNode.getLength();
      for (int i = 0; i < len; i++)
      {
         AxisSpecification asnode = (AxisSpecification) axisNode.item(i);
         if (asnode != null && !TemplateSaveHelper.isDerivedAxis(asnode))
         {
            String strRole = TemplateSaveHelper.getRoleStr(objChartSpecification, asnode);
            LabelSpecification axisTitle = asnode.getLabel();
            if ("y".equals(strRole) && axisTitle != null)
            { 
               TextSpecification[] listp = axisTitle.getTextSpecifications();
               if (listp.length > 0)
               {
                  // One qualifying axis is enough, so the loop stops at the first. With no axes,
                  // or none matching, the flag stays false.
                  bAvailable = true;
                  break;
               }
            }
         }
      }
      
      // The flag is written on every call, so a later call with a chart whose Y title was removed
      // resets it to false.
      tempInfo.setHasYAxisTextTitle(bAvailable);

   }
	
	
}
