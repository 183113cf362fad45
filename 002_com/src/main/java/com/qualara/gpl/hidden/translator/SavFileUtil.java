/*
 * Gives variables read from SAV files the labels stored in those files. The first pass opens each
 * SAV source, without its filters, as a Source and keys it by file path. The second pass matches
 * each source variable to its column by name and copies the labels. A file that fails to open is
 * skipped, so its variables stay unlabeled.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.vis.Source;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SavFileUtil
{	
	static void setLabelVariable(VisualizationSpecification vis)
	{
		SavFileSourceSpecification[] savFiles = vis.findDescendantsOfType(SavFileSourceSpecification.class);
		if (savFiles == null || savFiles.length == 0)
			return;
		
		Map<String,Source> sourceMap = new HashMap<String,Source>();
		
		for (SavFileSourceSpecification dat : savFiles)
		{
			try
			{
				// The clone keeps the original id, so the later lookup by id finds this source.
				final SavFileSourceSpecification cleanDat = (SavFileSourceSpecification)extractCleanDataSpec(dat);
				final VisualizationSpecification pSpec = (VisualizationSpecification)cleanDat.getParent();
				final VisualizationSpecification sourceSpec = new VisualizationSpecification();
				
				sourceSpec.addData(cleanDat);
				if (pSpec != null)
					pSpec.addData(cleanDat); //ok, this seems crazy
				
				final Map subsets = Collections.emptyMap();
				final Map subsetStatistics = new HashMap();
				
				// Sources is built with no subsets and an empty statistics map, only to read the
				// file's column metadata.
				final Sources sources = new Sources(sourceSpec, subsets, new FormatBuilder(sourceSpec.getLocale()), subsetStatistics, null);
				
				final Source source = sources.getSource(cleanDat.getId());
				// Keyed by path, so two specifications for the same file leave only the last
				// Source here.
				sourceMap.put(cleanDat.getFilePath(), source);
			}
			catch (VisualizationException vEx)
			{
				continue;
			}
		}
		
		SourceVariableSpecification[] sourceVars = vis.findDescendantsOfType(SourceVariableSpecification.class);
		for (SourceVariableSpecification sv : sourceVars)
		{
			if (!(sv.getSource() instanceof SavFileSourceSpecification))
				continue;
			
			final String path = ((SavFileSourceSpecification)sv.getSource()).getFilePath();
			final Source source = sourceMap.get(path);
			if (source == null)
				continue;
			
			final String[] names = source.getVariables();
			// The name array and the two label arrays are read at the same index, so column i's
			// labels belong to names[i].
			for (int i = 0; i < names.length; i ++)
			{
				if (names[i].equals(sv.getSourceName()))
				{
					final String label = source.getColumnLabels()[i];
					sv.setLabel(source.getVariableLabels()[i]);
					// A label variable is only attached when the file gives the column a label.
					if (label != null)
						sv.setLabelVariable(new SourceVariableSpecification(label, sv.getSource(), true));
				}
			}
		}
	}
	
	private static DataSpecification extractCleanDataSpec(DataSpecification original)
	{
		// Filters come off a clone, so the original specification keeps its filters.
		final DataSpecification clean = (DataSpecification) original.clone();
		SpecificationConverter.setId(clean, original.getId());
		
		final FilterSpecification[] filters = clean.getFilters();
		for (FilterSpecification filter : filters)
		{
			clean.remove(filter);
		}
		
		return clean;
	}
}
