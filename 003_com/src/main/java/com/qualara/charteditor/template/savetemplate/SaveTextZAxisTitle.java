/*
 * Writes the Z axis title text into a template XML document as a setAxisStyle command, mirroring
 * the Y axis handler with role "z". setAvailableStatus scans the chart's axis specifications and
 * records on TemplateInfo whether any non-derived z axis has a label holding at least one text
 * specification. When the Z axis title option is selected, save runs the same scan. For each
 * matching axis it builds a command with the first text as a label child and passes it to
 * TemplateSaveHelper.insertBeforeStyle with the document root.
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

public class SaveTextZAxisTitle implements IBundleSave
{
   /**
    * See documentation for SaveTextYAxisTitle.  Note that this is almost a
    * copy and paste of that code but in this case the role of the axis is "z".
    */
   public void save(final Document doc, final VisualizationSpecification vobj, final TemplateInfo tempInfo)
   {
      if (tempInfo.isTextZAxisTitleSelected())
      {
         Element root = doc.getDocumentElement();

         // The filters here match setAvailableStatus exactly, so save writes a command for each
         // axis that made the option available.
         VisSpecificationList axisNode = TrinityUtil.getSpecsByName(vobj, "axis");
         int len = axisNode.getLength();
         for (int i = 0; i < len; i++)
         {
            AxisSpecification asnode = (AxisSpecification) axisNode.item(i);
            // Null entries and derived axes are skipped; the role string is resolved using the
            // whole chart specification.
            if (asnode != null && !TemplateSaveHelper.isDerivedAxis(asnode))
            {
               String	strRole = TemplateSaveHelper.getRoleStr(vobj, asnode);
               LabelSpecification axisTitle = asnode.getLabel();
               // A z axis without a label, or whose label has no text specifications, produces no
               // command.
               if (("z".equals(strRole)) && axisTitle != null)
               {	
                  TextSpecification[]	listp = axisTitle.getTextSpecifications();
                  if (listp.length > 0)
                  {                
                     // Only the first text specification goes into the label child. There is no
                     // break, so every qualifying z axis adds its own setAxisStyle command.
                     Element	elm = TemplateSaveHelper.getAxisRelatedCommand(doc, "setAxisStyle", strRole, null);
                     // The role attribute is set on the returned element, e.g. role="z".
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
            if ("z".equals(strRole) && axisTitle != null)
            { 
               TextSpecification[] listp = axisTitle.getTextSpecifications();
               if (listp.length > 0)
               {
                  // Stops at the first qualifying axis; with no axes, or none matching,
                  // availability stays false.
                  bAvailable = true;
                  break;
               }
            }
         }
      }
      
      // Always written, so a chart without a Z title clears a flag set earlier.
      tempInfo.setHasZAxisTextTitle(bAvailable);
     
   }
   
	
}
