/*
 * Shows up to the first 576 bytes of a file as a near-square grid. Each cell is typed zero, text
 * or data and labelled with its character, a blank, or two-digit hex. It also carries how often
 * its byte value occurs in the sample. The rows fill a "rawdata" template whose first data record
 * is replaced.
 */
package com.qualara.vis.autovis.builder;

import com.qualara.vis.autovis.resource.ResourceManager;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Opens an unknown file and displays the raw contents, colored by their
 * frequency and whether or not they can display as text.
 */
public class RawDataAutoBuilder extends AutoBuilder {
	private final File file;
	private final Font font = new Font("Arial", Font.PLAIN, 12);

	public RawDataAutoBuilder(File file) throws Exception {
		this.file = file;
	}

	@Override
	public VisualizationSpecification buildSpecification() throws Exception {
		InputStream in = new FileInputStream(file);
		byte[] data = new byte[576]; // 24^2
		int n;
		try {
			// One read call fills at most the buffer. n is the number of bytes actually read, or
			// -1 for an empty file.
			n = in.read(data);
		} finally {
			in.close();
		}
		if (n < 0) n = 0; // empty file

		// count how many times all the byte values occur
		int[] counts = new int[256]; // 1 for each byte value
		for (int i = 0; i < n; i++) {
			counts[toInt(data, i)]++;
		}

		// This gives the row width. For example, n = 10 gives 4 per row over rows 0..2. With n = 0
		// the width is 0, but the loop never runs, so no modulo by zero happens.
		int xMod = (int) Math.ceil(Math.sqrt(n)); // # values per row

		// set up data
		int[] x = new int[n];
		int[] y = new int[n];
		int[] b = new int[n];
		int[] count = new int[n];
		String[] type = new String[n];
		String[] label = new String[n];

		for (int i = 0; i < n; i++) {
			x[i] = i % xMod;
			// Rows are numbered 0, -1, -2 and so on, so later bytes get lower y.
			y[i] = -(i / xMod);
			b[i] = toInt(data, i);
			count[i] = counts[b[i]];
			char c = (char) data[i];
			if (data[i] == 0) {
				type[i] = "zero";
				label[i] = "";
			} else if (Character.isWhitespace(c)) {
				type[i] = "text";
				label[i] = " ";
			} else if (c < 127 && font.canDisplay(c)) {
				type[i] = "text";
				label[i] = Character.toString(c);
			} else {
				type[i] = "data";
				// A single hex digit is padded, so 0x5 is shown as 05.
				label[i] = Integer.toString(b[i], 16); // show in HEX
				if (label[i].length() == 1) label[i] = "0" + label[i];
			}
		}

		final VisualizationSpecification spec = ResourceManager.getVisualization("rawdata");
		spec.remove(spec.getDataSpecifications()[0]);
		final EmbeddedSourceSpecification embedSpec = new EmbeddedSourceSpecification(
			new String[] {"x", "y", "value", "count", "type", "name"},
			new Object[] {x, y, b, count, type, label}
		);

		SpecificationConverter.setId(embedSpec, "data");

		// Only when the file was shorter than the buffer is the label replaced with "All n bytes".
		// A file of exactly 576 bytes keeps the template's text.
		if (n < data.length) {
			LabelSpecification labelSpec = spec.findDescendantsOfType(LabelSpecification.class)[0];
			labelSpec.getTextSpecifications()[0].setText("All " + n + " bytes");
		}

		spec.addData(embedSpec);

		return spec;
	}

	private int toInt(byte[] data, int i) {
		// Maps a signed byte to 0..255, for example -1 becomes 255. This lets it index the
		// 256-entry counts table.
		return data[i] < 0 ? 256 + data[i] : (int) data[i];
	}
}
