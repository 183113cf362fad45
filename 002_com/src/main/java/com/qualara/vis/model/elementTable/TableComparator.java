/*
 * Orders sub-tables by their split values. The constructor keeps, in list order, the scale of each
 * renderer aesthetic that causes a split. compare maps part i of each table's "name" description
 * through scale i, compares the results numerically and returns at the first difference, giving 0
 * when all parts match.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.scales.Scale;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// comparator which sorts sub tables by the values describing their splitter scales
public class TableComparator implements Comparator {

	private final Scale[] splitterScales;

	public TableComparator(List rendererAesthetics) {
		List splitters = new LinkedList();
		for (Iterator iterator = rendererAesthetics.iterator(); iterator.hasNext();) {
			RendererAesthetic aesthetic = (RendererAesthetic) iterator.next();
			if (aesthetic.causesSplit()) {
				splitters.add(aesthetic.getRendererPrototype().getScale());
			}

		}

		splitterScales = (Scale[]) splitters.toArray(new Scale[splitters.size()]);

	}

	public int compare(Object o1, Object o2) {
		ElementSubTable a = (ElementSubTable) o1;
		ElementSubTable b = (ElementSubTable) o2;

		for (int i = 0; i < splitterScales.length;i++) {
			Scale scale = splitterScales[i];
			ElementTableName name1 = (ElementTableName) a.getDescription().get("name");
			ElementTableName name2 = (ElementTableName) b.getDescription().get("name");
			// Part i of each name must belong to splitter scale i, and every description must hold
			// an ElementTableName under "name".
			double v1 = scale.transformStringValue(name1.getPart(i));
			double v2 = scale.transformStringValue(name2.getPart(i));

			int d = Double.compare(v1,v2);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
