package com.qualara.tools.dio;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Writes a .sav data file (the system file layout of the statistics package, as publicly
 * documented), uncompressed, little-endian and in UTF-8: first the dictionary of the given
 * variables, then one case for each {@link #commitCase()}.
 * <p>
 * String variables are at most 255 bytes wide; longer values are cut at a character boundary.
 */
public class SavWriter {

	private static final int MAX_STRING_WIDTH = 255;

	private final String fileName;
	private final SavVariable[] variables;
	private final Map<String, SavVariable> byName = new HashMap<String, SavVariable>();
	private final OutputStream out;
	private final byte[] currentCase;
	private final ByteBuffer currentValues;
	private final CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
	private int numberOfCases;
	private boolean closed;

	/**
	 * Creates the file and writes the dictionary.
	 *
	 * @param variables the variables, in the order of the file; their type is 0 for a numeric
	 *            variable, else the string width
	 * @param fileName the file to create
	 * @throws DIOException if the file cannot be written
	 */
	public SavWriter(List<SavVariable> variables, String fileName) throws DIOException {
		this.fileName = fileName;
		this.variables = variables.toArray(new SavVariable[variables.size()]);
		int element = 0;
		Set<String> shortNames = new HashSet<String>();
		for (SavVariable v : this.variables) {
			// Wider strings are clamped on the caller's own variable objects, so their type reads
			// 255 afterwards.
			if (v.getType() > MAX_STRING_WIDTH)
				v.setType(MAX_STRING_WIDTH);
			// Elements go in list order: a numeric, a 20-byte string and a numeric start at
			// elements 0, 1 and 4, making a 40-byte case.
			v.firstElement = element;
			element += v.elementCount();
			v.shortName = shortName(v.getName(), shortNames);
			// With duplicate names the later variable replaces the earlier one here, so only the
			// later one can be set by name.
			byName.put(v.getName(), v);
		}
		currentCase = new byte[element * 8];
		currentValues = ByteBuffer.wrap(currentCase).order(ByteOrder.LITTLE_ENDIAN);
		clearCase();
		try {
			out = new BufferedOutputStream(new FileOutputStream(fileName));
		} catch (IOException e) {
			throw new DIOException(DIOException.CANNOT_OPEN, "Cannot create " + fileName, e);
		}
		try {
			writeDictionary(element);
		} catch (IOException e) {
			throw new DIOException(DIOException.WRITE_ERROR, "Cannot write " + fileName, e);
		}
	}

	/**
	 * Sets a value of the current case.
	 *
	 * @param variableName the variable
	 * @param value the value as text; null or blank is a missing number or an empty string
	 * @param format reads the text of a numeric variable; null reads plain Java numbers
	 * @throws DIOException if there is no such variable or the text is no number
	 */
	public void setCaseValue(String variableName, String value, NumberFormat format) throws DIOException {
		checkOpen();
		SavVariable v = byName.get(variableName);
		if (v == null)
			throw new DIOException(DIOException.NO_SUCH_VALUE, "No variable " + variableName);
		int offset = v.firstElement * 8;
		if (v.getType() == 0) {
			double number = SavReader.SYSMIS;
			if (value != null && value.trim().length() > 0) {
				try {
					// NumberFormat.parse reads only as much of the text as forms a number, so
					// "12abc" gives 12; Double.parseDouble rejects it.
					number = format == null ? Double.parseDouble(value.trim()) : format.parse(value.trim()).doubleValue();
				} catch (NumberFormatException e) {
					throw new DIOException(DIOException.WRITE_ERROR, value + " is not a number", e);
				} catch (ParseException e) {
					throw new DIOException(DIOException.WRITE_ERROR, value + " is not a number", e);
				}
			}
			currentValues.putDouble(offset, number);
		} else {
			int padded = v.elementCount() * 8;
			// The whole padded slot is blanked first, so a shorter value keeps no bytes of an
			// earlier one.
			Arrays.fill(currentCase, offset, offset + padded, (byte) ' ');
			if (value != null) {
				// The target ends at the declared width, so padding bytes beyond it stay spaces;
				// the reused encoder is reset before each use.
				ByteBuffer target = ByteBuffer.wrap(currentCase, offset, v.getType());
				encoder.reset();
				// Encoding stops at the first character that no longer fits: width 4 and "abcé"
				// give "abc " because é needs two bytes.
				encoder.encode(CharBuffer.wrap(value), target, true);
			}
		}
	}

	/**
	 * Writes the current case and starts a new one with every value missing.
	 */
	public void commitCase() throws DIOException {
		checkOpen();
		try {
			out.write(currentCase);
		} catch (IOException e) {
			throw new DIOException(DIOException.WRITE_ERROR, "Cannot write " + fileName, e);
		}
		numberOfCases++;
		clearCase();
	}

	/**
	 * Finishes the file: writes the number of cases into its header.
	 */
	public void close() throws DIOException {
		if (closed)
			return;
		closed = true;
		try {
			// Closing first flushes the buffered stream, so no buffered bytes are written after
			// the count.
			out.close();
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try {
				// The case count follows 4 + 60 + 4 × 4 header bytes, at offset 80, where the
				// dictionary wrote -1.
				file.seek(80);
				file.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(numberOfCases).array());
			} finally {
				file.close();
			}
		} catch (IOException e) {
			throw new DIOException(DIOException.WRITE_ERROR, "Cannot write " + fileName, e);
		}
	}

	private void checkOpen() throws DIOException {
		if (closed)
			throw new DIOException(DIOException.INVALID_HANDLE, fileName + " is closed");
	}

	private void clearCase() {
		for (SavVariable v : variables) {
			int offset = v.firstElement * 8;
			if (v.getType() == 0)
				currentValues.putDouble(offset, SavReader.SYSMIS);
			else
				Arrays.fill(currentCase, offset, offset + v.elementCount() * 8, (byte) ' ');
		}
	}

	/**
	 * The file keeps an 8-byte upper-case name for each variable; the full name goes into the
	 * long variable names record.
	 */
	private static String shortName(String name, Set<String> taken) {
		StringBuilder b = new StringBuilder();
		for (char c : name.toUpperCase(Locale.ROOT).toCharArray()) {
			if (b.length() == 8)
				break;
			// The first character must be a letter or '@'; later ones may also be digits, '_',
			// '.', '$' or '#'. Others become '@' or '_'.
			boolean ok = (c >= 'A' && c <= 'Z') || c == '@' || (b.length() > 0 && ((c >= '0' && c <= '9') || c == '_' || c == '.' || c == '$' || c == '#'));
			b.append(ok ? c : (b.length() == 0 ? '@' : '_'));
		}
		if (b.length() == 0)
			b.append('@');
		String candidate = b.toString();
		// Each try rebuilds from the base and replaces its tail: a taken "VARIABLE" gives
		// "VARIABL1", "VARIABL2", and later "VARIAB10".
		for (int i = 1; taken.contains(candidate); i++) {
			String suffix = Integer.toString(i);
			candidate = b.substring(0, Math.min(b.length(), 8 - suffix.length())) + suffix;
		}
		taken.add(candidate);
		return candidate;
	}

	// ---------------------------------------------------------------- dictionary

	private void writeDictionary(int caseSize) throws IOException {
		// 176 bytes: 4 + 60 + 5 × 4 + 8 for the bias + 9 date + 8 time + 64 label + 3 padding.
		ByteBuffer header = buffer(176);
		header.put(ascii("$FL2", 4));
		header.put(ascii("@(#) SPSS DATA FILE com.qualara.tools.dio", 60));
		header.putInt(2);
		header.putInt(caseSize);
		header.putInt(0); // no compression
		header.putInt(0); // no weight variable
		header.putInt(-1); // number of cases, written by close()
		header.putDouble(100.0);
		Date now = new Date();
		header.put(ascii(new SimpleDateFormat("dd MMM yy", Locale.US).format(now), 9));
		header.put(ascii(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now), 8));
		header.put(ascii("", 64));
		header.put(new byte[3]);
		out.write(header.array());

		for (SavVariable v : variables) {
			byte[] label = v.getLabel() == null ? null : v.getLabel().getBytes(StandardCharsets.UTF_8);
			// Packed as getPrintFormat describes: numbers 8 wide with 2 decimals, strings as wide
			// as their type.
			int format = v.getType() == 0 ? (5 << 16) | (8 << 8) | 2 : (1 << 16) | (v.getType() << 8);
			v.printFormat = format;
			// 32 fixed bytes, plus for a label its length word and its bytes padded to a multiple
			// of 4: a 5-byte label makes 44.
			ByteBuffer r = buffer(32 + (label == null ? 0 : 4 + (label.length + 3) / 4 * 4));
			r.putInt(2).putInt(v.getType()).putInt(label == null ? 0 : 1).putInt(0);
			r.putInt(format).putInt(format).put(ascii(v.shortName, 8));
			if (label != null)
				r.putInt(label.length).put(label);
			out.write(r.array());
			// Each further 8-byte element of a long string needs its own continuation record of
			// type -1.
			for (int i = 1; i < v.elementCount(); i++) {
				ByteBuffer c = buffer(32);
				c.putInt(2).putInt(-1).putInt(0).putInt(0).putInt(0).putInt(0).put(ascii("", 8));
				out.write(c.array());
			}
		}

		// machine integer info: version, machine, IEEE floats, compression, little-endian, UTF-8
		ByteBuffer integers = extension(3, 4, 8);
		integers.putInt(1).putInt(0).putInt(0).putInt(-1).putInt(1).putInt(1).putInt(2).putInt(65001);
		out.write(integers.array());
		// machine floating-point info: system-missing, highest and lowest values
		ByteBuffer floats = extension(4, 8, 3);
		floats.putDouble(SavReader.SYSMIS).putDouble(Double.MAX_VALUE).putDouble(Math.nextUp(-Double.MAX_VALUE));
		out.write(floats.array());
		// measurement level, display width and alignment of each variable
		ByteBuffer display = extension(11, 4, variables.length * 3);
		for (SavVariable v : variables) {
			SavVariable.MeasurementLevel level = v.getMeasurementLevel();
			// Code 0 means no level; SavVariable.MeasurementLevel.fromCode then picks one by type.
			display.putInt(level == null ? 0 : level.code);
			display.putInt(Math.max(8, Math.min(v.getType(), 40)));
			display.putInt(v.getType() == 0 ? 1 : 0);
		}
		out.write(display.array());
		StringBuilder names = new StringBuilder();
		for (SavVariable v : variables) {
			if (names.length() > 0)
				names.append('\t');
			names.append(v.shortName).append('=').append(v.getName());
		}
		byte[] longNames = names.toString().getBytes(StandardCharsets.UTF_8);
		out.write(extension(13, 1, longNames.length).put(longNames).array());
		byte[] encoding = "UTF-8".getBytes(StandardCharsets.US_ASCII);
		out.write(extension(20, 1, encoding.length).put(encoding).array());

		// Record type 999 with a zero filler ends the dictionary; cases follow directly.
		out.write(buffer(8).putInt(999).putInt(0).array());
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer extension(int subtype, int size, int count) {
		// A 16-byte header, then count items of size bytes: extension(3, 4, 8) is 48 bytes long.
		return buffer(16 + size * count).putInt(7).putInt(subtype).putInt(size).putInt(count);
	}

	private static byte[] ascii(String s, int length) {
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, (byte) ' ');
		// Characters outside ASCII become '?'; the result is padded with spaces or cut at length.
		byte[] text = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, bytes, 0, Math.min(length, text.length));
		return bytes;
	}
}
