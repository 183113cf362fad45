/*
 * Base type for builders that turn an extracted bundle into a visualization specification. The
 * static factory reads the bundle's type and picks one of seven concrete builders, passing each
 * only the part of the bundle it reads: source, file, document, or image plus origin. Callers then
 * call buildSpecification on the returned builder.
 */
package com.qualara.vis.autovis.builder;

import com.qualara.vis.autovis.builder.source.SourceAutoBuilder;
import com.qualara.vis.autovis.extractor.Bundle;
import com.qualara.vis.autovis.extractor.BundleType;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * Some reasonable visualization from an extracted URL.
 */
public abstract class AutoBuilder {
	public abstract VisualizationSpecification buildSpecification() throws Exception;

	public static AutoBuilder makeBuilder(Bundle bundle) throws Exception {
		AutoBuilder builder = null;
		if (bundle.getType() == BundleType.DATA) {
			builder = new SourceAutoBuilder(bundle.getSource());
		}

		else if (bundle.getType() == BundleType.ZIP) {
			builder = new ZipAutoBuilder(bundle.getFile());
		}

		else if (bundle.getType() == BundleType.XML) {
			builder = new XMLAutoBuilder(bundle.getDocument());
		}

		else if (bundle.getType() == BundleType.DIRECTORY) {
			builder = new DirAutoBuilder(bundle.getFile());
		}

		else if (bundle.getType() == BundleType.TEXT) {
			builder = new TextAutoBuilder(bundle.getFile());
		}

		else if (bundle.getType() == BundleType.IMAGE) {
			// The origin string is passed along because the image builder uses it as the image
			// location in the specification's style.
			builder = new ImageAutoBuilder(bundle.getImage(), bundle.getOrigin());
		}

		else if (bundle.getType() == BundleType.RAW) {
			builder = new RawDataAutoBuilder(bundle.getFile());
		}
		// A bundle whose type matches none of the seven branches yields null.
		return builder;
	}
}
