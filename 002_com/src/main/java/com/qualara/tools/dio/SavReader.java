/*
 * Reads a .sav file in two phases. The constructor parses the header and every dictionary record
 * through the RandomAccessFile, which is kept only for that purpose. Case data is read later
 * through a separate forward-only stream that starts at dataStart. The value getters resolve a
 * variable by name and call moveTo, which reopens that stream whenever it is absent or behind the
 * requested row. They then read the value at firstElement * 8 from the buffered case. Every public
 * call fails with INVALID_HANDLE once close has run.
 */
package com.qualara.tools.dio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a .sav data file (the system file layout of the statistics package, as publicly
 * documented): its dictionary of variables with their labels, value labels and measurement
 * levels, and the values of its cases, uncompressed or byte-code compressed, in either byte order.
 * <p>
 * Cases are read forwards from the file; asking for an earlier case reads the data again from its
 * start. System-missing values, and user-missing values of numeric variables, read as NaN.
 * Strings longer than 255 bytes are read as their 255-byte segments.
 */
public class SavReader {

	/** The system-missing value of the file layout. */
	static final double SYSMIS = -Double.MAX_VALUE;

	/**
	 * The fixed header takes 176 bytes. Its fields are read at absolute offsets, from 64 (layout
	 * code) to 84 (bias).
	 */
	private static final int HEADER_SIZE = 176;

	private final String path;
	private RandomAccessFile file;
	/**
	 * Stays null while the first header is read, so read() returns buffers in the default
	 * big-endian order until the layout code is known.
	 */
	private ByteOrder order;
	private String idString;
	private int caseSize;
	private int compression;
	private double bias;
	/**
	 * A negative value means the header gave no count; getNumberOfCases then counts the cases and
	 * stores the result here.
	 */
	private long numberOfCases;
	private long dataStart;
	private Charset charset;

	/**
	 * Only real variables. Continuation elements (type -1 records) take no entry here but still
	 * advance the element count.
	 */
	private SavVariable[] variables;
	private int[] varTypes;
	private final Map<String, SavVariable> byName = new HashMap<String, SavVariable>();
	/** User-missing values of numeric variables: discrete values, then a low/high range. */
	private final Map<SavVariable, double[][]> missing = new HashMap<SavVariable, double[][]>();

	private DataInputStream in;
	/**
	 * Index of the case now held in currentCase. It is -1 right after rewind, before any case has
	 * been read.
	 */
	private long currentRow;
	private byte[] currentCase;
	private ByteBuffer currentValues;
	/**
	 * Compression command bytes come in blocks of eight, and one block may span the end of a case.
	 * So the block and its index persist between readCase calls instead of being local.
	 */
	private final byte[] commands = new byte[8];
	private int commandIndex;
	private boolean closed;

	/**
	 * Opens the file and reads its dictionary.
	 *
	 * @param path the file's path
	 * @throws DIOException if the file cannot be opened or is no .sav file
	 */
	public SavReader(String path) throws DIOException {
		this.path = path;
		try {
			file = new RandomAccessFile(path, "r");
		} catch (IOException e) {
			throw new DIOException(DIOException.CANNOT_OPEN, "Cannot open " + path, e);
		}
		try {
			// Any failure while reading the dictionary closes the file before the exception is
			// rethrown. A truncated header or record is reported as NOT_SAV_FILE, not as
			// READ_ERROR.
			readDictionary();
		} catch (EOFException e) {
			close();
			throw new DIOException(DIOException.NOT_SAV_FILE, "Truncated dictionary in " + path, e);
		} catch (IOException e) {
			close();
			throw new DIOException(DIOException.READ_ERROR, "Cannot read " + path, e);
		} catch (DIOException e) {
			close();
			throw e;
		}
	}

	/**
	 * @return the product identification the file starts with
	 */
	public String getIdString() throws DIOException {
		checkOpen();
		return idString;
	}

	/**
	 * @return the number of cases; counted by reading the data when the header does not say
	 */
	public long getNumberOfCases() throws DIOException {
		checkOpen();
		if (numberOfCases < 0) {
			long count = 0;
			rewind();
			while (readCase()) {
				count++;
			}
			numberOfCases = count;
			try {
				// Closing and nulling the counting stream leaves it positioned after the last
				// case. Because in is null, the next moveTo calls rewind and starts again from the
				// first case.
				in.close();
			} catch (IOException e) {
				// the count is known; a failed close of the scan loses nothing
			}
			in = null;
		}
		return numberOfCases;
	}

	public SavVariable[] getVariables() throws DIOException {
		checkOpen();
		return variables.clone();
	}

	/**
	 * @return for each variable, 0 when it is numeric, else its string width
	 */
	public int[] getVarTypes() throws DIOException {
		checkOpen();
		return varTypes.clone();
	}

	/**
	 * @return the value of a numeric variable in a case; NaN when it is missing
	 */
	public double getCaseValueNumeric(int row, String variableName) throws DIOException {
		SavVariable v = getVariable(variableName);
		if (v.getType() != 0)
			throw new DIOException(DIOException.NO_SUCH_VALUE, variableName + " is not numeric");
		moveTo(row);
		// The buffer already uses the file's byte order, so the double is read correctly whichever
		// endianness the file has.
		double value = currentValues.getDouble(v.firstElement * 8);
		if (value == SYSMIS || isUserMissing(v, value))
			return Double.NaN;
		return value;
	}

	/**
	 * @return the value of a string variable in a case, without its trailing blanks
	 */
	public String getCaseValueString(int row, String variableName) throws DIOException {
		SavVariable v = getVariable(variableName);
		if (v.getType() == 0)
			throw new DIOException(DIOException.NO_SUCH_VALUE, variableName + " is not a string");
		moveTo(row);
		return decode(currentCase, v.firstElement * 8, v.getType());
	}

	public void close() throws DIOException {
		closed = true;
		try {
			if (file != null)
				file.close();
			if (in != null)
				in.close();
		} catch (IOException e) {
			throw new DIOException(DIOException.READ_ERROR, "Cannot close " + path, e);
		} finally {
			file = null;
			in = null;
		}
	}

	private void checkOpen() throws DIOException {
		if (closed)
			throw new DIOException(DIOException.INVALID_HANDLE, path + " is closed");
	}

	private SavVariable getVariable(String name) throws DIOException {
		checkOpen();
		SavVariable v = byName.get(name);
		if (v == null)
			throw new DIOException(DIOException.NO_SUCH_VALUE, "No variable " + name);
		return v;
	}

	private boolean isUserMissing(SavVariable v, double value) {
		double[][] m = missing.get(v);
		if (m == null)
			return false;
		// m[0] holds the discrete missing values and m[1] the optional inclusive low/high range.
		// Example: with values {9} and range [90, 99], both 9 and 95 count as missing.
		for (double d : m[0])
			if (d == value)
				return true;
		return m[1] != null && value >= m[1][0] && value <= m[1][1];
	}

	// ---------------------------------------------------------------- dictionary

	private ByteBuffer read(int length) throws IOException {
		byte[] bytes = new byte[length];
		file.readFully(bytes);
		ByteBuffer b = ByteBuffer.wrap(bytes);
		return order == null ? b : b.order(order);
	}

	private int readInt() throws IOException {
		return read(4).getInt();
	}

	private void readDictionary() throws IOException, DIOException {
		ByteBuffer header = read(HEADER_SIZE);
		String recType = new String(header.array(), 0, 4, StandardCharsets.US_ASCII);
		if (!"$FL2".equals(recType))
			throw new DIOException(DIOException.NOT_SAV_FILE, path + " is not a .sav file");
		// The layout code is read little-endian first. In a big-endian file, bytes 00 00 00 02
		// read this way give 0x02000000, which is neither 2 nor 3, so the big-endian order is
		// chosen.
		int layout = header.order(ByteOrder.LITTLE_ENDIAN).getInt(64);
		order = (layout == 2 || layout == 3) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
		header.order(order);
		idString = new String(header.array(), 4, 60, StandardCharsets.US_ASCII).trim();
		caseSize = header.getInt(68);
		compression = header.getInt(72);
		numberOfCases = header.getInt(80);
		bias = header.getDouble(84);
		if (compression != 0 && compression != 1)
			throw new DIOException(DIOException.NOT_SAV_FILE, path + " uses a compression this reader does not read");

		List<SavVariable> vars = new ArrayList<SavVariable>();
		Map<SavVariable, byte[]> labels = new HashMap<SavVariable, byte[]>();
		List<Object[]> valueLabels = new ArrayList<Object[]>();
		byte[] longNames = null;
		byte[] encoding = null;
		int characterCode = 0;
		int[] measures = null;
		int element = 0;

		while (true) {
			int type = readInt();
			if (type == 2) {
				ByteBuffer r = read(28);
				int varType = r.getInt(0);
				int hasLabel = r.getInt(4);
				int nMissing = r.getInt(8);
				int printFormat = r.getInt(12);
				SavVariable v = null;
				if (varType != -1) {
					v = new SavVariable();
					v.setType(varType);
					v.printFormat = printFormat;
					v.firstElement = element;
					v.shortName = new String(r.array(), 20, 8, StandardCharsets.US_ASCII).trim();
					vars.add(v);
				}
				element++;
				if (hasLabel == 1) {
					int length = readInt();
					// Labels are padded to a multiple of four bytes: a 5-byte label takes 8 bytes.
					// Only the first length bytes are kept.
					ByteBuffer label = read((length + 3) / 4 * 4);
					if (v != null)
						labels.put(v, java.util.Arrays.copyOf(label.array(), length));
				}
				int count = Math.abs(nMissing);
				if (count > 0) {
					ByteBuffer m = read(count * 8);
					if (v != null && varType == 0) {
						// A negative count means the first two doubles are a low/high range,
						// followed by discrete values. Example: -3 gives three doubles, a range at
						// offsets 0 and 8 and one discrete value at 16.
						int discrete = nMissing < 0 ? count - 2 : count;
						int start = nMissing < 0 ? 2 : 0;
						double[][] values = new double[][] { new double[discrete], null };
						for (int i = 0; i < discrete; i++)
							values[0][i] = m.getDouble((start + i) * 8);
						if (nMissing < 0)
							values[1] = new double[] { m.getDouble(0), m.getDouble(8) };
						missing.put(v, values);
					}
				}
			} else if (type == 3) {
				int count = readInt();
				byte[][] values = new byte[count][];
				byte[][] texts = new byte[count][];
				for (int i = 0; i < count; i++) {
					values[i] = read(8).array();
					int length = read(1).get(0) & 0xff;
					// The length byte and the text together fill a multiple of eight bytes. For
					// length 5, (5 + 8) / 8 * 8 - 1 = 7 bytes follow, 8 in total; for length 8, 15
					// bytes follow.
					byte[] text = read((length + 8) / 8 * 8 - 1).array();
					texts[i] = java.util.Arrays.copyOf(text, length);
				}
				if (readInt() != 4)
					throw new DIOException(DIOException.NOT_SAV_FILE, "Value labels without their variables in " + path);
				int varCount = readInt();
				ByteBuffer indexes = read(varCount * 4);
				int[] elements = new int[varCount];
				for (int i = 0; i < varCount; i++)
					elements[i] = indexes.getInt(i * 4) - 1;
				valueLabels.add(new Object[] { values, texts, elements });
			} else if (type == 6) {
				int lines = readInt();
				// These records are skipped: lines * 80 bytes are read and discarded.
				read(lines * 80);
			} else if (type == 7) {
				int subtype = readInt();
				int size = readInt();
				int count = readInt();
				// The whole record is always consumed, size * count bytes, so an unused subtype
				// still leaves the file positioned at the next record.
				ByteBuffer data = read(size * count);
				if (subtype == 3 && size == 4 && count >= 8) {
					characterCode = data.getInt(28);
				} else if (subtype == 11 && size == 4) {
					measures = new int[count];
					for (int i = 0; i < count; i++)
						measures[i] = data.getInt(i * 4);
				} else if (subtype == 13) {
					longNames = data.array();
				} else if (subtype == 20) {
					encoding = data.array();
				}
			} else if (type == 999) {
				// The terminating record carries one more int. After it the data begins, and
				// dataStart marks that offset.
				readInt();
				break;
			} else {
				throw new DIOException(DIOException.NOT_SAV_FILE, "Unknown record type " + type + " in " + path);
			}
		}
		dataStart = file.getFilePointer();
		if (caseSize <= 0)
			caseSize = element;

		// Must come before longNames and the labels are decoded, because both decode their bytes
		// with this charset.
		charset = charset(encoding, characterCode);
		variables = vars.toArray(new SavVariable[vars.size()]);
		varTypes = new int[variables.length];
		Map<Integer, SavVariable> byElement = new HashMap<Integer, SavVariable>();
		Map<String, String> names = longNames(longNames);
		// Measurement levels are used only when their count is a whole multiple of the variable
		// count. Example: 9 ints for 3 variables gives a stride of 3, so variable i reads index i
		// * 3.
		boolean measured = measures != null && variables.length > 0 && measures.length % variables.length == 0;
		for (int i = 0; i < variables.length; i++) {
			SavVariable v = variables[i];
			String name = names.get(v.shortName);
			v.setName(name == null ? v.shortName : name);
			byte[] label = labels.get(v);
			if (label != null)
				v.setLabel(new String(label, charset).trim());
			int measure = measured ? measures[i * (measures.length / variables.length)] : 0;
			v.setMeasurementLevel(SavVariable.MeasurementLevel.fromCode(measure, v.getType() != 0));
			varTypes[i] = v.getType();
			byElement.put(v.firstElement, v);
			byName.put(v.getName(), v);
		}
		for (Object[] set : valueLabels) {
			byte[][] values = (byte[][]) set[0];
			byte[][] texts = (byte[][]) set[1];
			for (int index : (int[]) set[2]) {
				SavVariable v = byElement.get(index);
				if (v == null)
					continue;
				for (int i = 0; i < values.length; i++) {
					// Numeric label keys are decoded with the file's byte order. String keys are
					// the 8 stored bytes with trailing blanks removed, so they equal the values
					// that getCaseValueString returns.
					Object value = v.getType() == 0
							? (Object) ByteBuffer.wrap(values[i]).order(order).getDouble()
							: decode(values[i], 0, 8);
					v.getValueLabelMap().put(new SavValue(value), new String(texts[i], charset));
				}
			}
		}
	}

	private Map<String, String> longNames(byte[] record) {
		Map<String, String> names = new HashMap<String, String>();
		if (record == null)
			return names;
		for (String pair : new String(record, charset).split("\t")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				names.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return names;
	}

	private static Charset charset(byte[] encoding, int characterCode) {
		try {
			// A named encoding record wins over the character code. Codes 0, 1 and 3, unknown
			// names, and any code that maps to no windows-N charset all fall back to windows-1252.
			if (encoding != null)
				return Charset.forName(new String(encoding, StandardCharsets.US_ASCII).trim());
			switch (characterCode) {
			case 65001:
				return StandardCharsets.UTF_8;
			case 2:
			case 20127:
				return StandardCharsets.US_ASCII;
			case 28591:
				return StandardCharsets.ISO_8859_1;
			case 0:
			case 1:
			case 3:
				break;
			default:
				return Charset.forName("windows-" + characterCode);
			}
		} catch (IllegalArgumentException e) {
			// an encoding Java does not know: fall back on the usual one below
		}
		return Charset.forName("windows-1252");
	}

	private String decode(byte[] bytes, int offset, int length) {
		int end = offset + length;
		// Both blanks and zero bytes count as padding. An all-padding value decodes to the empty
		// string.
		while (end > offset && (bytes[end - 1] == ' ' || bytes[end - 1] == 0))
			end--;
		return new String(bytes, offset, end - offset, charset);
	}

	// ---------------------------------------------------------------- cases

	private void rewind() throws DIOException {
		try {
			if (in != null)
				in.close();
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			// Each rewind opens a new stream and skips the dictionary bytes, leaving the
			// dictionary file handle untouched.
			in.skipNBytes(dataStart);
		} catch (IOException e) {
			throw new DIOException(DIOException.READ_ERROR, "Cannot read " + path, e);
		}
		currentCase = new byte[caseSize * 8];
		currentValues = ByteBuffer.wrap(currentCase).order(order);
		currentRow = -1;
		// Setting the index to 8 forces the next compressed read to fetch a fresh command block.
		commandIndex = 8;
	}

	private void moveTo(int row) throws DIOException {
		if (row < 0 || (numberOfCases >= 0 && row >= numberOfCases))
			throw new DIOException(DIOException.NO_SUCH_VALUE, "No case " + row + " in " + path);
		if (in == null || row < currentRow)
			rewind();
		// From a fresh rewind, reaching row 3 reads four cases (rows 0 to 3). Asking for row 2
		// afterwards rewinds again, because streams only go forward.
		while (currentRow < row) {
			if (!readCase())
				throw new DIOException(DIOException.NO_SUCH_VALUE, "No case " + row + " in " + path);
			currentRow++;
		}
	}

	/**
	 * Reads the next case into currentCase.
	 *
	 * @return false at the end of the data
	 */
	private boolean readCase() throws DIOException {
		try {
			if (compression == 0) {
				// The first byte is read separately so that a clean end before a case returns
				// false. An end that falls inside a case makes readFully throw EOFException, which
				// is reported as truncated data.
				int first = in.read();
				if (first < 0)
					return false;
				currentCase[0] = (byte) first;
				in.readFully(currentCase, 1, currentCase.length - 1);
				return true;
			}
			int element = 0;
			while (element < caseSize) {
				if (commandIndex == 8) {
					int first = in.read();
					if (first < 0) {
						if (element == 0)
							return false;
						throw new EOFException();
					}
					commands[0] = (byte) first;
					in.readFully(commands, 1, 7);
					commandIndex = 0;
				}
				int command = commands[commandIndex++] & 0xff;
				switch (command) {
				case 0:
					// A zero command only pads a block. It fills no element, so element is not
					// advanced.
					continue;
				case 252:
					// The end-of-data command is a clean end only at the start of a case; in the
					// middle of a case it means the data is truncated.
					if (element == 0)
						return false;
					throw new EOFException();
				case 253:
					in.readFully(currentCase, element * 8, 8);
					break;
				case 254:
					java.util.Arrays.fill(currentCase, element * 8, element * 8 + 8, (byte) ' ');
					break;
				case 255:
					currentValues.putDouble(element * 8, SYSMIS);
					break;
				default:
					// Other command bytes store small integers offset by the bias. Example: with
					// bias 100, command 105 gives 5.0.
					currentValues.putDouble(element * 8, command - bias);
				}
				element++;
			}
			return true;
		} catch (EOFException e) {
			throw new DIOException(DIOException.READ_ERROR, "Truncated case data in " + path, e);
		} catch (IOException e) {
			throw new DIOException(DIOException.READ_ERROR, "Cannot read " + path, e);
		}
	}
}
