/*
 * Contract for a tab of the resource dialog: the tab reports its selection, help ID and map-key
 * export support, holds its import/export manager, and reloads after an import, rename or delete.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.template.VisualizationTemplateException;

import java.util.List;

public interface LocalVizImportExportPane {

	public void importRefresh() throws VisualizationTemplateException;

	public void renameRefresh(final String originalName) throws VisualizationTemplateException;

	public void deleteRefresh() throws VisualizationTemplateException;

	public List getSelectedItems();
	
	public String getHelpID();

	public void setImportExportManager(
			final LocalVizImportExportManager importExportManager);

	public LocalVizImportExportManager getImportExportManager();
	
	public boolean canExportMapKey();

}
