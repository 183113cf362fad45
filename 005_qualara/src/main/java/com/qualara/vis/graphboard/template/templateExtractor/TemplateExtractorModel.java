/*
 * Holds what the template extractor dialog has gathered and serves it through the InfoProvider
 * interface: the visualization specification, the name and description text components, the
 * template variables keyed by label, a style-sheet choice and a preview image. The name and
 * description are read from the text components on every call, so they always reflect what the
 * user has typed so far. The style sheet returned depends on the current StyleSheet choice, which
 * setStyleSheet can change at any time. The preview image is turned into text by writing it as PNG
 * through Asciification.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.Asciification;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.text.JTextComponent;

public class TemplateExtractorModel implements TemplateExtractorHelper.InfoProvider {

    public enum StyleSheet { NONE, EDITED, ALL }

    private VisualizationSpecification visSpec;
    private JTextComponent nameField;
    private JTextComponent descriptionField;
    /**
     * Keyed by variable label; getTemplateVariable returns null for a label not in the map, as
     * Map.get does.
     */
    private Map<String, TemplateVariable> varMap;
    private StyleSheet styleSheet;
    private String baseStyleSheet;
    private String workingStyleSheet;
    private BufferedImage image;

    public TemplateExtractorModel(
            VisualizationSpecification visSpec,
            JTextComponent nameField,
            JTextComponent descriptionField,
            Map<String, TemplateVariable> varMap,
            StyleSheet styleSheet,
            String baseStyleSheet,
            String workingStyleSheet,
            BufferedImage image) {
        this.visSpec = visSpec;
        this.nameField = nameField;
        this.descriptionField = descriptionField;
        this.varMap = varMap;
        this.styleSheet = styleSheet;
        this.baseStyleSheet = baseStyleSheet;
        this.workingStyleSheet = workingStyleSheet;
        setImage(image);
    }

    public void setStyleSheet(StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public TemplateVariable getTemplateVariable(String label) {
        return varMap.get(label);
    }

    /**
     * Chooses the text by the current choice: NONE gives null, EDITED gives only the working
     * sheet, ALL gives the base sheet followed directly by the working sheet, so base ".a{}" and
     * working ".b{}" yield ".a{}.b{}".
     */
    public String getStyleSheet() {
        String styles = null;
        switch (styleSheet) {
            case NONE:
                styles = null;
                break;
            case EDITED:
                styles = workingStyleSheet;
                break;
            case ALL:
                styles = baseStyleSheet + workingStyleSheet;
                break;
        }

        return styles;
    }

    /**
     * The PNG bytes go to an output stream that Asciification builds over the StringBuilder; if
     * writing throws IOException the builder is replaced, so the caller gets the empty string
     * rather than partial output.
     */
    public String getImageString() {
        StringBuilder image = new StringBuilder();
        try {
            ImageIO.write(this.image, "PNG", Asciification.getOutputStream(image));
        } catch (IOException ioe) {
            image = new StringBuilder("");
        }

        return image.toString();
    }


    /* Interface methods implementation */

    public String getName() {
        // The raw field text is normalized into a file-name form on each read.
        return getFormattedFileName(nameField.getText());
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    public VisualizationSpecification getVisualizationSpecification(){
        return visSpec;
    }

    /**
     * Drops every file-separator character and every Unicode space character, and upper-cases the
     * character that follows any dropped run; "my graph" becomes "myGraph", and with '/' as
     * separator "a/b c" becomes "aBC"; empty text gives "".
     */
    private String getFormattedFileName(String text) {
        // Only the first character of the file.separator property is treated as the separator.
        char sep = System.getProperty("file.separator").charAt(0);
        StringBuilder sb = new StringBuilder();
        boolean doUpper = false;
        for (int i = 0, indexLast = text.length(); i < indexLast; i++) {
            char c = text.charAt(i);
            if (c != sep && !Character.isSpaceChar(c)) {
                sb.append(doUpper ? Character.toUpperCase(c) : c);
                doUpper = false;
            } else {
                doUpper = true;
            }
        }
        return sb.toString();
    }
}
