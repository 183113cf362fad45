/*
 * Holds shapefile integer constants and two static lookups that turn an encoding identifier into a
 * java.nio Charset. The short overload uses a switch to map a dBase language driver id to a
 * charset name, then resolves that name once; if resolution fails it returns US-ASCII instead of
 * throwing. The String overload compares exact names and numeric code-page strings against a fixed
 * list, strips an "OEM " prefix by recursion, and passes anything else to Charset.forName
 * unchanged, so an unsupported name reaches the caller as an exception. Neither method keeps any
 * state.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.nio.charset.Charset;

/**
 * Every member is static, so nothing here depends on an instance.
 */
@Copyright
public class SHPConstants {

	/*
	 * The shape types which we support.
	 */
	public static final int SHP_MAGIC_NUMBER = 9994;
	/**
	 * Evaluates to 2 * 25 = 50; the code here gives it no unit.
	 */
	public static final int HEADER_SIZE = 2 * 25;
	/**
	 * Shape type codes: each Z variant is its base type plus 10 and each M variant is its base
	 * type plus 20, e.g. POLYLINE 3, POLYLINE_Z 13, POLYLINE_M 23; NULL 0 and MULTIPATCH 31 have
	 * no variants.
	 */
	public static final int POINT = 1;
	public static final int POLYLINE = 3;
	public static final int POLYGON = 5;
	public static final int NULL = 0;
	public static final int MULTIPOINT = 8;
	public static final int POINT_Z = 11;
	public static final int POLYLINE_Z = 13;
	public static final int POLYGON_Z = 15;
	public static final int MULTIPOINT_Z = 18;
	public static final int POINT_M = 21;
	public static final int POLYLINE_M = 23;
	public static final int POLYGON_M = 25;
	public static final int MULTIPOINT_M = 28;
	public static final int MULTIPATCH = 31;

	/*
	 * Maps a dBase language driver id (LDID) to its code page.
	 */
	public static Charset getEncoding(short languageDriverId) {
		// Starting value: ids 0x68 and 0x69 break out without reassigning it, so they resolve to
		// US-ASCII.
		String name = "US-ASCII";
		// All case labels are between 0x00 and 0xcc, so any other id, including every negative
		// short, reaches default.
		switch (languageDriverId) {
		case 0x00:
			// Id 0 takes the JVM's default charset, so the result for this id depends on the
			// runtime platform.
			name = Charset.defaultCharset().name();
			break;
		case 0x01:
		case 0x09:
		case 0x0b:
		case 0x0d:
		case 0x0f:
		case 0x11:
		case 0x15:
		case 0x18:
		case 0x19:
		case 0x1b:
			name = "IBM437";
			break;
		case 0x02:
		case 0x0a:
		case 0x0e:
		case 0x10:
		case 0x12:
		case 0x14:
		case 0x16:
		case 0x1a:
		case 0x1d:
			name = "IBM850";
			break;
		case 0x03:
			name = "windows-1252";
			break;
		case 0x04:
			name = "x-MacRoman";
			break;
		// 0x08 and 0x17 share IBM865, and 0x66 further down yields it as well.
		case 0x08:
		case 0x17:
			name = "IBM865";
			break;
		case 0x13:
			// Names with an x- prefix are extended charsets that a runtime may not provide; if one
			// is absent, forName below throws and the method returns US-ASCII.
			name = "x-MS932_0213";
			break;
		case 0x1c:
			name = "IBM863";
			break;
		case 0x1f:
		case 0x22:
		case 0x23:
		case 0x40:
			name = "IBM852";
			break;
		case 0x24:
			name = "IBM860";
			break;
		// These two ids also yield IBM850, the same name as the earlier 0x02 group, through a
		// separate branch.
		case 0x25:
		case 0x37:
			name = "IBM850";
			break;
		case 0x26:
			name = "IBM866";
			break;
		case 0x4d:
			name = "GBK";
			break;
		case 0x4e:
			name = "IBM949";
			break;
		case 0x4f:
			name = "IBM950";
			break;
		case 0x50:
			name = "IBM874";
			break;
		case 0x57:
		case 0x58:
		case 0x59:
			name = "windows-1252";
			break;
		// 0x64 yields IBM852, which 0x1f, 0x22, 0x23, 0x40 and 0x87 also reach.
		case 0x64:
			name = "IBM852";
			break;
		case 0x65:
			name = "IBM866";
			break;
		case 0x66:
			name = "IBM865";
			break;
		case 0x67:
			name = "IBM861";
			break;
		case 0x68:
		case 0x69:
			break;
		case 0x6a:
			name = "x-IBM737";
			break;
		case 0x6b:
			name = "IBM857";
			break;
		case 0x6c:
			name = "IBM863";
			break;
		case 0x78:
			name = "x-MS950-HKSCS";
			break;
		case 0x79:
			name = "IBM949";
			break;
		case 0x7a:
			name = "GBK";
			break;
		case 0x7b:
			name = "x-MS932_0213";
			break;
		case 0x7c:
			name = "IBM874";
			break;
		case 0x7d:
			name = "windows-1255";
			break;
		case 0x7e:
			name = "windows-1256";
			break;
		case 0x86:
			// This branch passes IBM737 while 0x6a passes x-IBM737; each name is handed to forName
			// exactly as written.
			name = "IBM737";
			break;
		case 0x87:
			name = "IBM852";
			break;
		case 0x88:
			name = "IBM857";
			break;
		case 0x96:
			name = "x-MacCyrillic";
			break;
		case 0x97:
			name = "x-MacCentralEurope";
			break;
		case 0x98:
			name = "x-MacGreek";
			break;
		// 0xc8 to 0xcc map to Windows code pages but not in numeric order: 0xca yields
		// windows-1254 and 0xcb yields windows-1253.
		case 0xc8:
			name = "windows-1250";
			break;
		case 0xc9:
			name = "windows-1251";
			break;
		case 0xca:
			name = "windows-1254";
			break;
		case 0xcb:
			name = "windows-1253";
			break;
		case 0xcc:
			name = "windows-1257";
			break;
		default:
			// Integer.toHexString widens the short to int, so a negative id prints as eight hex
			// digits, e.g. -1 as ffffffff.
			Log.warning("Unknown language driver " + Integer.toHexString(languageDriverId));
			// This literal is not a standard charset name, so forName is expected to throw and the
			// catch returns US-ASCII, which logs a second warning for the same id.
			name = "Unknown";
			break;
		}
		// Dynamically load required character encoding
		Charset charset = null;
		// The lookup runs once, after the switch, so every branch, including the platform default,
		// goes through one failure path; the catch is on Exception, so it handles any failure from
		// forName.
		try {
			charset = Charset.forName(name);
		} catch (Exception e) {
			// May throw UnsupportedCharsetException, IllegalCharsetNameException
			// or IllegalArgumentException
			Log.warning(e);
			// Every Java runtime must support US-ASCII, so this fallback lookup does not itself
			// fail.
			Charset defaultCharset = Charset.forName("US-ASCII");
			charset = defaultCharset;
		}
		// Never null: the result is either the resolved charset or the US-ASCII fallback.
		return charset;
	}

	/**
	 * Each check is an exact, case-sensitive String.equals against the input, tried in order, and
	 * the first match returns. The target names passed to forName are compared case-insensitively
	 * by the charset lookup, so spellings such as ibm850 and IBM850 resolve to the same charset.
	 */
	public static Charset getEncoding(String name) {
		// Null is rejected here so that it raises IllegalArgumentException rather than a
		// NullPointerException from the first equals call.
		if (name == null)
			throw new IllegalArgumentException();
		// Unlike the short overload, none of these lookups is guarded, so a name the runtime
		// cannot supply propagates UnsupportedCharsetException to the caller.
		if (name.equals("UTF-8"))
			return Charset.forName("UTF-8");
		if (name.equals("037"))
			return Charset.forName("IBM037");
		if (name.equals("437"))
			return Charset.forName("IBM437");
		if (name.equals("500"))
			return Charset.forName("IBM500");
		if (name.equals("708"))
			return Charset.forName("asmo-708");
		if (name.equals("720"))
			return Charset.forName("x-IBM720");
		if (name.equals("737"))
			return Charset.forName("ibm737");
		if (name.equals("775"))
			return Charset.forName("ibm775");
		if (name.equals("850"))
			return Charset.forName("ibm850");
		if (name.equals("852"))
			return Charset.forName("ibm852");
		if (name.equals("855"))
			return Charset.forName("IBM855");
		if (name.equals("857"))
			return Charset.forName("ibm857");
		if (name.equals("858"))
			return Charset.forName("IBM00858");
		if (name.equals("860"))
			return Charset.forName("IBM860");
		if (name.equals("861"))
			return Charset.forName("ibm861");
		if (name.equals("862"))
			return Charset.forName("IBM862");
		if (name.equals("866"))
			return Charset.forName("cp866");
		if (name.equals("869"))
			return Charset.forName("ibm869");
		if (name.equals("870"))
			return Charset.forName("IBM870");
		if (name.equals("874"))
			return Charset.forName("ibm874");
		if (name.equals("875"))
			return Charset.forName("ibm875");
		if (name.equals("932"))
			return Charset.forName("shift_jis");
		if (name.equals("936"))
			return Charset.forName("gb2312");
		if (name.equals("949"))
			return Charset.forName("949");
		if (name.equals("950"))
			return Charset.forName("Big5");
		if (name.equals("1026"))
			return Charset.forName("IBM1026");
		if (name.equals("1047"))
			return Charset.forName("IBM1047");
		if (name.equals("1140"))
			return Charset.forName("IBM01140");
		if (name.equals("1141"))
			return Charset.forName("IBM01141");
		if (name.equals("1142"))
			return Charset.forName("IBM01142");
		if (name.equals("1143"))
			return Charset.forName("IBM01143");
		if (name.equals("1144"))
			return Charset.forName("IBM01144");
		if (name.equals("1145"))
			return Charset.forName("IBM01145");
		if (name.equals("1146"))
			return Charset.forName("IBM01146");
		if (name.equals("1147"))
			return Charset.forName("IBM01147");
		if (name.equals("1148"))
			return Charset.forName("IBM01148");
		if (name.equals("1149"))
			return Charset.forName("IBM01149");
		// 1200 and 1201 select UTF-16 with a fixed byte order (little- and big-endian); 12000 and
		// 12001 below do the same for UTF-32.
		if (name.equals("1200"))
			return Charset.forName("UTF-16LE");
		if (name.equals("1201"))
			return Charset.forName("UTF-16BE");
		if (name.equals("1250"))
			return Charset.forName("windows-1250");
		if (name.equals("1251"))
			return Charset.forName("windows-1251");
		if (name.equals("1252"))
			return Charset.forName("windows-1252");
		if (name.equals("1253"))
			return Charset.forName("windows-1253");
		if (name.equals("1254"))
			return Charset.forName("windows-1254");
		if (name.equals("1255"))
			return Charset.forName("windows-1255");
		if (name.equals("1256"))
			return Charset.forName("windows-1256");
		if (name.equals("1257"))
			return Charset.forName("windows-1257");
		if (name.equals("1258"))
			return Charset.forName("windows-1258");
		if (name.equals("1361"))
			return Charset.forName("x-Johab");
		// The five-digit 100xx codes map to the Mac charsets, e.g. 10007 yields x-MacCyrillic and
		// 10029 yields x-MacCentralEurope.
		if (name.equals("10000"))
			return Charset.forName("x-macRoman");
		if (name.equals("10004"))
			return Charset.forName("x-MacArabic");
		if (name.equals("10005"))
			return Charset.forName("x-MacHebrew");
		if (name.equals("10006"))
			return Charset.forName("x-MacGreek");
		if (name.equals("10007"))
			return Charset.forName("x-MacCyrillic");
		if (name.equals("10010"))
			return Charset.forName("x-MacRomania");
		if (name.equals("10017"))
			return Charset.forName("x-MacUkraine");
		if (name.equals("10021"))
			return Charset.forName("x-MacThai");
		if (name.equals("10029"))
			return Charset.forName("x-MacCentralEurope");
		if (name.equals("10079"))
			return Charset.forName("x-MacIceland");
		if (name.equals("10081"))
			return Charset.forName("x-MacTurkish");
		if (name.equals("10082"))
			return Charset.forName("x-MacCroatian");
		if (name.equals("12000"))
			return Charset.forName("UTF-32LE");
		if (name.equals("12001"))
			return Charset.forName("UTF-32BE");
		if (name.equals("20000"))
			return Charset.forName("x-ISO-2022-CN-CNS");
		if (name.equals("20127"))
			return Charset.forName("US-ASCII");
		if (name.equals("20261"))
			return Charset.forName("x-cp10261");
		if (name.equals("20269"))
			return Charset.forName("x-cp10269");
		if (name.equals("20273"))
			return Charset.forName("IBM273");
		if (name.equals("20277"))
			return Charset.forName("IBM277");
		if (name.equals("20278"))
			return Charset.forName("IBM278");
		if (name.equals("20280"))
			return Charset.forName("IBM280");
		if (name.equals("20284"))
			return Charset.forName("IBM284");
		if (name.equals("20285"))
			return Charset.forName("IBM285");
		if (name.equals("20290"))
			return Charset.forName("IBM290");
		if (name.equals("20297"))
			return Charset.forName("IBM297");
		if (name.equals("20420"))
			return Charset.forName("IBM420");
		if (name.equals("20424"))
			return Charset.forName("IBM424");
		if (name.equals("20838"))
			return Charset.forName("IBM-Thai");
		if (name.equals("20866"))
			return Charset.forName("KOI8-R");
		if (name.equals("20871"))
			return Charset.forName("IBM871");
		if (name.equals("20905"))
			return Charset.forName("IBM905");
		if (name.equals("20924"))
			return Charset.forName("IBM00924");
		if (name.equals("20932"))
			return Charset.forName("EUC_JP");
		if (name.equals("21025"))
			return Charset.forName("x-IBM1025");
		if (name.equals("21866"))
			return Charset.forName("KOI8-U");
		// 28591 to 28605, the 88591 to 885915 spellings and the ISO 88591 to ISO 885915 spellings
		// below all land on the same ISO-8859 charsets, e.g. 28592, 88592 and ISO 88592 each yield
		// ISO-8859-2.
		if (name.equals("28591"))
			return Charset.forName("ISO-8859-1");
		if (name.equals("28592"))
			return Charset.forName("ISO-8859-2");
		if (name.equals("28593"))
			return Charset.forName("ISO-8859-3");
		if (name.equals("28594"))
			return Charset.forName("ISO-8859-4");
		if (name.equals("28595"))
			return Charset.forName("ISO-8859-5");
		if (name.equals("28596"))
			return Charset.forName("ISO-8859-6");
		if (name.equals("28597"))
			return Charset.forName("ISO-8859-7");
		if (name.equals("28598"))
			return Charset.forName("ISO-8859-8");
		if (name.equals("28599"))
			return Charset.forName("ISO-8859-9");
		if (name.equals("28603"))
			return Charset.forName("ISO-8859-13");
		if (name.equals("28605"))
			return Charset.forName("ISO-8859-15");
		if (name.equals("50220"))
			return Charset.forName("x-windows-iso2022jp");
		if (name.equals("50221"))
			return Charset.forName("csISO2022JP");
		if (name.equals("50222"))
			return Charset.forName("ISO-2022-jp");
		if (name.equals("50225"))
			return Charset.forName("ISO-2022-KR");
		if (name.equals("50227"))
			return Charset.forName("x-cp50227");
		if (name.equals("51932"))
			return Charset.forName("EUC-JP");
		if (name.equals("51936"))
			return Charset.forName("EUC-CN");
		if (name.equals("51949"))
			return Charset.forName("EUC-KR");
		if (name.equals("54935"))
			return Charset.forName("GB18030");
		// 65001 reaches the same UTF-8 charset as the literal UTF-8 matched at the top.
		if (name.equals("65001"))
			return Charset.forName("UTF-8");
		if (name.equals("88591"))
			return Charset.forName("ISO-8859-1");
		if (name.equals("88592"))
			return Charset.forName("ISO-8859-2");
		if (name.equals("88593"))
			return Charset.forName("ISO-8859-3");
		if (name.equals("88594"))
			return Charset.forName("ISO-8859-4");
		if (name.equals("88595"))
			return Charset.forName("ISO-8859-5");
		if (name.equals("88596"))
			return Charset.forName("ISO-8859-6");
		if (name.equals("88597"))
			return Charset.forName("ISO-8859-7");
		if (name.equals("88598"))
			return Charset.forName("ISO-8859-8");
		if (name.equals("88599"))
			return Charset.forName("ISO-8859-9");
		if (name.equals("885913"))
			return Charset.forName("ISO-8859-13");
		if (name.equals("885915"))
			return Charset.forName("ISO-8859-15");
		if (name.equals("ISO 88591"))
			return Charset.forName("ISO-8859-1");
		if (name.equals("ISO 88592"))
			return Charset.forName("ISO-8859-2");
		if (name.equals("ISO 88593"))
			return Charset.forName("ISO-8859-3");
		if (name.equals("ISO 88594"))
			return Charset.forName("ISO-8859-4");
		if (name.equals("ISO 88595"))
			return Charset.forName("ISO-8859-5");
		if (name.equals("ISO 88596"))
			return Charset.forName("ISO-8859-6");
		if (name.equals("ISO 88597"))
			return Charset.forName("ISO-8859-7");
		if (name.equals("ISO 88598"))
			return Charset.forName("ISO-8859-8");
		if (name.equals("ISO 88599"))
			return Charset.forName("ISO-8859-9");
		if (name.equals("ISO 885913"))
			return Charset.forName("ISO-8859-13");
		if (name.equals("ISO 885915"))
			return Charset.forName("ISO-8859-15");
		if (name.equals("ISO EUC"))
			return Charset.forName("EUC-JP");
		if (name.equals("ANSI Big5"))
			return Charset.forName("Big5");
		if (name.equals("ANSI SJIS"))
			return Charset.forName("Shift_JIS");
		// A leading "OEM " is stripped and the rest is looked up again, e.g. "OEM 866" becomes
		// "866" and yields cp866. A name that matches nothing, such as windows-1252 spelled in
		// full, goes to Charset.forName as given and throws there if the runtime does not support
		// it.
		if (name.startsWith("OEM "))
			return getEncoding(name.substring(4));
		else
			return Charset.forName(name);
	}
}
