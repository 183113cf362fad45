// Replacement for com.pdflib.pdflib, the PDFlib Java binding (not served by Maven Central).
// Only the members the project calls, handing on to Apache PDFBox (org.apache.pdfbox:pdfbox).
// Coordinates are PDF's own (origin at the bottom left). The "license" parameter is kept and
// checks nothing.
package com.pdflib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.common.function.PDFunctionType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.util.Matrix;

public class pdflib {

    private final Map parameters = new HashMap();
    private final Map virtualFiles = new HashMap();
    /** Handles are indexes into these lists (bookmarks count from 1, 0 being the top). */
    private final List images = new ArrayList();
    private final List fonts = new ArrayList();
    private final List shadings = new ArrayList();
    private final List gstates = new ArrayList();
    private final List bookmarks = new ArrayList();
    private final List openBookmarks = new ArrayList();

    private PDDocument doc;
    private String fileName;
    private byte[] buffer;
    private PDPage page;
    private PDPageContentStream content;
    private String errmsg = "";

    private PDFont font;
    private float fontSize;
    private float lineX;
    private float textX;
    private float textY;
    private PDColorSpace fillSpace = PDDeviceGray.INSTANCE;
    private float[] fillColor = {0};
    private float[] borderColor = {0, 0, 0};

    public void set_parameter(String key, String value) throws PDFlibException {
        // Each pair is only stored and the map is never read again, so no parameter changes what
        // this stub does, whereas PDFlib acts on the parameters it is given.
        parameters.put(key, value);
    }

    /** Starts a document; an empty name keeps it in memory for get_buffer(). */
    public int open_file(String filename) throws PDFlibException {
        // Nothing is opened or checked here and the result is always 1. The path is first used
        // when close saves, so a path that cannot be written fails in close, whereas PDFlib
        // already reports it from this call.
        doc = new PDDocument();
        fileName = filename;
        return 1;
    }

    public void set_info(String key, String value) throws PDFlibException {
        PDDocumentInformation info = document().getDocumentInformation();
        if ("Creator".equals(key)) {
            info.setCreator(value);
        } else if ("Author".equals(key)) {
            info.setAuthor(value);
        } else if ("Title".equals(key)) {
            info.setTitle(value);
        } else {
            info.setCustomMetadataValue(key, value);
        }
    }

    public void begin_page(float width, float height) throws PDFlibException {
        try {
            page = new PDPage(new PDRectangle(width, height));
            document().addPage(page);
            content = new PDPageContentStream(doc, page);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void end_page() throws PDFlibException {
        try {
            content().close();
            content = null;
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** Ends the document: writes it to the file of open_file, or keeps it for get_buffer(). */
    public void close() throws PDFlibException {
        try {
            for (int i = 0; i < openBookmarks.size(); i++) {
                ((PDOutlineItem) openBookmarks.get(i)).openNode();
            }
            if (fileName.length() == 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                document().save(out);
                buffer = out.toByteArray();
            } else {
                document().save(new File(fileName));
            }
            doc.close();
            doc = null;
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public byte[] get_buffer() throws PDFlibException {
        if (buffer == null) {
            throw fail("No PDF held in memory");
        }
        return buffer;
    }

    public String get_errmsg() {
        return errmsg;
    }

    public void save() throws PDFlibException {
        try {
            content().saveGraphicsState();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void restore() throws PDFlibException {
        try {
            content().restoreGraphicsState();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void translate(float x, float y) throws PDFlibException {
        transform(Matrix.getTranslateInstance(x, y));
    }

    /** Turns the coordinates counter-clockwise by the given degrees. */
    public void rotate(float degrees) throws PDFlibException {
        transform(Matrix.getRotateInstance(Math.toRadians(degrees), 0, 0));
    }

    /** Multiplies the matrix (a b c d e f, as in PDF's cm operator) onto the coordinates. */
    public void concat(float a, float b, float c, float d, float e, float f) throws PDFlibException {
        transform(new Matrix(a, b, c, d, e, f));
    }

    private void transform(Matrix matrix) throws PDFlibException {
        try {
            content().transform(matrix);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void moveto(float x, float y) throws PDFlibException {
        try {
            content().moveTo(x, y);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void lineto(float x, float y) throws PDFlibException {
        try {
            content().lineTo(x, y);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void curveto(float x1, float y1, float x2, float y2, float x3, float y3) throws PDFlibException {
        try {
            content().curveTo(x1, y1, x2, y2, x3, y3);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void closepath() throws PDFlibException {
        try {
            content().closePath();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void stroke() throws PDFlibException {
        try {
            content().stroke();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void fill() throws PDFlibException {
        try {
            content().fill();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void clip() throws PDFlibException {
        try {
            content().clip();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void setlinewidth(float width) throws PDFlibException {
        try {
            content().setLineWidth(width);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void setlinejoin(int join) throws PDFlibException {
        try {
            content().setLineJoinStyle(join);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void setlinecap(int cap) throws PDFlibException {
        try {
            content().setLineCapStyle(cap);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public void setmiterlimit(float limit) throws PDFlibException {
        try {
            content().setMiterLimit(limit);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** Dash and gap lengths; both 0 give a solid line. */
    public void setdash(float black, float white) throws PDFlibException {
        setDash(black == 0 && white == 0 ? new float[0] : new float[] {black, white});
    }

    /** Takes an option list such as "dasharray {4 2 1 2}". */
    public void setdashpattern(String optlist) throws PDFlibException {
        setDash(numbers(option(optlist, "dasharray")));
    }

    private void setDash(float[] dashes) throws PDFlibException {
        try {
            content().setLineDashPattern(dashes, 0);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /**
     * Sets the colour for filling, stroking or both ("fill", "stroke", "fillstroke"), in the
     * space "gray", "rgb" or "cmyk"; the components past the space's count are not read.
     */
    public void setcolor(String fstype, String colorspace, float c1, float c2, float c3, float c4) throws PDFlibException {
        PDColorSpace space;
        float[] color;
        if ("gray".equals(colorspace)) {
            space = PDDeviceGray.INSTANCE;
            color = new float[] {c1};
        } else if ("cmyk".equals(colorspace)) {
            space = PDDeviceCMYK.INSTANCE;
            color = new float[] {c1, c2, c3, c4};
        } else if ("rgb".equals(colorspace)) {
            space = PDDeviceRGB.INSTANCE;
            color = new float[] {c1, c2, c3};
        } else {
            throw fail("Unknown color space " + colorspace);
        }
        try {
            PDColor pdColor = new PDColor(color, space);
            if (fstype.startsWith("fill") || "both".equals(fstype)) {
                content().setNonStrokingColor(pdColor);
                fillSpace = space;
                fillColor = color;
            }
            if (fstype.endsWith("stroke") || "both".equals(fstype)) {
                content().setStrokingColor(pdColor);
            }
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** Takes options "opacityfill" and "opacitystroke"; returns a handle for set_gstate. */
    public int create_gstate(String optlist) throws PDFlibException {
        PDExtendedGraphicsState state = new PDExtendedGraphicsState();
        String fill = option(optlist, "opacityfill");
        String stroke = option(optlist, "opacitystroke");
        if (fill != null) {
            state.setNonStrokingAlphaConstant(Float.valueOf(fill));
        }
        if (stroke != null) {
            state.setStrokingAlphaConstant(Float.valueOf(stroke));
        }
        gstates.add(state);
        return gstates.size() - 1;
    }

    public void set_gstate(int gstate) throws PDFlibException {
        try {
            content().setGraphicsStateParameters((PDExtendedGraphicsState) handle(gstates, gstate));
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /**
     * Makes an "axial" or "radial" shading from the current fill colour to the given one, between
     * (x0, y0) and (x1, y1). Options: "N" (exponent), "extend0", "extend1", and for radial "r0", "r1".
     */
    public int shading(String type, float x0, float y0, float x1, float y1, float c1, float c2, float c3, float c4,
            String optlist) throws PDFlibException {
        COSArray coords = new COSArray();
        COSDictionary dict = new COSDictionary();
        if ("axial".equals(type)) {
            dict.setInt(COSName.SHADING_TYPE, PDShading.SHADING_TYPE2);
            coords.setFloatArray(new float[] {x0, y0, x1, y1});
        } else if ("radial".equals(type)) {
            dict.setInt(COSName.SHADING_TYPE, PDShading.SHADING_TYPE3);
            coords.setFloatArray(new float[] {x0, y0, number(optlist, "r0", 0), x1, y1, number(optlist, "r1", 0)});
        } else {
            throw fail("Unknown shading type " + type);
        }
        float[] end = new float[fillColor.length];
        float[] given = {c1, c2, c3, c4};
        System.arraycopy(given, 0, end, 0, end.length);

        COSDictionary function = new COSDictionary();
        function.setInt(COSName.FUNCTION_TYPE, 2);
        function.setItem(COSName.DOMAIN, floats(new float[] {0, 1}));
        function.setItem(COSName.C0, floats(fillColor));
        function.setItem(COSName.C1, floats(end));
        function.setItem(COSName.N, new COSFloat(number(optlist, "N", 1)));

        COSArray extend = new COSArray();
        extend.add(COSBoolean.getBoolean("true".equals(option(optlist, "extend0"))));
        extend.add(COSBoolean.getBoolean("true".equals(option(optlist, "extend1"))));

        dict.setItem(COSName.COORDS, coords);
        dict.setItem(COSName.EXTEND, extend);
        PDShading shading;
        try {
            shading = PDShading.create(dict);
        } catch (IOException e) {
            throw fail(e);
        }
        shading.setColorSpace(fillSpace);
        shading.setFunction(new PDFunctionType2(function));
        shadings.add(shading);
        return shadings.size() - 1;
    }

    /** Paints a shading over the current clip. */
    public void shfill(int shading) throws PDFlibException {
        try {
            content().shadingFill((PDShading) handle(shadings, shading));
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** Stores data under a file name that load_image and attach_file then read before the disk. */
    public void create_pvf(String filename, byte[] data, String optlist) throws PDFlibException {
        // The option list is ignored here, whereas PDFlib reads options for the virtual file. The
        // array is kept as given, not copied, so later changes to it show in what is read, and a
        // second call with the same name replaces the first.
        virtualFiles.put(filename, data);
    }

    /** Loads an image of any format PDFBox reads; returns -1 (see get_errmsg) when it cannot. */
    public int load_image(String imagetype, String filename, String optlist) throws PDFlibException {
        try {
            // imagetype and optlist are not read; PDFBox picks the format from the data, whereas
            // PDFlib uses imagetype to choose the reader and applies the options.
            byte[] data = readFile(filename);
            if (data == null) {
                errmsg = "Cannot find image file " + filename;
                return -1;
            }
            images.add(PDImageXObject.createFromByteArray(document(), data, filename));
            return images.size() - 1;
        } catch (IOException | IllegalArgumentException e) {
            errmsg = "Cannot load image " + filename + ": " + e.getMessage();
            return -1;
        }
    }

    /**
     * Places an image with its lower left corner at (x, y); the option "boxsize {w h}" sets the
     * size it is fitted to, else it takes one unit per pixel.
     */
    public void fit_image(int image, float x, float y, String optlist) throws PDFlibException {
        PDImageXObject xobject = (PDImageXObject) handle(images, image);
        float[] box = numbers(option(optlist, "boxsize"));
        if (box.length < 2) {
            box = new float[] {xobject.getWidth(), xobject.getHeight()};
        }
        try {
            content().drawImage(xobject, x, y, box[0], box[1]);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /** Gives a handle for one of the standard PDF fonts (or a name PDFBox maps to one), else -1. */
    public int load_font(String fontname, String encoding, String optlist) throws PDFlibException {
        // encoding and optlist are not read, and only names that PDFBox maps to its standard fonts
        // resolve. A font that PDFlib would load from a font file or from the system gives -1
        // here.
        Standard14Fonts.FontName name = Standard14Fonts.getMappedFontName(fontname);
        if (name == null) {
            errmsg = "Font " + fontname + " not found";
            return -1;
        }
        fonts.add(new PDType1Font(name));
        return fonts.size() - 1;
    }

    public void setfont(int font, float fontsize) throws PDFlibException {
        this.font = (PDFont) handle(fonts, font);
        this.fontSize = fontsize;
    }

    public void set_text_pos(float x, float y) throws PDFlibException {
        lineX = x;
        textX = x;
        textY = y;
    }

    /** Writes text at the text position, which then moves to the text's end. */
    public void show(String text) throws PDFlibException {
        if (font == null) {
            throw fail("No font set");
        }
        PDPageContentStream stream = content();
        try {
            stream.beginText();
            try {
                stream.setFont(font, fontSize);
                stream.newLineAtOffset(textX, textY);
                stream.showText(text);
            } finally {
                stream.endText();
            }
            textX += font.getStringWidth(text) / 1000 * fontSize;
        } catch (IOException | IllegalArgumentException e) {
            throw fail(e);
        }
    }

    /** Writes text at the start of the next line (one font size below). */
    public void continue_text(String text) throws PDFlibException {
        textX = lineX;
        // The step down is always the font size, whereas PDFlib steps by its leading value, which
        // only starts out equal to the font size.
        textY -= fontSize;
        show(text);
    }

    /** The colour of the borders of bookmarks' and attachments' annotations. */
    public void set_border_color(float red, float green, float blue) throws PDFlibException {
        borderColor = new float[] {red, green, blue};
    }

    /**
     * Adds a bookmark to the current page under parent (0 for the top level); open shows its
     * children. Returns its handle.
     */
    public int add_bookmark(String text, int parent, int open) throws PDFlibException {
        if (page == null) {
            throw fail("No page for bookmark " + text);
        }
        PDDocumentOutline outline = document().getDocumentCatalog().getDocumentOutline();
        if (outline == null) {
            outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
        }
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(text);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(page);
        item.setDestination(destination);
        if (parent == 0) {
            outline.addLast(item);
        } else {
            ((PDOutlineItem) handle(bookmarks, parent - 1)).addLast(item);
        }
        if (open != 0) {
            openBookmarks.add(item);
        }
        bookmarks.add(item);
        return bookmarks.size();
    }

    /** Embeds a file (virtual or on disk) in a file attachment annotation on the current page. */
    public void attach_file(float llx, float lly, float urx, float ury, String filename, String description,
            String author, String mimetype, String icon) throws PDFlibException {
        try {
            byte[] data = readFile(filename);
            if (data == null) {
                throw fail("Cannot find file " + filename);
            }
            PDEmbeddedFile embedded = new PDEmbeddedFile(document(), new ByteArrayInputStream(data));
            embedded.setSubtype(mimetype);
            embedded.setSize(data.length);
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile(new File(filename).getName());
            spec.setEmbeddedFile(embedded);

            PDAnnotationFileAttachment annotation = new PDAnnotationFileAttachment();
            annotation.setRectangle(new PDRectangle(llx, lly, urx - llx, ury - lly));
            annotation.setFile(spec);
            annotation.setContents(description);
            annotation.setTitlePopup(author);
            // Only "paperclip", in any case, selects the paperclip; every other name, including
            // other icon names PDFlib accepts, gives the push pin.
            annotation.setAttachmentName("paperclip".equalsIgnoreCase(icon)
                    ? PDAnnotationFileAttachment.ATTACHMENT_NAME_PAPERCLIP : PDAnnotationFileAttachment.ATTACHMENT_NAME_PUSH_PIN);
            annotation.setColor(new PDColor(borderColor, PDDeviceRGB.INSTANCE));
            annotation.constructAppearances(doc);
            List annotations = page.getAnnotations();
            annotations.add(annotation);
            page.setAnnotations(annotations);
        } catch (IOException e) {
            throw fail(e);
        }
    }

    private byte[] readFile(String filename) throws IOException {
        byte[] data = (byte[]) virtualFiles.get(filename);
        if (data == null && new File(filename).isFile()) {
            data = Files.readAllBytes(new File(filename).toPath());
        }
        return data;
    }

    private PDDocument document() throws PDFlibException {
        if (doc == null) {
            throw fail("No document open");
        }
        return doc;
    }

    private PDPageContentStream content() throws PDFlibException {
        if (content == null) {
            throw fail("No page open");
        }
        return content;
    }

    private Object handle(List list, int handle) throws PDFlibException {
        if (handle < 0 || handle >= list.size()) {
            throw fail("Bad handle " + handle);
        }
        return list.get(handle);
    }

    private PDFlibException fail(String message) {
        errmsg = message;
        return new PDFlibException(message);
    }

    private PDFlibException fail(Exception e) {
        errmsg = String.valueOf(e.getMessage());
        return new PDFlibException(errmsg, e);
    }

    /** The value of key in an option list such as "a 1 b {2 3}": the word or the braced text. */
    private static String option(String optlist, String key) {
        String[] tokens = optlist.replace("{", " { ").replace("}", " } ").trim().split("\\s+");
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].equals(key)) {
                if (!tokens[i + 1].equals("{")) {
                    return tokens[i + 1];
                }
                StringBuilder value = new StringBuilder();
                for (int j = i + 2; j < tokens.length && !tokens[j].equals("}"); j++) {
                    value.append(tokens[j]).append(' ');
                }
                return value.toString().trim();
            }
        }
        return null;
    }

    private static float number(String optlist, String key, float otherwise) {
        String value = option(optlist, key);
        return value == null ? otherwise : Float.parseFloat(value);
    }

    private static float[] numbers(String list) {
        if (list == null || list.length() == 0) {
            return new float[0];
        }
        String[] words = list.split("\\s+");
        float[] values = new float[words.length];
        for (int i = 0; i < words.length; i++) {
            values[i] = Float.parseFloat(words[i]);
        }
        return values;
    }

    private static COSArray floats(float[] values) {
        COSArray array = new COSArray();
        array.setFloatArray(values);
        return array;
    }
}
