/*
 * Measures and draws the content shown at a location of a node: plain labels, attributed labels,
 * name/value tables, small glyph boxes, images, or nothing. Each content kind is a nested subclass
 * held as one shared static instance, and all per-node state lives in the node's per-location
 * Hashtable under the private string keys declared here. For a given location and mode,
 * recalculate must run before getWidth, getHeight or draw, because it computes sizes, line slices
 * and row positions and stores them for the other methods to read back. Full and normal modes are
 * cached under separate keys; only normal mode truncates label text. contains searches a
 * location's label text for a string, and getContentKey maps a type to its attribute key.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.ImageGraphicAttribute;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.util.DoubleDimension;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Node;
import oracle.viz.util.svg.SVGGraphics;

/**
 * Base type for every content kind. Subclasses keep no per-node fields, so one instance serves
 * every node; anything that differs per node and location is read through NodeDesc attributes or
 * the locStores table.
 */
public abstract class ContentType extends Attribute {
    protected ContentType() {}
    /**
     * Paints the content with its top-left corner at x, y. Implementations read the sizes and
     * slices cached by recalculate for the same location and drawFull mode, so that call must come
     * first.
     */
    abstract protected void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull);
    /**
     * Returns the width cached by the last recalculate for this location and mode; the label,
     * glyph and image types read it straight from locStores without measuring again.
     */
    abstract protected double getWidth(NodeDesc nodeD, int location, boolean drawFull);
    abstract protected double getHeight(NodeDesc nodeD, int location, boolean drawFull);
    /**
     * Computes and caches everything draw, getWidth and getHeight need for this location at this
     * zoom, creating the location's Hashtable in locStores when it is absent.
     */
    abstract protected void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull);
    /**
     * Reports whether the content at location holds obj as a substring. Only label kinds can
     * answer true; a non-String obj gives false.
     */
    abstract public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj);

    /**
     * Tells whether changing the given attribute alters what this content shows. Each concrete
     * label, glyph and image type answers true only for its own content key; EmptyType keeps this
     * false.
     */
    protected boolean changesActiveContent(ContentAttribute attribute) {
        return false;
    }

    /**
     * Shared singleton instances; because the subclasses hold no instance state, a node refers to
     * one of these rather than creating its own.
     */
    public static ContentType LABEL = new LabelType();
    public static ContentType ATTRIBUTEDLABEL = new AttributedLabelType();
    public static ContentType NAMEVALUEMAP = new NameValueMapLabelType();
    public static ContentType GLYPH = new GlyphType();
    public static ContentType IMAGE = new ImageType();
    public static ContentType EMPTY = new EmptyType();

    /**
     * Keys into a location's Hashtable. FULL_ entries hold the measurements for the untruncated
     * label and NORMAL_ entries those for the truncated one, so both modes can stay cached at
     * once. The KEYLABEL widths are used only by the name/value type and hold the width of its key
     * column.
     */
    private static String FULL_LABEL_WIDTH = "FullLabelWidth";
    private static String FULL_KEYLABEL_WIDTH = "FullKeyLabelWidth";
    private static String FULL_LABEL_HEIGHT = "FullLabelHeight";
    private static String NORMAL_LABEL_WIDTH = "NormalLabelWidth";
    private static String NORMAL_KEYLABEL_WIDTH = "NormalKeyLabelWidth";
    private static String NORMAL_LABEL_HEIGHT = "NormalLabelHeight";
    /**
     * The string that was actually measured, after any truncation; draw must use it because the
     * cached slice indexes point into it and not into the raw attribute.
     */
    private static String FULL_LAST_LABEL = "FullLastLabel";
    private static String NORMAL_LAST_LABEL = "NormalLastLabel";
    /**
     * GLYPH_MEASUREMENTS holds an int[6] of width, height, half width, half height, third width
     * and third height. WIDTH and HEIGHT hold Integer sizes shared by the glyph and image types,
     * and IMAGE_SOURCE_MAP holds a cached RenderingHints.
     */
    private static String GLYPH_MEASUREMENTS = "GlyphMeasurements";
    private static String IMAGE_SOURCE_MAP = "ImageSourceMap";
    private static String WIDTH = "Width";
    private static String HEIGHT = "Height";
    /**
     * Parallel arrays from the line-slicing pass: the text of each line and its begin and end
     * index in the measured label. Entry i of all three arrays describes the same line.
     */
    private static String SLICED_STRS_NORMAL_ARR = "SlicedStrsNormalArr";
    private static String SLICED_STRS_FULL_ARR = "SlicedStrsFullArr";
    private static String SLICED_STRS_NORMAL_BEGIN_IDX_ARR = "SlicedStrsNormalBeginIdxArr";
    private static String SLICED_STRS_FULL_BEGIN_IDX_ARR = "SlicedStrsFullBeginIdxArr";
    private static String SLICED_STRS_NORMAL_END_IDX_ARR = "SlicedStrsNormalEndIdxArr";
    private static String SLICED_STRS_FULL_END_IDX_ARR = "SlicedStrsFullEndIdxArr";
    /**
     * Per-row baseline offsets and the attributed strings measured for each row of a name/value
     * table, in the map's iteration order.
     */
    private static String DRAW_Y_ARR = "DrawYArr";
    private static String DRAW_Y_LBLS_ARR = "DrawYLblsArr";

    /**
     * Maps a content type to the attribute key that holds its content by testing its class in
     * turn. EMPTY and any type not listed return null, so callers must allow for a missing key.
     */
    public static ContentAttribute getContentKey(ContentType cType) {
        if (cType instanceof LabelType) {
            return LabelAttribute.LABEL;
        }
        if (cType instanceof AttributedLabelType) {
            return LabelAttribute.ATTRIBUTEDLABEL;
        }
        if (cType instanceof NameValueMapLabelType) {
            return LabelAttribute.NAMEVALUEMAP;
        }
        if (cType instanceof GlyphType) {
            return GlyphAttribute.GLYPH;
        }
        if (cType instanceof ImageType) {
            return ImageAttribute.IMAGE;
        }
        return null;
    }

    /**
     * Returns the font's attributes that have a value. Font.getAttributes also lists unset
     * attributes with null values, which a Hashtable cannot hold.
     */
    static Map getSetFontAttributes(Font f) {
        // Callers copy the result into a table of their own and then add or overwrite
        // TextAttribute entries such as SIZE and BACKGROUND, so the font forms the base layer
        // beneath label-specific attributes.
        Hashtable set = new Hashtable();
        Iterator iter = f.getAttributes().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (entry.getValue() != null) {
                set.put(entry.getKey(), entry.getValue());
            }
        }
        return set;
    }

    /**
     * Draws a plain String label, optionally truncated and broken into lines. recalculate calls
     * getLabelBounds, which caches the text, the line slices and the measured size; draw then lays
     * out each cached slice again with highlight and background attributes added.
     */
    protected static class LabelType extends ContentType {
        final private static boolean debug = false;
        private void log(String s) { System.out.println("LabelDesc="+this+": "+s); }
        public String toString() {return "ContentType.LABEL"; }
        /**
         * Empty typed arrays passed to Vector.toArray so that it returns String[] and Integer[]
         * rather than Object[], which the casts when the arrays are stored and read back depend
         * on.
         */
        static Integer[] Itype = new Integer[0];
        static String[] Stype = new String[0];
        /**
         * Only a change to the LABEL attribute alters the drawn text; every other label attribute
         * is styling.
         */
        public boolean changesActiveContent(ContentAttribute attribute) {
            return (attribute == LabelAttribute.LABEL);
        }
        /**
         * The antialiasing hint is set on the shared Graphics2D and not restored, so it stays in
         * force for whatever draws next on that buffer.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            if (((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue()) {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            // Assumes recalculate has already run for this location; otherwise there is no
            // Hashtable here and the cached lookups below fail.
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            float fWidth = 0;
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;
            Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);
            // The zoomed size decides whether the label is drawn at all. A zoom of zero or less is
            // clamped to size 1 so the comparison with MINFONTSIZE still works.
            float maxFontSize = orig_f.getSize2D();
            float newsize = (maxFontSize * ((float)zoomFactor));
            if (newsize <= 0) {
                newsize = 1;
            }
            // Labels too small to read are skipped: a 10 point font at zoom 0.5 gives 5, and with
            // MINFONTSIZE 6 nothing is drawn. The comparison is inclusive, so a size equal to the
            // minimum is skipped as well.
            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
            if (newsize <= minFontSize) {
                return;
            }
            // Attribute table applied to the whole label: the font's set attributes, then a zoomed
            // SIZE and a BACKGROUND added below.
            Hashtable map = new Hashtable();
            Map orig_f_attribs = getSetFontAttributes(orig_f);
            map.putAll(orig_f_attribs);
            String final_fontFamily = orig_f.getFamily();
            float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
            int final_fontStyle = orig_f.getStyle();
            // Integer-sized copy of the font at the zoomed size, rounded, so 11 points at zoom 1.5
            // gives 16.5 and then 17. It goes to the renderer together with the layout; the layout
            // itself takes its size from the map.
            Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

            // The font's own SIZE attribute is scaled by the same zoom so that the TextLayout
            // built from the map matches the font passed to the renderer.
            Float tempFloat = (Float)map.get(TextAttribute.SIZE);
            if (tempFloat != null) {
                map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
            }

            // Highlighting is read at node level, not per location. Labels outside the node get
            // the highlight colour behind their text, while labels inside get a fully transparent
            // background so the node's own fill shows through.
            boolean highlight = ((Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
            if (highlight == true) {
                if ( InternalDescUtil.isOutside(location) ) {
                    map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                } else {
                    map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                }
            } else {
                // Without highlighting, BACKGROUNDCOLOR chooses the background: the
                // BACKGROUNDCOLOR_NODECOLOR marker (matched by identity) uses the node colour
                // outside and transparency inside, a Color is used as given, and any other value
                // adds no BACKGROUND entry at all.
                Object bgColor = null;
                bgColor = nodeD._getAttribute(location, LabelAttribute.BACKGROUNDCOLOR);
                if (bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                    if ( InternalDescUtil.isOutside(location) ) {
                        map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR));
                    } else {
                        map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                    }
                } else if (bgColor instanceof Color) {
                    map.put(TextAttribute.BACKGROUND, bgColor);
                }
            }

            // Sets the text colour on the buffer; per-character colours from attributes would
            // still take precedence in the layout.
            buffer.setColor((Color)nodeD._getAttribute(location, LabelAttribute.COLOR));

            FontRenderContext frc = null;
            frc = buffer.getFontRenderContext();
            String lastLabel = null;
            // Reads the text, width and slices that getLabelBounds cached for the same mode.
            // fWidth is the widest line and is used below to right-align right-to-left lines.
            if (drawFull) {
                lastLabel = (String)locStore.get(ContentType.FULL_LAST_LABEL);
                fWidth = (float)((Double)locStore.get(ContentType.FULL_LABEL_WIDTH)).doubleValue();
                slicedStrsArr = (String[])locStore.get(ContentType.SLICED_STRS_FULL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_FULL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_FULL_END_IDX_ARR);
            } else {
                lastLabel = (String)locStore.get(ContentType.NORMAL_LAST_LABEL);
                fWidth = (float)((Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH)).doubleValue();
                slicedStrsArr = (String[])locStore.get(ContentType.SLICED_STRS_NORMAL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_NORMAL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_NORMAL_END_IDX_ARR);
            }
            // An empty measured label was cached with no slices worth drawing, so it returns
            // before any layout is built.
            if (lastLabel.length() <= 0) {
                return;
            }
            // A TextLayout cannot be built from zero characters, so empty lines (slices whose
            // begin equals end) are laid out from a one-character newline string with the same
            // attributes, which gives them the normal line height.
            AttributedString finalAttribStr = new AttributedString(lastLabel, map);
            AttributedString newlineAttribStr = new AttributedString("\n", map);

            // y is the top of the text block; drawY becomes each line's baseline as the loop adds
            // ascents.
            float drawX = x;
            float drawY = y;

            float lastDescent = 0;
            int idx = 0;
            int charIdx = lastLabel.length();
            int lastIdx = 0;
            TextLayout layout = null;
            String str = null;
            int beginIdx = 0;
            int endIdx = 0;

            AttributedCharacterIterator attribCharIter = null;
            float dx = 0;
            // Lays out each cached slice as its own line. Baselines advance by this line's ascent
            // plus the previous line's descent and leading; the first line has no previous
            // descent, so its baseline is y plus its ascent. With ascent 12, descent 3 and leading
            // 1, the baselines are y+12, then y+28.
            for (int i = 0; i < slicedStrsArr.length; i++) {
                if (slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                    attribCharIter = newlineAttribStr.getIterator(null);
                } else {
                    attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(), slicedStrsEndIdxArr[i].intValue());
                }

                layout = new TextLayout(attribCharIter, frc);
                drawY += layout.getAscent() + lastDescent;
                lastDescent = layout.getDescent() + layout.getLeading();
                dx = 0;
                // Right-to-left lines are pushed to the right edge of the widest line: with fWidth
                // 80 and an advance of 50, dx is 30.
                if (!layout.isLeftToRight()) {
                    dx = fWidth - layout.getAdvance();
                }
                // The renderer receives both the layout and the plain substring for this slice,
                // taken from the cached label so the indexes match.
                InternalDescUtil.getTopologyDescInstance().getRenderer().renderText(buffer, layout, f, lastLabel.substring(slicedStrsBeginIdxArr[i].intValue(), slicedStrsEndIdxArr[i].intValue()), drawX + dx, drawY);
                lastIdx = charIdx;
                idx++;
            }
        }

        /**
         * Measures the label and caches its width and height under the full or normal keys;
         * getLabelBounds also caches the text and line slices that draw relies on, so both modes
         * need their own recalculate.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            DoubleDimension labelBounds = getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull);
            double width = labelBounds.getWidth();
            double height = labelBounds.getHeight();
            if ( drawFull ) {
                locStore.put(ContentType.FULL_LABEL_WIDTH, new Double(width));
                locStore.put(ContentType.FULL_LABEL_HEIGHT, new Double(height));
            } else {
                locStore.put(ContentType.NORMAL_LABEL_WIDTH, new Double(width));
                locStore.put(ContentType.NORMAL_LABEL_HEIGHT, new Double(height));
            }
        }

        /**
         * Shortens the label to TRUNCLENGTH characters when TRUNCATE is on. Labels over three
         * characters get "..." markers; at three or fewer no dots are added. TRUNCPOSITION is
         * compared by reference with the LabelAttribute constants, and a value matching none
         * returns the label unchanged.
         */
        private String getDrawnLabel(NodeDesc nodeD, int location, String nodeLabel) {
            String dotString;
            int dotLen;
            int halfLen;
            int runstart;
            int runend;
            int startindex;
            int runlength;

            boolean truncate = ((Boolean)nodeD._getAttribute(location, LabelAttribute.TRUNCATE)).booleanValue();
            String ret = nodeLabel;
            int truncLength = ((Integer)nodeD._getAttribute(location, LabelAttribute.TRUNCLENGTH)).intValue();
            Integer truncPos = ((Integer)nodeD._getAttribute(location, LabelAttribute.TRUNCPOSITION));
            // Truncation applies only when it is enabled, the label exists, the length is
            // non-negative and the label is actually longer. A label of exactly TRUNCLENGTH
            // characters stays as it is.
            if (truncate && (ret != null) && (truncLength > -1) && (truncLength < ret.length()) ) {
                dotString = "";
                dotLen = 0;
                if (truncLength > 3) {
                    dotString = "...";
                    dotLen = 3;
                }
                // Keeps the start: for "abcdefghij" and length 7 this gives "abcd...", which is 7
                // characters including the dots.
                if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_LEFT ) {
                    ret = ret.substring(0, truncLength-dotLen) + dotString;
                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE ) {
                    // Keeps the centre with two dots on each side: for "abcdefghij" and length 7,
                    // the dots become "..", the run is 7-4=3 and starts at 5-1=4, giving
                    // "..efg..". At length 3 or less, dotString is empty and the substring stays
                    // empty.
                    dotString = dotString.substring(0, Math.min((dotLen/2)+1, dotLen));
                    halfLen = dotString.length();
                    runlength = truncLength - (halfLen * 2);
                    startindex = (ret.length()/2) - (runlength/2);
                    ret = dotString + ret.substring(startindex, startindex+runlength) + dotString;

                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_RIGHT ) {
                    // Keeps the end: for "abcdefghij" and length 7 this gives "..." plus the text
                    // from index 6, which is "...ghij".
                    ret = dotString + ret.substring(ret.length()-truncLength+dotLen);
                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_SPLIT ) {
                    // Keeps both ends around the dots: for "abcdefghij" and length 8, the run is
                    // (8-3)/2=2, the head is the first 3 characters and the tail starts at 8,
                    // giving "abc...ij".
                    runlength = (truncLength-dotLen)/2;
                    runstart = runlength + 1;
                    runend = ret.length() - runlength;
                    ret = ret.substring(0, runstart) + dotString + ret.substring(runend);
                }
            }
            return ret;
        }

        /**
         * Caches the label text and its line slices for the mode, then measures each slice with a
         * TextLayout and returns the widest advance and the summed line heights. draw later
         * repeats the same layout using the slices cached here.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            String nodeLabel = null;
            nodeLabel = (String)nodeD._getAttribute(location, LabelAttribute.LABEL);
            // Full mode measures the raw label; normal mode truncates it first, and whichever
            // string results is cached as the last label for draw.
            if ( drawFull ) {
                locStore.put(ContentType.FULL_LAST_LABEL, nodeLabel);
            } else {
                nodeLabel = getDrawnLabel(nodeD, location, nodeLabel);
                locStore.put(ContentType.NORMAL_LAST_LABEL, nodeLabel);
            }

            // An empty label returns a zero size before any slices are computed, so the slice
            // entries for this mode keep whatever an earlier call stored; draw checks for an empty
            // label before it uses them.
            if (nodeLabel.length() <= 0) {
                return new DoubleDimension(0,0);
            }

            double width = 0;
            double height = 0;
            int numPositionsSinceLastSlice = 0;

            int curPos = 0;
            int wrappingWidthi = 0;
            // SLICELENGTH is read only when SLICE is on, because of the short-circuit. When
            // slicing is off or the length is not positive, wrappingWidthi stays 0 and the
            // counter, which starts at 1, never equals it, so only newline characters break lines.
            boolean slice = ( ((Boolean)nodeD._getAttribute(location, LabelAttribute.SLICE)).booleanValue() == true &&
                              (wrappingWidthi = ((Integer)nodeD._getAttribute(location, LabelAttribute.SLICELENGTH)).intValue()) > 0);

            Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);
            int lastStrSliceIdx;
            boolean sliced = false;
            int wrappingWidthCounter;
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;
            int beginIdx = 0;
            int endIdx = 0;
            float ascent = 0;
            float descent = 0;
            float leading = 0;
            int lastSpaceIdx;
            int previousPos = 0;
            Vector slicedStrsVect = new Vector();
            Vector slicedStrsBeginIdxVect = new Vector();
            Vector slicedStrsEndIdxVect = new Vector();
            String str = null;
            // lastStrSliceIdx is where the current line starts, lastSpaceIdx is the last space
            // seen (-1 for none), and the counter counts characters since the last break.
            lastStrSliceIdx = 0;
            wrappingWidthCounter = 0;
            lastSpaceIdx = -1;
            numPositionsSinceLastSlice = 1;
            // Walks every character except the last, so a break is never chosen at the final
            // position; the text after the last break is added after the loop. A branch that moves
            // curPos back to a space makes the loop continue right after that space.
            for (curPos = 0; curPos < nodeLabel.length()-1; curPos++) {
                if (nodeLabel.charAt(curPos) == ' ') {
                    lastSpaceIdx = curPos;
                }
                // A break is taken at a newline, or once the counter reaches the slice length. For
                // "ab cd ef" with length 4, the count reaches 4 at 'c' and the line ends at the
                // earlier space, giving "ab", then "cd", then "ef" from the remainder.
                if ((numPositionsSinceLastSlice == wrappingWidthi) || (nodeLabel.charAt(curPos) == '\n')) {
                    int nextPos = curPos + 1;
                    previousPos = curPos - 1;

                    // The newline character belongs to neither line: this line ends before it and
                    // the next starts after it. For "ab\n\ncd" this gives "ab", an empty line at
                    // index 3, then "cd".
                    if (nodeLabel.charAt(curPos) == '\n') {
                        beginIdx = lastStrSliceIdx;
                        endIdx = curPos;
                        lastStrSliceIdx = curPos + 1;
                        sliced = true;

                    } else if (nextPos < nodeLabel.length() && nodeLabel.charAt(nextPos) == ' ') {
                        // When the next character is a space, the line ends after the current
                        // character and that space is skipped, so the next line does not start
                        // with a blank.
                        beginIdx = lastStrSliceIdx;
                        endIdx = nextPos;
                        curPos = nextPos;
                        lastStrSliceIdx = nextPos + 1;
                        sliced = true;

                    } else if (nodeLabel.charAt(curPos) == ' ') {
                        // case where there are 2 spaces in a row
                        beginIdx = lastStrSliceIdx;
                        endIdx = curPos;
                        lastStrSliceIdx = curPos + 1;
                        sliced = true;

                    } else if (lastSpaceIdx >= lastStrSliceIdx) {
                        // Otherwise the line breaks at the last space within the current line, and
                        // curPos moves back to it so the characters after the space are counted
                        // again for the next line.
                        beginIdx = lastStrSliceIdx;
                        endIdx = lastSpaceIdx;
                        curPos = lastSpaceIdx;
                        lastStrSliceIdx = lastSpaceIdx + 1;
                        sliced = true;

                    }

                    // With no space to break at, the word is cut: "abcdefgh" with length 4 becomes
                    // "abcd" and then "efgh".
                    if (sliced == false) {
                        beginIdx = lastStrSliceIdx;
                        endIdx = curPos + 1;
                        lastStrSliceIdx = curPos + 1;
                        sliced = true;

                    }

                    // An empty line is recorded with equal begin and end indexes, which draw and
                    // the measuring loop below recognise and lay out as a newline.
                    if (beginIdx == endIdx) {
                        slicedStrsVect.addElement("\n");
                        slicedStrsBeginIdxVect.addElement(new Integer(beginIdx));
                        slicedStrsEndIdxVect.addElement(new Integer(endIdx));
                    } else {
                        slicedStrsVect.addElement(nodeLabel.substring(beginIdx, endIdx));
                        slicedStrsBeginIdxVect.addElement(new Integer(beginIdx));
                        slicedStrsEndIdxVect.addElement(new Integer(endIdx));

                    }
                }
                if (sliced == true) {
                    numPositionsSinceLastSlice = 0;
                }
                sliced = false;
                numPositionsSinceLastSlice++;
            }

            // With no breaks, the whole label is one slice covering index 0 to its length.
            if (slicedStrsVect.size() == 0) {
                slicedStrsArr = new String[1];
                slicedStrsArr[0] = nodeLabel;
                slicedStrsBeginIdxArr = new Integer[1];
                slicedStrsBeginIdxArr[0] = new Integer(0);
                slicedStrsEndIdxArr = new Integer[1];
                slicedStrsEndIdxArr[0] = new Integer(nodeLabel.length());
            } else {
                // Adds the text after the last break as the final line, unless a break consumed
                // everything up to the end.
                if (lastStrSliceIdx < nodeLabel.length()) {
                    slicedStrsVect.addElement(nodeLabel.substring(lastStrSliceIdx));
                    slicedStrsBeginIdxVect.addElement(new Integer(lastStrSliceIdx));
                    slicedStrsEndIdxVect.addElement(new Integer(nodeLabel.length()));
                }
                slicedStrsArr = (String[])slicedStrsVect.toArray(Stype);
                slicedStrsBeginIdxArr = (Integer[])slicedStrsBeginIdxVect.toArray(Itype);
                slicedStrsEndIdxArr = (Integer[])slicedStrsEndIdxVect.toArray(Itype);
            }
            // The slices are cached per mode because full and normal labels differ in length, so
            // their indexes differ too.
            if ( drawFull ) {
                locStore.put(ContentType.SLICED_STRS_FULL_ARR, slicedStrsArr);
                locStore.put(ContentType.SLICED_STRS_FULL_BEGIN_IDX_ARR, slicedStrsBeginIdxArr);
                locStore.put(ContentType.SLICED_STRS_FULL_END_IDX_ARR, slicedStrsEndIdxArr);
            } else {
                locStore.put(ContentType.SLICED_STRS_NORMAL_ARR, slicedStrsArr);
                locStore.put(ContentType.SLICED_STRS_NORMAL_BEGIN_IDX_ARR, slicedStrsBeginIdxArr);
                locStore.put(ContentType.SLICED_STRS_NORMAL_END_IDX_ARR, slicedStrsEndIdxArr);
            }

            // Builds the same attribute table that draw uses, apart from background, so that
            // measured and drawn line metrics agree.
            Map orig_f_attribs = getSetFontAttributes(orig_f);
            Hashtable map = new Hashtable();
            map.putAll(orig_f_attribs);

            String final_fontFamily = orig_f.getFamily();
            // A zero or negative zoom clamps the size to 1, which the minimum-size test below
            // compares against.
            float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
            if (final_fontSize <= 0) {
                final_fontSize = 1;
            }
            int final_fontStyle = orig_f.getStyle();
            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
            boolean antialias = ((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue();
            // Measures with an identity transform, the label's antialias setting and no fractional
            // metrics, so measuring does not need a Graphics and can run before any drawing.
            FontRenderContext frc = new FontRenderContext(null, antialias, false);
            Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
            Float tempFloat = (Float)map.get(TextAttribute.SIZE);
            if (tempFloat != null) {
                map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
            }
            AttributedString finalAttribStr = new AttributedString(nodeLabel, map);
            AttributedString newlineAttribStr = new AttributedString("\n", map);
            TextLayout layout = null;
            str = null;
            previousPos = 0;
            ascent = 0;
            descent = 0;
            leading = 0;
            beginIdx = 0;
            endIdx = 0;

            AttributedCharacterIterator attribCharIter = null;
            // Height is the sum of each line's ascent, descent and leading; width is the largest
            // advance among the lines.
            for (int i = 0; i < slicedStrsArr.length; i++) {
                if (slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                    attribCharIter = newlineAttribStr.getIterator(null);
                } else {
                    attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(), slicedStrsEndIdxArr[i].intValue());
                }
                layout = new TextLayout(attribCharIter, frc);
                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();
                // When every metric is exactly 1 and the zoomed size is at or below MINFONTSIZE,
                // the zoomed font size itself becomes the height, replacing rather than adding to
                // the sum, and also serves as a candidate width.
                if ((ascent == 1) && (descent == 1) && (leading == 1) && (final_fontSize <= minFontSize)) {
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);
                } else {
                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }
            }
            return new DoubleDimension(width, height);
        }

        /**
         * Reads the width cached by recalculate for the mode; the lookup needs that call to have
         * run first for this mode.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if ( drawFull ) {
                result = (Double)locStore.get(ContentType.FULL_LABEL_WIDTH);
            } else {
                result = (Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH);
            }
            return result.doubleValue();
        }

        /**
         * Reads the height cached for the mode, with the same requirement as getWidth.
         */
        public double getHeight(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if ( drawFull ) {
                result = (Double)locStore.get(ContentType.FULL_LABEL_HEIGHT);
            } else {
                result = (Double)locStore.get(ContentType.NORMAL_LABEL_HEIGHT);
            }
            return result.doubleValue();
        }
        /**
         * Searches the raw LABEL value, not the truncated text that was drawn, so hidden
         * characters still match. Case-insensitive search upper-cases both strings: "Router"
         * contains "OUT". A null label gives false.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj) {
            if ( ! (obj instanceof String) ) {
                return false;
            }
            String obj_str = (String)obj;

            String lbl = null;
            String objUpperCase = obj_str.toUpperCase();
            lbl = (String)nodeD.getAttribute(location, inside, LabelAttribute.LABEL);
            if ( case_sensitive ) {
                if( (lbl != null) && (lbl.indexOf(obj_str) != -1) ) {
                    return true;
                }
            } else {
                if( (lbl != null) && (lbl.toUpperCase().indexOf(objUpperCase) != -1) ) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Draws an AttributedString label. It follows the same measure, cache and draw steps as
     * LabelType, but the first character's attributes override the base font and every character's
     * own attributes, with sizes and replacement images zoomed, are copied onto the laid-out text.
     */
    protected static class AttributedLabelType extends ContentType {
        final private static boolean debug = false;
        private void log(String s) { System.out.println("LabelDesc="+this+": "+s); }
        /**
         * Returns the same text as LabelType, so toString does not tell the two apart.
         */
        public String toString() {return "ContentType.LABEL"; }
        static Integer[] Itype = new Integer[0];
        static String[] Stype = new String[0];
        public boolean changesActiveContent(ContentAttribute attribute) {
            return (attribute == LabelAttribute.ATTRIBUTEDLABEL);
        }
        /**
         * Same line drawing as LabelType, with two differences: the size cut-off uses the largest
         * size in the string, and per-character attributes are applied before layout.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            if (((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue()) {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            float fWidth = 0;
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;

            Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);
            float maxFontSize = orig_f.getSize2D();

            // Scans every character for a SIZE attribute and keeps the largest, starting from the
            // base font size. The label is skipped only when even that largest size falls at or
            // below the minimum: with base 8, one character at 14 and zoom 0.5, 7 beats a minimum
            // of 6.
            AttributedString attribStr = (AttributedString)nodeD._getAttribute(location, LabelAttribute.ATTRIBUTEDLABEL);
            if (attribStr != null) {
                Iterator iter = attribStr.getIterator().getAllAttributeKeys().iterator();
                boolean foundSizeAttr = false;
                while (iter.hasNext() && (foundSizeAttr == false)) {
                    if (TextAttribute.SIZE == iter.next()) {
                        foundSizeAttr = true;
                    }
                }

                Float tempSize = null;
                float tempSizefl = -1;
                if (foundSizeAttr) {
                    AttributedCharacterIterator attribIter = attribStr.getIterator();
                    for(char c=attribIter.first(); c != CharacterIterator.DONE; c=attribIter.next()) {
                        tempSize = (Float)attribIter.getAttribute(TextAttribute.SIZE);
                        if (tempSize != null) {
                            tempSizefl = tempSize.floatValue();
                            if (maxFontSize < tempSizefl) {
                                maxFontSize = tempSizefl;
                            }
                        }
                    }
                }
            }

            // The zoomed size is clamped to 1 when zero or negative, then compared with
            // MINFONTSIZE; at or below it the whole label is skipped.
            float newsize = (maxFontSize * ((float)zoomFactor));
            if (newsize <= 0) {
                newsize = 1;
            }
            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
            if (newsize <= minFontSize) {
                return;
            }
            Hashtable map = new Hashtable();
            Map orig_f_attribs = getSetFontAttributes(orig_f);
            map.putAll(orig_f_attribs);
            String final_fontFamily = orig_f.getFamily();
            float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
            int final_fontStyle = orig_f.getStyle();

            // font family and size from the attributed string override the base font
            Map attribStrMap = null;
            // getIterator starts at the first character, so getAttributes returns that character's
            // attributes. They are layered over the font's attributes, and the first character's
            // FAMILY and SIZE also set the font passed to the renderer.
            if (attribStr != null) {
                attribStrMap = attribStr.getIterator().getAttributes();
                if (attribStrMap != null) {
                    map.putAll(attribStrMap);
                }
                String fontFamily = (String)attribStrMap.get(TextAttribute.FAMILY);
                if (fontFamily != null) {
                    final_fontFamily = fontFamily;
                }
                Float fontSize = (Float)attribStrMap.get(TextAttribute.SIZE);
                if (fontSize != null) {
                    final_fontSize = fontSize.floatValue();
                }
            }
            Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
            Float tempFloat = (Float)map.get(TextAttribute.SIZE);
            if (tempFloat != null) {
                map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
            }

            // Background follows LabelType's rules, except that without highlighting the first
            // character's BACKGROUND decides it, and LabelAttribute.BACKGROUNDCOLOR is consulted
            // only when there is no attributed string.
            boolean highlight = ((Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
            if (highlight == true) {
                if ( InternalDescUtil.isOutside(location) ) {
                    map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                } else {
                    map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                }
            } else {
                Object bgColor = null;
                if (attribStr != null) {
                    bgColor = attribStrMap.get(TextAttribute.BACKGROUND);
                } else {
                    bgColor = nodeD._getAttribute(location, LabelAttribute.BACKGROUNDCOLOR);
                }
                if (bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                    if ( InternalDescUtil.isOutside(location) ) {
                        map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR));
                    } else {
                        map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                    }
                } else if (bgColor instanceof Color) {
                    map.put(TextAttribute.BACKGROUND, bgColor);
                }
            }

            buffer.setColor((Color)nodeD._getAttribute(location, LabelAttribute.COLOR));

            FontRenderContext frc = null;
            frc = buffer.getFontRenderContext();
            String lastLabel = null;
            // Reads the plain text and slices cached by getLabelBounds for the mode; the slice
            // indexes refer to that text, which may be truncated.
            if (drawFull) {
                lastLabel = (String)locStore.get(ContentType.FULL_LAST_LABEL);
                fWidth = (float)((Double)locStore.get(ContentType.FULL_LABEL_WIDTH)).doubleValue();
                slicedStrsArr = (String[])locStore.get(ContentType.SLICED_STRS_FULL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_FULL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_FULL_END_IDX_ARR);
            } else {
                lastLabel = (String)locStore.get(ContentType.NORMAL_LAST_LABEL);
                fWidth = (float)((Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH)).doubleValue();
                slicedStrsArr = (String[])locStore.get(ContentType.SLICED_STRS_NORMAL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_NORMAL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(ContentType.SLICED_STRS_NORMAL_END_IDX_ARR);
            }
            if (lastLabel.length() <= 0) {
                return;
            }
            AttributedString finalAttribStr = new AttributedString(lastLabel, map);
            AttributedString newlineAttribStr = new AttributedString("\n", map);
            // Per-character attributes go onto the laid-out copy after the whole-string map, so
            // they win over the first character's values wherever they differ.
            applyAttrsToRanges(attribStr, lastLabel, finalAttribStr, zoomFactor);

            float drawX = x;
            float drawY = y;

            float lastDescent = 0;
            int idx = 0;
            int charIdx = lastLabel.length();
            int lastIdx = 0;
            TextLayout layout = null;
            String str = null;
            int beginIdx = 0;
            int endIdx = 0;

            AttributedCharacterIterator attribCharIter = null;
            float dx = 0;
            // Same baseline and right-to-left handling as in LabelType.draw; slices are iterators
            // over ranges of finalAttribStr, so each line keeps the attributes of its characters.
            for (int i = 0; i < slicedStrsArr.length; i++) {
                if (slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                    attribCharIter = newlineAttribStr.getIterator(null);
                } else {
                    attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(), slicedStrsEndIdxArr[i].intValue());
                }

                layout = new TextLayout(attribCharIter, frc);
                drawY += layout.getAscent() + lastDescent;
                lastDescent = layout.getDescent() + layout.getLeading();
                dx = 0;
                if (!layout.isLeftToRight()) {
                    dx = fWidth - layout.getAdvance();
                }
                InternalDescUtil.getTopologyDescInstance().getRenderer().renderText(buffer, layout, f, lastLabel.substring(slicedStrsBeginIdxArr[i].intValue(), slicedStrsEndIdxArr[i].intValue()), drawX + dx, drawY);

                lastIdx = charIdx;
                idx++;
            }
        }

        /**
         * Caches the measured size under the mode's keys after getLabelBounds has cached the plain
         * text and slices.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            DoubleDimension labelBounds = getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull);
            double width = labelBounds.getWidth();
            double height = labelBounds.getHeight();
            if ( drawFull ) {
                locStore.put(ContentType.FULL_LABEL_WIDTH, new Double(width));
                locStore.put(ContentType.FULL_LABEL_HEIGHT, new Double(height));
            } else {
                locStore.put(ContentType.NORMAL_LABEL_WIDTH, new Double(width));
                locStore.put(ContentType.NORMAL_LABEL_HEIGHT, new Double(height));
            }
        }

        /**
         * Same truncation rules as LabelType.getDrawnLabel, applied to the plain text taken from
         * the attributed string.
         */
        private String getDrawnLabel(NodeDesc nodeD, int location, String nodeLabel) {
            String dotString;
            int dotLen;
            int halfLen;
            int runstart;
            int runend;
            int startindex;
            int runlength;

            boolean truncate = ((Boolean)nodeD._getAttribute(location, LabelAttribute.TRUNCATE)).booleanValue();
            String ret = nodeLabel;
            int truncLength = ((Integer)nodeD._getAttribute(location, LabelAttribute.TRUNCLENGTH)).intValue();
            Integer truncPos = ((Integer)nodeD._getAttribute(location, LabelAttribute.TRUNCPOSITION));
            if (truncate && (ret != null) && (truncLength > -1) && (truncLength < ret.length()) ) {
                dotString = "";
                dotLen = 0;
                if (truncLength > 3) {
                    dotString = "...";
                    dotLen = 3;
                }
                if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_LEFT ) {
                    ret = ret.substring(0, truncLength-dotLen) + dotString;
                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE ) {
                    dotString = dotString.substring(0, Math.min((dotLen/2)+1, dotLen));
                    halfLen = dotString.length();
                    runlength = truncLength - (halfLen * 2);
                    startindex = (ret.length()/2) - (runlength/2);
                    ret = dotString + ret.substring(startindex, startindex+runlength) + dotString;

                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_RIGHT ) {
                    ret = dotString + ret.substring(ret.length()-truncLength+dotLen);
                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_SPLIT ) {
                    runlength = (truncLength-dotLen)/2;
                    runstart = runlength + 1;
                    runend = ret.length() - runlength;
                    ret = ret.substring(0, runstart) + dotString + ret.substring(runend);
                }
            }
            return ret;
        }

        /**
         * Measures the plain text of the attributed label exactly as LabelType does, but lays it
         * out with the attributed string's per-character attributes applied.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            AttributedString attribStr = (AttributedString)nodeD._getAttribute(location, LabelAttribute.ATTRIBUTEDLABEL);

            // An unset attributed label measures and draws as an empty one.
            String nodeLabel = "";
            if (attribStr != null) {
                nodeLabel = UtilFunctions.getStringFromAttributedString(attribStr);
            }
            // Only the plain text is truncated; the attributes are later copied by position, so
            // character i of a shortened label takes the attributes of character i of the
            // original.
            if ( drawFull ) {
                locStore.put(ContentType.FULL_LAST_LABEL, nodeLabel);
            } else {
                nodeLabel = getDrawnLabel(nodeD, location, nodeLabel);
                locStore.put(ContentType.NORMAL_LAST_LABEL, nodeLabel);
            }

            if (nodeLabel.length() <= 0) {
                return new DoubleDimension(0,0);
            }

            double width = 0;
            double height = 0;
            int numPositionsSinceLastSlice = 0;

            int curPos = 0;
            int wrappingWidthi = 0;
            // Line slicing follows the same rules as LabelType.getLabelBounds, over the plain
            // text.
            boolean slice = ( ((Boolean)nodeD._getAttribute(location, LabelAttribute.SLICE)).booleanValue() == true &&
                              (wrappingWidthi = ((Integer)nodeD._getAttribute(location, LabelAttribute.SLICELENGTH)).intValue()) > 0);

            Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);
            int lastStrSliceIdx;
            boolean sliced = false;
            int wrappingWidthCounter;
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;
            int beginIdx = 0;
            int endIdx = 0;
            float ascent = 0;
            float descent = 0;
            float leading = 0;
            int lastSpaceIdx;
            int previousPos = 0;
            Vector slicedStrsVect = new Vector();
            Vector slicedStrsBeginIdxVect = new Vector();
            Vector slicedStrsEndIdxVect = new Vector();
            String str = null;
            lastStrSliceIdx = 0;
            wrappingWidthCounter = 0;
            lastSpaceIdx = -1;
            numPositionsSinceLastSlice = 1;
            for (curPos = 0; curPos < nodeLabel.length()-1; curPos++) {
                if (nodeLabel.charAt(curPos) == ' ') {
                    lastSpaceIdx = curPos;
                }
                if ((numPositionsSinceLastSlice == wrappingWidthi) || (nodeLabel.charAt(curPos) == '\n')) {
                    int nextPos = curPos + 1;
                    previousPos = curPos - 1;

                    if (nodeLabel.charAt(curPos) == '\n') {
                        beginIdx = lastStrSliceIdx;
                        endIdx = curPos;
                        lastStrSliceIdx = curPos + 1;
                        sliced = true;

                    } else if (nextPos < nodeLabel.length() && nodeLabel.charAt(nextPos) == ' ') {
                        beginIdx = lastStrSliceIdx;
                        endIdx = nextPos;
                        curPos = nextPos;
                        lastStrSliceIdx = nextPos + 1;
                        sliced = true;

                    } else if (nodeLabel.charAt(curPos) == ' ') {
                        // case where there are 2 spaces in a row
                        beginIdx = lastStrSliceIdx;
                        endIdx = curPos;
                        lastStrSliceIdx = curPos + 1;
                        sliced = true;

                    } else if (lastSpaceIdx >= lastStrSliceIdx) {
                        beginIdx = lastStrSliceIdx;
                        endIdx = lastSpaceIdx;
                        curPos = lastSpaceIdx;
                        lastStrSliceIdx = lastSpaceIdx + 1;
                        sliced = true;

                    }

                    if (sliced == false) {
                        beginIdx = lastStrSliceIdx;
                        endIdx = curPos + 1;
                        lastStrSliceIdx = curPos + 1;
                        sliced = true;

                    }

                    if (beginIdx == endIdx) {
                        slicedStrsVect.addElement("\n");
                        slicedStrsBeginIdxVect.addElement(new Integer(beginIdx));
                        slicedStrsEndIdxVect.addElement(new Integer(endIdx));
                    } else {
                        slicedStrsVect.addElement(nodeLabel.substring(beginIdx, endIdx));
                        slicedStrsBeginIdxVect.addElement(new Integer(beginIdx));
                        slicedStrsEndIdxVect.addElement(new Integer(endIdx));

                    }
                }
                if (sliced == true) {
                    numPositionsSinceLastSlice = 0;
                }
                sliced = false;
                numPositionsSinceLastSlice++;
            }

            if (slicedStrsVect.size() == 0) {
                slicedStrsArr = new String[1];
                slicedStrsArr[0] = nodeLabel;
                slicedStrsBeginIdxArr = new Integer[1];
                slicedStrsBeginIdxArr[0] = new Integer(0);
                slicedStrsEndIdxArr = new Integer[1];
                slicedStrsEndIdxArr[0] = new Integer(nodeLabel.length());
            } else {
                if (lastStrSliceIdx < nodeLabel.length()) {
                    slicedStrsVect.addElement(nodeLabel.substring(lastStrSliceIdx));
                    slicedStrsBeginIdxVect.addElement(new Integer(lastStrSliceIdx));
                    slicedStrsEndIdxVect.addElement(new Integer(nodeLabel.length()));
                }
                slicedStrsArr = (String[])slicedStrsVect.toArray(Stype);
                slicedStrsBeginIdxArr = (Integer[])slicedStrsBeginIdxVect.toArray(Itype);
                slicedStrsEndIdxArr = (Integer[])slicedStrsEndIdxVect.toArray(Itype);
            }
            if ( drawFull ) {
                locStore.put(ContentType.SLICED_STRS_FULL_ARR, slicedStrsArr);
                locStore.put(ContentType.SLICED_STRS_FULL_BEGIN_IDX_ARR, slicedStrsBeginIdxArr);
                locStore.put(ContentType.SLICED_STRS_FULL_END_IDX_ARR, slicedStrsEndIdxArr);
            } else {
                locStore.put(ContentType.SLICED_STRS_NORMAL_ARR, slicedStrsArr);
                locStore.put(ContentType.SLICED_STRS_NORMAL_BEGIN_IDX_ARR, slicedStrsBeginIdxArr);
                locStore.put(ContentType.SLICED_STRS_NORMAL_END_IDX_ARR, slicedStrsEndIdxArr);
            }

            // Base attribute table from the label font, before the attributed string's own values
            // are layered on.
            Map orig_f_attribs = getSetFontAttributes(orig_f);
            Hashtable map = new Hashtable();
            map.putAll(orig_f_attribs);

            String final_fontFamily = orig_f.getFamily();
            float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
            if (final_fontSize <= 0) {
                final_fontSize = 1;
            }
            int final_fontStyle = orig_f.getStyle();
            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
            boolean antialias = ((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue();
            FontRenderContext frc = new FontRenderContext(null, antialias, false);
            // font family and size from the attributed string override the base font
            Map attribStrMap = null;
            // The first character's attributes override the font here as in draw.
            if (attribStr != null) {
                attribStrMap = attribStr.getIterator().getAttributes();
                if (attribStrMap != null) {
                    map.putAll(attribStrMap);
                }
                String fontFamily = (String)attribStrMap.get(TextAttribute.FAMILY);
                if (fontFamily != null) {
                    final_fontFamily = fontFamily;
                }

                Float fontSize = (Float)attribStrMap.get(TextAttribute.SIZE);
                if (fontSize != null) {
                    // The first character's size is zoomed for the font object built below.
                    final_fontSize = fontSize.floatValue() * ((float)zoomFactor);
                }
            }
            Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
            Float tempFloat = (Float)map.get(TextAttribute.SIZE);
            if (tempFloat != null) {
                map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
            }
            AttributedString finalAttribStr = new AttributedString(nodeLabel, map);
            AttributedString newlineAttribStr = new AttributedString("\n", map);
            // The whole-string map sets the defaults, then per-character attributes override them,
            // so the measured metrics follow the mixed sizes and images in the label.
            applyAttrsToRanges(attribStr, nodeLabel, finalAttribStr, zoomFactor);

            TextLayout layout = null;
            str = null;
            previousPos = 0;
            ascent = 0;
            descent = 0;
            leading = 0;
            beginIdx = 0;
            endIdx = 0;

            AttributedCharacterIterator attribCharIter = null;
            // Measured the same way as LabelType: heights add up and the widest line sets the
            // width.
            for (int i = 0; i < slicedStrsArr.length; i++) {
                if (slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                    attribCharIter = newlineAttribStr.getIterator(null);
                } else {
                    attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(), slicedStrsEndIdxArr[i].intValue());
                }

                layout = new TextLayout(attribCharIter, frc);
                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();
                if ((ascent == 1) && (descent == 1) && (leading == 1) && (final_fontSize <= minFontSize)) {
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);
                } else {
                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }
            }
            return new DoubleDimension(width, height);
        }

        /**
         * Returns the cached width for the mode; recalculate must have run for it.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if ( drawFull ) {
                result = (Double)locStore.get(ContentType.FULL_LABEL_WIDTH);
            } else {
                result = (Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH);
            }
            return result.doubleValue();
        }

        /**
         * Returns the cached height for the mode; recalculate must have run for it.
         */
        public double getHeight(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if ( drawFull ) {
                result = (Double)locStore.get(ContentType.FULL_LABEL_HEIGHT);
            } else {
                result = (Double)locStore.get(ContentType.NORMAL_LABEL_HEIGHT);
            }
            return result.doubleValue();
        }

        // copies the per-character attributes onto the label, scaling sizes and replacement images by the zoom
        private void applyAttrsToRanges(AttributedString attribStr, String lastLabel, AttributedString finalAttribStr, double zoomFactor) {
            // Walks the source string character by character and writes onto the same index of
            // finalAttribStr, one single-character range at a time. A null source leaves
            // finalAttribStr unchanged.
            if (attribStr != null) {
                AttributedCharacterIterator attribIter = attribStr.getIterator();
                for(char c=attribIter.first(); c != CharacterIterator.DONE; c=attribIter.next()) {
                    // Characters at or beyond the end of lastLabel, which a truncated label has,
                    // copy nothing.
                    if (attribIter.getIndex() < lastLabel.length()) {
                        Map attrMap = attribIter.getAttributes();
                        // Copies the character's attributes unchanged first; the SIZE and
                        // CHAR_REPLACEMENT entries are then overwritten with zoomed values.
                        finalAttribStr.addAttributes(attrMap, attribIter.getIndex(), attribIter.getIndex()+1);
                        // The SIZE is zoomed from the source's value, not from the copy just made:
                        // 12 at zoom 1.5 becomes 18.
                        Float tempFloat = (Float)attribIter.getAttribute(TextAttribute.SIZE);
                        if (tempFloat != null) {
                            float tempFloatfl = tempFloat.floatValue();
                            finalAttribStr.addAttribute(TextAttribute.SIZE, new Float(tempFloatfl * ((float)zoomFactor)), attribIter.getIndex(), attribIter.getIndex()+1);
                        }
                        // A character replaced by an image has that image painted into an ARGB
                        // buffer and scaled to the zoom, and a new ImageGraphicAttribute with the
                        // same alignment replaces the old one.
                        ImageGraphicAttribute imgGraphicAttr = (ImageGraphicAttribute)attribIter.getAttribute(TextAttribute.CHAR_REPLACEMENT);
                        if (imgGraphicAttr != null) {
                            Rectangle2D imgBounds = imgGraphicAttr.getBounds();
                            // The buffer size adds 0.5 before rounding, so a 10.0 by 6.0 bound
                            // gives 11 by 7 and a 10.2 bound also gives 11.
                            BufferedImage bi = new BufferedImage((int)Math.round(imgBounds.getWidth()+0.5), (int)Math.round(imgBounds.getHeight()+0.5), BufferedImage.TYPE_INT_ARGB);
                            imgGraphicAttr.draw(bi.createGraphics(), 0.0f, 0.0f);
                            // Scales the buffered image by the zoom with smooth filtering: 11 by 7
                            // at zoom 2 becomes 22 by 14.
                            Image zoomedBI = bi.getScaledInstance((int)Math.round(bi.getWidth() * zoomFactor), (int)Math.round(bi.getHeight() * zoomFactor), Image.SCALE_SMOOTH);
                            finalAttribStr.addAttribute(TextAttribute.CHAR_REPLACEMENT, new ImageGraphicAttribute(zoomedBI, imgGraphicAttr.getAlignment()), attribIter.getIndex(), attribIter.getIndex()+1);
                        }

                    } else {
                        // The for-loop's next() runs after this assignment, so the walk goes on to
                        // the end of the source; every later index also lies past lastLabel and
                        // adds nothing.
                        c = CharacterIterator.DONE;
                    }
                }
            }
        }

        /**
         * Searches the plain text of the ATTRIBUTEDLABEL value, ignoring attributes; an unset
         * label gives false.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj) {
            if ( ! (obj instanceof String) ) {
                return false;
            }
            String obj_str = (String)obj;

            String lbl = null;
            AttributedString attribStr = null;

            attribStr = (AttributedString)nodeD.getAttribute(location, inside, LabelAttribute.ATTRIBUTEDLABEL);
            String objUpperCase = obj_str.toUpperCase();
            if (attribStr != null) {
                lbl = UtilFunctions.getStringFromAttributedString(attribStr);
            }
            if ( case_sensitive ) {
                if( (lbl != null) && (lbl.indexOf(obj_str) != -1) ) {
                    return true;
                }
            } else {
                if( (lbl != null) && (lbl.toUpperCase().indexOf(objUpperCase) != -1) ) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Draws a map of AttributedString names to AttributedString values as a two-column table:
     * names right-aligned in the left column, values left-aligned after a gap. getLabelBounds
     * computes each row's baseline as the lower of its name and value baselines and caches it, and
     * both passes of draw place their rows with those cached offsets, pairing the i-th key with
     * the i-th value by walking keySet and values separately.
     */
    protected static class NameValueMapLabelType extends ContentType {
        final private static boolean debug = false;
        private void log(String s) { System.out.println("NameValueMapLabelType="+this+": "+s); }
        public String toString() {return "ContentType.LABEL"; }
        static Integer[] Itype = new Integer[0];
        static String[] Stype = new String[0];
        public boolean changesActiveContent(ContentAttribute attribute) {
            return (attribute == LabelAttribute.NAMEVALUEMAP);
        }
        /**
         * Fetches the NAMEVALUEMAP attribute and draws it; a null map draws nothing.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFullValues) {
            Map nameValMap = (Map)nodeD._getAttribute(location, LabelAttribute.NAMEVALUEMAP);
            if (nameValMap != null) {
                draw(buffer, x, y, nodeD, location, zoomFactor, drawFullValues, nameValMap);
            }
        }
        /**
         * Draws the name column first and then the value column, each pass repeating the font,
         * cut-off and background steps of AttributedLabelType for every entry on its own.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFullValues, Map nameValMap) {
            if (((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue()) {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            int drawYidx = 0;

            Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);
            float maxFontSize = orig_f.getSize2D();
            // Row baselines cached by getLabelBounds, relative to y, and the strings measured for
            // each row; the labels are only printed in the mismatch message below.
            float[] drawYArr = (float[])locStore.get(ContentType.DRAW_Y_ARR);
            AttributedString[] drawYLbls = (AttributedString[])locStore.get(ContentType.DRAW_Y_LBLS_ARR);

            float last_height = 0;
            double last_width = 0;
            float kWidth = 0;
            float fWidth = 0;

            // Both iterators are taken from the map given to this call; its rows line up with the
            // cached arrays only while the map still has the entries it had when recalculate ran.
            Iterator keyIter = nameValMap.keySet().iterator();
            Iterator valIter = nameValMap.values().iterator();
            float lastDescent = 0;
            // maxFontSize is declared outside this loop, so the cut-off for each entry also counts
            // the largest sizes seen in earlier names, and later in the values.
            while (keyIter.hasNext()) {
                AttributedString attribStr = (AttributedString)keyIter.next();

                if (attribStr != null) {
                    Iterator iter2 = attribStr.getIterator().getAllAttributeKeys().iterator();
                    boolean foundSizeAttr = false;
                    while (iter2.hasNext() && (foundSizeAttr == false)) {
                        if (TextAttribute.SIZE == iter2.next()) {
                            foundSizeAttr = true;
                        }
                    }

                    Float tempSize = null;
                    float tempSizefl = -1;
                    if (foundSizeAttr) {
                        AttributedCharacterIterator attribIter = attribStr.getIterator();
                        for(char c=attribIter.first(); c != CharacterIterator.DONE; c=attribIter.next()) {
                            tempSize = (Float)attribIter.getAttribute(TextAttribute.SIZE);
                            if (tempSize != null) {
                                tempSizefl = tempSize.floatValue();
                                if (maxFontSize < tempSizefl) {
                                    maxFontSize = tempSizefl;
                                }
                            }
                        }
                    }
                }
                // Entries whose largest zoomed size is at or below MINFONTSIZE are skipped, but
                // drawYidx still advances so later rows keep their cached positions.
                float newsize = (maxFontSize * ((float)zoomFactor));
                if (newsize <= 0) {
                    newsize = 1;
                }
                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
                if (newsize > minFontSize) {
                    Hashtable map = new Hashtable();
                    Map orig_f_attribs = getSetFontAttributes(orig_f);
                    map.putAll(orig_f_attribs);
                    String final_fontFamily = orig_f.getFamily();
                    float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
                    int final_fontStyle = orig_f.getStyle();

                    // attributed string overrides
                    Map attribStrMap = null;
                    // The first character's attributes override the base font for this entry, as
                    // in AttributedLabelType.
                    if (attribStr != null) {
                        attribStrMap = attribStr.getIterator().getAttributes();
                        if (attribStrMap != null) {
                            map.putAll(attribStrMap);
                        }
                        String fontFamily = (String)attribStrMap.get(TextAttribute.FAMILY);
                        if (fontFamily != null) {
                            final_fontFamily = fontFamily;
                        }
                        Float fontSize = (Float)attribStrMap.get(TextAttribute.SIZE);
                        if (fontSize != null) {
                            final_fontSize = fontSize.floatValue();
                        }
                    }
                    Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
                    Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                    if (tempFloat != null) {
                        map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
                    }

                    boolean highlight = ((Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
                    if (highlight == true) {
                        if ( InternalDescUtil.isOutside(location) ) {
                            map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                        } else {
                            map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                        }
                    } else {
                        Object bgColor = null;
                        if (attribStr != null) {
                            bgColor = attribStrMap.get(TextAttribute.BACKGROUND);
                        } else {
                            bgColor = nodeD._getAttribute(location, LabelAttribute.BACKGROUNDCOLOR);
                        }
                        if (bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                            if ( InternalDescUtil.isOutside(location) ) {
                                map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR));
                            } else {
                                map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                            }
                        } else if (bgColor instanceof Color) {
                            map.put(TextAttribute.BACKGROUND, bgColor);
                        }
                    }

                    buffer.setColor((Color)nodeD._getAttribute(location, LabelAttribute.COLOR));

                    FontRenderContext frc = null;
                    frc = buffer.getFontRenderContext();
                    String lastLabel = null;
                    // kWidth is the widest name, used to right-align names and to place the value
                    // column; fWidth is the table's whole width, used for right-to-left shifts.
                    if (drawFullValues) {
                        kWidth = (float)((Double)locStore.get(ContentType.FULL_KEYLABEL_WIDTH)).doubleValue();
                        fWidth = (float)((Double)locStore.get(ContentType.FULL_LABEL_WIDTH)).doubleValue();
                    } else {
                        kWidth = (float)((Double)locStore.get(ContentType.NORMAL_KEYLABEL_WIDTH)).doubleValue();
                        fWidth = (float)((Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH)).doubleValue();
                    }

                    // Each entry is drawn as a single line; names and values are not sliced or
                    // truncated.
                    lastLabel = UtilFunctions.getStringFromAttributedString(attribStr);
                    if (lastLabel.length() > 0) {
                        AttributedString finalAttribStr = new AttributedString(lastLabel, map);
                        applyAttrsToRanges(attribStr, lastLabel, finalAttribStr, zoomFactor);

                        float drawX = (float)x;
                        // The running baseline is only a fallback; when a cached offset exists for
                        // the row it replaces this value below.
                        float drawY = (float)(y) + last_height;

                        int idx = 0;
                        int charIdx = lastLabel.length();
                        int lastIdx = 0;
                        TextLayout layout = null;
                        String str = null;
                        int beginIdx = 0;
                        int endIdx = 0;

                        AttributedCharacterIterator attribCharIter = null;
                        attribCharIter = finalAttribStr.getIterator(null);

                        layout = new TextLayout(attribCharIter, frc);

                        drawY += layout.getAscent() + lastDescent;
                        last_height = (drawY - y);
                        lastDescent = layout.getDescent() + layout.getLeading();

                        // keys are right-aligned in the key column
                        float width = layout.getAdvance();
                        // Right-aligns the name: with kWidth 60 and an advance of 45, the name
                        // starts 15 pixels in.
                        drawX += kWidth - width;
                        float dx = 0;
                        if (!layout.isLeftToRight()) {
                            dx = fWidth - layout.getAdvance();
                        }

                        // More entries than cached rows means the map grew after recalculate; the
                        // old and new labels are printed to standard error and the row falls back
                        // to the running baseline.
                        if (drawYidx >= drawYArr.length) {
                            System.err.println("looks like a concurrency issue...number of entries in nameval map changed");
                            for(int z=0; z<drawYArr.length; z++) {
                                System.err.println("old label drawYLbls["+z+"] = "+UtilFunctions.getStringFromAttributedString(drawYLbls[z])+", new = "+UtilFunctions.getStringFromAttributedString(finalAttribStr));
                            }
                            System.err.println("old label drawYLbls["+drawYidx+"] = "+"outOfRange"+", new = "+UtilFunctions.getStringFromAttributedString(finalAttribStr));
                            drawY = y + last_height;
                        } else {
                            // The cached offset is the baseline shared by the name and value of
                            // this row.
                            drawY = drawYArr[drawYidx] + ((float)y);
                        }

                        InternalDescUtil.getTopologyDescInstance().getRenderer().renderText(buffer, layout, f, lastLabel.substring(lastIdx, charIdx), drawX + dx, drawY);

                        lastIdx = charIdx;
                        idx++;
                    }
                }
                // Counts every entry, drawn or skipped, so the index keeps matching the rows
                // measured in getLabelBounds.
                drawYidx++;
            }

            // The value column starts after the widest name plus the gap zoomed and rounded: 60 +
            // 10 × 1.5 gives x + 75. If no name was drawn, kWidth is still 0 here.
            int numPixels = ((Integer)nodeD._getAttribute(location, LabelAttribute.NAMEVALUEDISTANCE)).intValue();
            x += (int)Math.round(kWidth + (numPixels * zoomFactor));

            last_height = 0;
            drawYidx = 0;
            lastDescent = 0;
            // The value pass repeats the name pass with the position, descent and slot reset, plus
            // extra handling for values made only of replacement images.
            while (valIter.hasNext()) {
                AttributedString attribStr = (AttributedString)valIter.next();

                if (attribStr != null) {
                    Iterator iter2 = attribStr.getIterator().getAllAttributeKeys().iterator();
                    boolean foundSizeAttr = false;
                    while (iter2.hasNext() && (foundSizeAttr == false)) {
                        if (TextAttribute.SIZE == iter2.next()) {
                            foundSizeAttr = true;
                        }
                    }

                    Float tempSize = null;
                    float tempSizefl = -1;
                    if (foundSizeAttr) {
                        AttributedCharacterIterator attribIter = attribStr.getIterator();
                        for(char c=attribIter.first(); c != CharacterIterator.DONE; c=attribIter.next()) {
                            tempSize = (Float)attribIter.getAttribute(TextAttribute.SIZE);
                            if (tempSize != null) {
                                tempSizefl = tempSize.floatValue();
                                if (maxFontSize < tempSizefl) {
                                    maxFontSize = tempSizefl;
                                }
                            }
                        }
                    }
                }
                float newsize = (maxFontSize * ((float)zoomFactor));
                if (newsize <= 0) {
                    newsize = 1;
                }
                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
                if (newsize > minFontSize) {
                    Hashtable map = new Hashtable();
                    Map orig_f_attribs = getSetFontAttributes(orig_f);
                    map.putAll(orig_f_attribs);
                    String final_fontFamily = orig_f.getFamily();
                    float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
                    int final_fontStyle = orig_f.getStyle();

                    // attributed string overrides
                    Map attribStrMap = null;
                    if (attribStr != null) {
                        attribStrMap = attribStr.getIterator().getAttributes();
                        if (attribStrMap != null) {
                            map.putAll(attribStrMap);
                        }
                        String fontFamily = (String)attribStrMap.get(TextAttribute.FAMILY);
                        if (fontFamily != null) {
                            final_fontFamily = fontFamily;
                        }
                        Float fontSize = (Float)attribStrMap.get(TextAttribute.SIZE);
                        if (fontSize != null) {
                            final_fontSize = fontSize.floatValue();
                        }
                    }
                    Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
                    Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                    if (tempFloat != null) {
                        map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
                    }

                    // The CHAR_REPLACEMENT from the first character's attributes, if any; its
                    // height is used as the descent when the value's layout reports no ascent or
                    // descent.
                    ImageGraphicAttribute imgGraphicAttr = (ImageGraphicAttribute)map.get(TextAttribute.CHAR_REPLACEMENT);
                    Rectangle2D imgBounds = null;
                    if (imgGraphicAttr != null) {
                        imgBounds = imgGraphicAttr.getBounds();
                    }

                    boolean highlight = ((Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
                    if (highlight == true) {
                        if ( InternalDescUtil.isOutside(location) ) {
                            map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                        } else {
                            map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                        }
                    } else {
                        Object bgColor = null;
                        if (attribStr != null) {
                            bgColor = attribStrMap.get(TextAttribute.BACKGROUND);
                        } else {
                            bgColor = nodeD._getAttribute(location, LabelAttribute.BACKGROUNDCOLOR);
                        }
                        if (bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                            if ( InternalDescUtil.isOutside(location) ) {
                                map.put(TextAttribute.BACKGROUND, nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR));
                            } else {
                                map.put(TextAttribute.BACKGROUND, new Color(0, 0, 0, 0));
                            }
                        } else if (bgColor instanceof Color) {
                            map.put(TextAttribute.BACKGROUND, bgColor);
                        }
                    }

                    buffer.setColor((Color)nodeD._getAttribute(location, LabelAttribute.COLOR));

                    FontRenderContext frc = null;
                    frc = buffer.getFontRenderContext();
                    String lastLabel = null;
                    if (drawFullValues) {
                        kWidth = (float)((Double)locStore.get(ContentType.FULL_KEYLABEL_WIDTH)).doubleValue();
                        fWidth = (float)((Double)locStore.get(ContentType.FULL_LABEL_WIDTH)).doubleValue();
                    } else {
                        kWidth = (float)((Double)locStore.get(ContentType.NORMAL_KEYLABEL_WIDTH)).doubleValue();
                        fWidth = (float)((Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH)).doubleValue();
                    }

                    lastLabel = UtilFunctions.getStringFromAttributedString(attribStr);
                    if (lastLabel.length() > 0) {
                        AttributedString finalAttribStr = new AttributedString(lastLabel, map);
                        applyAttrsToRanges(attribStr, lastLabel, finalAttribStr, zoomFactor);

                        float drawX = (float)x;
                        float drawY = (float)(y) + last_height;

                        int idx = 0;
                        int charIdx = lastLabel.length();
                        int lastIdx = 0;
                        TextLayout layout = null;
                        String str = null;
                        int beginIdx = 0;
                        int endIdx = 0;

                        AttributedCharacterIterator attribCharIter = null;
                        attribCharIter = finalAttribStr.getIterator(null);

                        layout = new TextLayout(attribCharIter, frc);
                        float ascent = layout.getAscent();
                        float descent = layout.getDescent();

                        drawY += layout.getAscent() + lastDescent;
                        last_height = (drawY - y);
                        // A value whose layout has zero ascent and descent but a replacement image
                        // takes the image's height as descent, so the next row's running baseline
                        // leaves room for it.
                        if ((ascent == 0) && (descent == 0) && (imgBounds != null)) {
                            descent = new Double(imgBounds.getHeight()).floatValue();
                        }
                        lastDescent = descent + layout.getLeading();

                        float dx = 0;
                        if (!layout.isLeftToRight()) {
                            dx = fWidth - layout.getAdvance();
                        }

                        if (drawYidx >= drawYArr.length) {
                            System.err.println("looks like a concurrency issue...number of entries in nameval map changed");
                            for(int z=0; z<drawYArr.length; z++) {
                                System.err.println("old label drawYLbls["+z+"] = "+UtilFunctions.getStringFromAttributedString(drawYLbls[z])+", new = "+UtilFunctions.getStringFromAttributedString(finalAttribStr));
                            }
                            System.err.println("old label drawYLbls["+drawYidx+"] = "+"outOfRange"+", new = "+UtilFunctions.getStringFromAttributedString(finalAttribStr));
                            drawY = y + last_height;
                        } else {
                            drawY = drawYArr[drawYidx] + ((float)y);
                        }
                        // in case there were no actual characters to draw
                        // use the last height
                        if (ascent == 0.0) {
                            drawY = y + last_height;
                        }

                        InternalDescUtil.getTopologyDescInstance().getRenderer().renderText(buffer, layout, f, lastLabel.substring(lastIdx, charIdx), drawX + dx, drawY);

                        lastIdx = charIdx;
                    }
                }
                drawYidx++;
            }
        }

        /**
         * Measures the whole table and caches its width and height; getLabelBounds also caches the
         * key-column width and the per-row baselines that draw uses.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            DoubleDimension labelBounds = getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull);
            double width = labelBounds.getWidth();
            double height = labelBounds.getHeight();
            if ( drawFull ) {
                locStore.put(ContentType.FULL_LABEL_WIDTH, new Double(width));
                locStore.put(ContentType.FULL_LABEL_HEIGHT, new Double(height));
            } else {
                locStore.put(ContentType.NORMAL_LABEL_WIDTH, new Double(width));
                locStore.put(ContentType.NORMAL_LABEL_HEIGHT, new Double(height));
            }
        }

        private String getDrawnLabel(NodeDesc nodeD, int location, String nodeLabel) {
            String dotString;
            int dotLen;
            int halfLen;
            int runstart;
            int runend;
            int startindex;
            int runlength;

            boolean truncate = ((Boolean)nodeD._getAttribute(location, LabelAttribute.TRUNCATE)).booleanValue();
            String ret = nodeLabel;
            int truncLength = ((Integer)nodeD._getAttribute(location, LabelAttribute.TRUNCLENGTH)).intValue();
            Integer truncPos = ((Integer)nodeD._getAttribute(location, LabelAttribute.TRUNCPOSITION));
            if (truncate && (ret != null) && (truncLength > -1) && (truncLength < ret.length()) ) {
                dotString = "";
                dotLen = 0;
                if (truncLength > 3) {
                    dotString = "...";
                    dotLen = 3;
                }
                if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_LEFT ) {
                    ret = ret.substring(0, truncLength-dotLen) + dotString;
                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE ) {
                    dotString = dotString.substring(0, Math.min((dotLen/2)+1, dotLen));
                    halfLen = dotString.length();
                    runlength = truncLength - (halfLen * 2);
                    startindex = (ret.length()/2) - (runlength/2);
                    ret = dotString + ret.substring(startindex, startindex+runlength) + dotString;

                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_RIGHT ) {
                    ret = dotString + ret.substring(ret.length()-truncLength+dotLen);
                } else if ( truncPos == LabelAttribute.TRUNCPOSITION_SHOW_SPLIT ) {
                    runlength = (truncLength-dotLen)/2;
                    runstart = runlength + 1;
                    runend = ret.length() - runlength;
                    ret = ret.substring(0, runstart) + dotString + ret.substring(runend);
                }
            }
            return ret;
        }

        /**
         * Reads the map from NAMEVALUEMAP and measures it; the overload expects a non-null map.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Map nameValMap = (Map)nodeD._getAttribute(location, LabelAttribute.NAMEVALUEMAP);
            return getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull, nameValMap);
        }
        /**
         * Measures names and values in two passes. For each row it records a baseline offset,
         * keeping the larger of the name and value baselines, then sums the row heights per column
         * and takes the widest entry per column.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, Map nameValueMap) {
            if (nameValueMap.size() == 0) {
                return new DoubleDimension(0,0);
            }

            // 'y' coordinate where the next line starts, and the descent of the previous line
            float last_height = 0;
            float lastDescent = 0;
            // The totals for the name column; the temp_ totals hold the value column.
            double total_width = 0;
            double total_height = 0;
            double temp_total_width = 0;
            double temp_total_height = 0;
            int idx = 0;

            Iterator keyIter  = nameValueMap.keySet().iterator();
            int numKeys = nameValueMap.keySet().size();

            // One slot per key, in the map's iteration order, which draw then indexes row by row.
            float[] drawYArr = new float[numKeys];
            AttributedString[] drawYLbls = new AttributedString[numKeys];
            Iterator valIter = nameValueMap.values().iterator();
            // Each key is laid out as one line with the base font, the first character's overrides
            // and the per-character attributes, all zoomed.
            while (keyIter.hasNext()) {
                AttributedString attribStr = (AttributedString)keyIter.next();

                String nodeLabel = null;
                if (attribStr != null) {
                    nodeLabel = UtilFunctions.getStringFromAttributedString(attribStr);
                }

                double width = 0;
                double height = 0;

                Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);

                Map orig_f_attribs = getSetFontAttributes(orig_f);
                Hashtable map = new Hashtable();
                map.putAll(orig_f_attribs);

                String final_fontFamily = orig_f.getFamily();
                float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
                if (final_fontSize <= 0) {
                    final_fontSize = 1;
                }
                int final_fontStyle = orig_f.getStyle();
                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
                boolean antialias = ((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue();
                FontRenderContext frc = new FontRenderContext(null, antialias, false);
                Map attribStrMap = null;
                // The first character's FAMILY and SIZE override the base font; its SIZE is zoomed
                // as well.
                if (attribStr != null) {
                    attribStrMap = attribStr.getIterator().getAttributes();
                    if (attribStrMap != null) {
                        map.putAll(attribStrMap);
                    }
                    String fontFamily = (String)attribStrMap.get(TextAttribute.FAMILY);
                    if (fontFamily != null) {
                        final_fontFamily = fontFamily;
                    }
                    Float fontSize = (Float)attribStrMap.get(TextAttribute.SIZE);
                    if (fontSize != null) {
                        final_fontSize = fontSize.floatValue() * ((float)zoomFactor);
                    }
                }
                Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
                Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                if (tempFloat != null) {
                    map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
                }
                // A layout is built from this table, with per-character attributes added when the
                // key has them.
                AttributedString finalAttribStr = new AttributedString(nodeLabel, map);
                if (attribStr != null) {
                    applyAttrsToRanges(attribStr, nodeLabel, finalAttribStr, zoomFactor);
                }

                float drawY = last_height;
                float ascent = 0;
                float descent = 0;
                float leading = 0;
                TextLayout layout = null;
                String str = null;

                AttributedCharacterIterator attribCharIter = null;

                attribCharIter = finalAttribStr.getIterator(null);

                layout = new TextLayout(attribCharIter, frc);
                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();
                // The same tiny-font rule as the single labels: when all metrics are exactly 1 at
                // or below the minimum size, the font size is used as both the height and the
                // width.
                if ((ascent == 1) && (descent == 1) && (leading == 1) && (final_fontSize <= minFontSize)) {
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);
                } else {
                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }

                // Baselines stack like lines of a label: each adds its own ascent plus the
                // previous row's descent and leading, starting from 0.
                drawY += layout.getAscent() + lastDescent;
                last_height = drawY;
                lastDescent = layout.getDescent() + layout.getLeading();

                // Records this name's baseline; the value pass may lower it.
                drawYArr[idx] = drawY;
                drawYLbls[idx] = finalAttribStr;

                // The name column's height is the sum of its row heights, and its width is the
                // widest name.
                total_height += height;

                if (width > total_width) {
                    total_width = width;
                }
                idx++;
            }

            last_height = 0;
            lastDescent = 0;
            idx = 0;

            // Values are measured in the same way, with their own running baseline starting from
            // 0.
            while (valIter.hasNext()) {
                AttributedString attribStr = (AttributedString)valIter.next();
                String nodeLabel = null;
                if (attribStr != null) {
                    nodeLabel = UtilFunctions.getStringFromAttributedString(attribStr);
                }
                double width = 0;
                double height = 0;

                Font orig_f = (Font)nodeD._getAttribute(location, LabelAttribute.FONT);

                Map orig_f_attribs = getSetFontAttributes(orig_f);
                Hashtable map = new Hashtable();
                map.putAll(orig_f_attribs);

                String final_fontFamily = orig_f.getFamily();
                float final_fontSize = (orig_f.getSize2D() * ((float)zoomFactor));
                if (final_fontSize <= 0) {
                    final_fontSize = 1;
                }
                int final_fontStyle = orig_f.getStyle();
                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
                boolean antialias = ((Boolean)nodeD._getAttribute(location, LabelAttribute.ANTIALIAS)).booleanValue();
                FontRenderContext frc = new FontRenderContext(null, antialias, false);
                Map attribStrMap = null;
                if (attribStr != null) {
                    attribStrMap = attribStr.getIterator().getAttributes();
                    if (attribStrMap != null) {
                        map.putAll(attribStrMap);
                    }
                    String fontFamily = (String)attribStrMap.get(TextAttribute.FAMILY);
                    if (fontFamily != null) {
                        final_fontFamily = fontFamily;
                    }
                    Float fontSize = (Float)attribStrMap.get(TextAttribute.SIZE);
                    if (fontSize != null) {
                        final_fontSize = fontSize.floatValue() * ((float)zoomFactor);
                    }
                }
                Font f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));
                Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                if (tempFloat != null) {
                    map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * ((float)zoomFactor)));
                }
                AttributedString finalAttribStr = new AttributedString(nodeLabel, map);
                if (attribStr != null) {
                    applyAttrsToRanges(attribStr, nodeLabel, finalAttribStr, zoomFactor);
                }

                float drawY = last_height;
                float ascent = 0;
                float descent = 0;
                float leading = 0;
                TextLayout layout = null;
                String str = null;

                AttributedCharacterIterator attribCharIter = null;

                attribCharIter = finalAttribStr.getIterator(null);

                layout = new TextLayout(attribCharIter, frc);
                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();
                if ((ascent == 1) && (descent == 1) && (leading == 1) && (final_fontSize <= minFontSize)) {
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);
                } else {
                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }

                drawY += layout.getAscent() + lastDescent;
                last_height = drawY;
                lastDescent = layout.getDescent() + layout.getLeading();

                // A row whose value sits lower than its name, for example because of a larger
                // font, takes the value's baseline: 12 for the name and 16 for the value gives 16
                // for both.
                if ( drawY > drawYArr[idx] ) {
                    drawYArr[idx] = drawY;
                }
                drawYLbls[idx] = finalAttribStr;
                // The value column's height and width are kept apart and merged with the name
                // column's after the loop.
                temp_total_height += height;

                if (width > temp_total_width) {
                    temp_total_width = width;
                }
                idx++;
            }

            // Caches the widest name as the key-column width for the mode; draw reads it to align
            // names and place values.
            if (drawFull) {
                locStore.put(ContentType.FULL_KEYLABEL_WIDTH, new Double(total_width));
            } else {
                locStore.put(ContentType.NORMAL_KEYLABEL_WIDTH, new Double(total_width));
            }
            // The table is as tall as its taller column.
            if (temp_total_height > total_height) {
                total_height = temp_total_height;
            }

            // add the gap between the name and value columns
            int numPixels = ((Integer)nodeD._getAttribute(location, LabelAttribute.NAMEVALUEDISTANCE)).intValue();
            // A name column of 60, a gap of 10 at zoom 1 and a value column of 90 give a width of
            // 160.
            total_width = total_width + (numPixels * zoomFactor) + temp_total_width;
            // The row data is stored under single keys, not per mode, so the last recalculate,
            // full or normal, decides what draw uses.
            locStore.put(ContentType.DRAW_Y_ARR, drawYArr);
            locStore.put(ContentType.DRAW_Y_LBLS_ARR, drawYLbls);
            return new DoubleDimension(total_width, total_height);
        }

        /**
         * Returns the cached total table width for the mode; recalculate must have run first.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if ( drawFull ) {
                result = (Double)locStore.get(ContentType.FULL_LABEL_WIDTH);
            } else {
                result = (Double)locStore.get(ContentType.NORMAL_LABEL_WIDTH);
            }
            return result.doubleValue();
        }

        /**
         * Returns the cached table height for the mode; recalculate must have run first.
         */
        public double getHeight(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if ( drawFull ) {
                result = (Double)locStore.get(ContentType.FULL_LABEL_HEIGHT);
            } else {
                result = (Double)locStore.get(ContentType.NORMAL_LABEL_HEIGHT);
            }
            return result.doubleValue();
        }

        // copies the per-character attributes onto the label, scaling sizes and replacement images by the zoom
        private void applyAttrsToRanges(AttributedString attribStr, String lastLabel, AttributedString finalAttribStr, double zoomFactor) {
            // Same per-character copy as AttributedLabelType's, with sizes and replacement images
            // zoomed and characters beyond lastLabel skipped.
            if (attribStr != null) {
                AttributedCharacterIterator attribIter = attribStr.getIterator();
                for(char c=attribIter.first(); c != CharacterIterator.DONE; c=attribIter.next()) {
                    if (attribIter.getIndex() < lastLabel.length()) {
                        Map attrMap = attribIter.getAttributes();
                        finalAttribStr.addAttributes(attrMap, attribIter.getIndex(), attribIter.getIndex()+1);
                        Float tempFloat = (Float)attribIter.getAttribute(TextAttribute.SIZE);
                        if (tempFloat != null) {
                            float tempFloatfl = tempFloat.floatValue();
                            finalAttribStr.addAttribute(TextAttribute.SIZE, new Float(tempFloatfl * ((float)zoomFactor)), attribIter.getIndex(), attribIter.getIndex()+1);
                        }
                        ImageGraphicAttribute imgGraphicAttr = (ImageGraphicAttribute)attribIter.getAttribute(TextAttribute.CHAR_REPLACEMENT);
                        if (imgGraphicAttr != null) {
                            Rectangle2D imgBounds = imgGraphicAttr.getBounds();
                            BufferedImage bi = new BufferedImage((int)Math.round(imgBounds.getWidth()+0.5), (int)Math.round(imgBounds.getHeight()+0.5), BufferedImage.TYPE_INT_ARGB);
                            imgGraphicAttr.draw(bi.createGraphics(), 0.0f, 0.0f);
                            Image zoomedBI = bi.getScaledInstance((int)Math.round(bi.getWidth() * zoomFactor), (int)Math.round(bi.getHeight() * zoomFactor), Image.SCALE_SMOOTH);
                            finalAttribStr.addAttribute(TextAttribute.CHAR_REPLACEMENT, new ImageGraphicAttribute(zoomedBI, imgGraphicAttr.getAlignment()), attribIter.getIndex(), attribIter.getIndex()+1);
                        }

                    } else {
                        c = CharacterIterator.DONE;
                    }
                }
            }
        }

        /**
         * Returns true as soon as any name, or then any value, contains obj; null entries are
         * skipped.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj) {
            if ( ! (obj instanceof String) ) {
                return false;
            }
            String obj_str = (String)obj;

            String lbl = null;
            AttributedString attribStr = null;

            String objUpperCase = obj_str.toUpperCase();
            Map nameValMap = (Map)nodeD.getAttribute(location, inside, LabelAttribute.NAMEVALUEMAP);
            // Names are searched before values, so a match in a name returns without reading any
            // value.
            if (nameValMap != null) {
                Iterator keyIter = nameValMap.keySet().iterator();
                Iterator valIter = nameValMap.values().iterator();
                while (keyIter.hasNext()) {
                    attribStr = (AttributedString)keyIter.next();
                    if (attribStr != null) {
                        lbl = UtilFunctions.getStringFromAttributedString(attribStr);
                        if ( case_sensitive ) {
                            if( lbl.indexOf(obj_str) != -1 ) {
                                return true;
                            }
                        } else {
                            if( lbl.toUpperCase().indexOf(objUpperCase) != -1 ) {
                                return true;
                            }
                        }
                    }
                }
                while (valIter.hasNext()) {
                    attribStr = (AttributedString)valIter.next();
                    if (attribStr != null) {
                        lbl = UtilFunctions.getStringFromAttributedString(attribStr);
                        if ( case_sensitive ) {
                            if( lbl.indexOf(obj_str) != -1 ) {
                                return true;
                            }
                        } else {
                            if( lbl.toUpperCase().indexOf(objUpperCase) != -1 ) {
                                return true;
                            }
                        }
                    }
                }
            }
            else {
                // With no map, lbl is still null here, so both branches fall through and the
                // result is false.
                if ( case_sensitive ) {
                    if( (lbl != null) && (lbl.indexOf(obj_str) != -1) ) {
                        return true;
                    }
                } else {
                    if( (lbl != null) && (lbl.toUpperCase().indexOf(objUpperCase) != -1) ) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Draws an Image scaled to a size fixed by recalculate, which is either the image's natural
     * size or that size times the zoom.
     */
    protected static class ImageType extends ContentType {
        final private static boolean debug = false;
        private void log(String s) { System.out.println("ImageDesc: "+s); }
        public String toString() {return "ContentType.IMAGE"; }
        public boolean changesActiveContent(ContentAttribute attribute) {
            return (attribute == ImageAttribute.IMAGE);
        }
        /**
         * Scales the whole source image into the cached rectangle at x, y, so the output size
         * follows the last recalculate rather than the image's current size.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Image image = (Image)nodeD._getAttribute(location, ImageAttribute.IMAGE);
            int imageWidth = Math.round(image.getWidth(null));
            int imageHeight = Math.round(image.getHeight(null));
            // Sizes from recalculate; the source rectangle is the image's own width and height.
            int zoomedWidth = ((Integer)locStore.get(ContentType.WIDTH)).intValue();
            int zoomedHeight = ((Integer)locStore.get(ContentType.HEIGHT)).intValue();
            int rightX = x + zoomedWidth;
            int bottomY = y + zoomedHeight;
            String imageSource = (String)nodeD._getAttribute(location, ImageAttribute.IMAGE_SOURCE);
            Map imageSourceMap = null;
            // When IMAGE_SOURCE is set, it is passed to the buffer as a RenderingHints under
            // SVGGraphics.IMAGE_SOURCE, built once per location and reused. setRenderingHints
            // replaces all the buffer's existing hints with this one.
            if (imageSource != null) {
                imageSourceMap = (Map)locStore.get(ContentType.IMAGE_SOURCE_MAP);
                if (imageSourceMap == null) {
                    imageSourceMap = new RenderingHints(SVGGraphics.IMAGE_SOURCE, imageSource);
                    locStore.put(ContentType.IMAGE_SOURCE_MAP, imageSourceMap);
                }
                buffer.setRenderingHints(imageSourceMap);
            }
            // Draws with no ImageObserver, so an image still loading is drawn with whatever data
            // it has at that moment.
            buffer.drawImage(image, x, y, rightX, bottomY, 0, 0, imageWidth, imageHeight, null);
        }

        /**
         * Caches the image's drawn size; the zoom matters only when RESIZE_ON_ZOOM is true.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            Image image = (Image)nodeD._getAttribute(location, ImageAttribute.IMAGE);
            Boolean resizeOnZoom = (Boolean)nodeD._getAttribute(location, ImageAttribute.RESIZE_ON_ZOOM);
            int imageWidth;
            int imageHeight;
            // A 40 by 20 image at zoom 1.5 becomes 60 by 30; with resizing off it stays 40 by 20
            // at every zoom.
            if (resizeOnZoom.booleanValue() == true) {
                imageWidth = (int)Math.round(image.getWidth(null) * zoomFactor);
                imageHeight = (int)Math.round(image.getHeight(null) * zoomFactor);
            } else {
                imageWidth = Math.round(image.getWidth(null));
                imageHeight = Math.round(image.getHeight(null));
            }
            locStore.put(ContentType.WIDTH, new Integer(imageWidth));
            locStore.put(ContentType.HEIGHT, new Integer(imageHeight));
        }

        /**
         * Returns the cached integer width; recalculate must have run for this location.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            return ((Integer)locStore.get(ContentType.WIDTH)).intValue();
        }

        public double getHeight(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            return ((Integer)locStore.get(ContentType.HEIGHT)).intValue();
        }

        /**
         * Images have no text, so a search never matches them.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj) {
            return false;
        }
    }

    /**
     * Draws small fixed-size marker glyphs: plus, minus, empty or filled boxes, and pentagons that
     * point away from the node according to their location. recalculate fixes the size from the
     * glyph kind and location and caches halves and thirds of it, and draw builds every shape from
     * those cached integers.
     */
    protected static class GlyphType extends ContentType {
        final private static boolean debug = false;
        private void log(String s) { System.out.println("GlyphDesc: "+s); }
        public String toString() {return "ContentType.GLYPH"; }
        public boolean changesActiveContent(ContentAttribute attribute) {
            return (attribute == GlyphAttribute.GLYPH);
        }

        /**
         * Fills the shape with the highlight or node background colour, then strokes it in the
         * glyph COLOR. local_location picks the shape: CENTER is a plain box, NORTH points up,
         * NORTHEAST to SOUTHEAST point right, SOUTH points down, and SOUTHWEST to NORTHWEST point
         * left; other values draw nothing. location itself is only used to look up the colour.
         * Far edges use width-1 and height-1 because Graphics outlines cover one pixel past their
         * size, which keeps the outline within width by height.
         */
        protected static void drawPointedPentagon(Graphics2D buffer, NodeDesc nodeD, int location, int local_location, int x, int y, int width, int height, int halfWidth, int halfHeight, int thirdWidth, int thirdHeight) {
            if (nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR) );
            } else {
                buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR) );
            }
            Color glyphColor = (Color)nodeD._getAttribute(location, GlyphAttribute.COLOR);
            int xs[] = new int[5];
            int ys[] = new int[5];
            switch(local_location) {
            case NodeDesc.LOCATION_CENTER:
                buffer.fillRect(x, y, width-1, height-1);
                buffer.setColor(glyphColor);
                buffer.drawRect(x, y, width-1, height-1);
                break;
            // Points up: the box spans from the bottom edge to the shoulders at height minus two
            // thirds, and the tip is at the top centre. With width 9 and height 12 the shoulders
            // are at y+4 and the tip at x+4, y.
            case NodeDesc.LOCATION_NORTH:
                xs[0] = x;
                xs[1] = x + width - 1;
                xs[2] = x + width - 1;
                xs[3] = x + halfWidth;
                xs[4] = x;

                ys[0] = y + height - 1;
                ys[1] = y + height - 1;
                ys[2] = y + height - (thirdHeight * 2);
                ys[3] = y;
                ys[4] = y + height - (thirdHeight * 2);

                buffer.fillPolygon(xs, ys, 5);
                buffer.setColor(glyphColor);
                buffer.drawPolygon(xs, ys, 5);
                break;
            // Points right: the box runs to two thirds of the width and the tip sits at the right
            // edge halfway down. With width 12 and height 9 the box ends at x+7 and the tip is at
            // x+11, y+4.
            case NodeDesc.LOCATION_NORTHEAST:
            case NodeDesc.LOCATION_EAST:
            case NodeDesc.LOCATION_SOUTHEAST:
                xs[0] = x;
                xs[1] = x + (thirdWidth * 2) - 1;
                xs[2] = x + width - 1;
                xs[3] = x + (thirdWidth * 2) - 1;
                xs[4] = x;

                ys[0] = y + height - 1;
                ys[1] = y + height - 1;
                ys[2] = y + halfHeight;
                ys[3] = y;
                ys[4] = y;

                buffer.fillPolygon(xs, ys, 5);
                buffer.setColor(glyphColor);
                buffer.drawPolygon(xs, ys, 5);
                break;
            // Points down: the box spans from the top to two thirds of the height, and the tip is
            // at the bottom centre.
            case NodeDesc.LOCATION_SOUTH:
                xs[0] = x;
                xs[1] = x;
                xs[2] = x + halfWidth;
                xs[3] = x + width - 1;
                xs[4] = x + width - 1;

                ys[0] = y;
                ys[1] = y + (thirdHeight * 2) - 1;
                ys[2] = y + height - 1;
                ys[3] = y + (thirdHeight * 2) - 1;
                ys[4] = y;

                buffer.fillPolygon(xs, ys, 5);
                buffer.setColor(glyphColor);
                buffer.drawPolygon(xs, ys, 5);
                break;
            // Points left: the box fills the right two thirds and the tip is at the left edge
            // halfway down.
            case NodeDesc.LOCATION_SOUTHWEST:
            case NodeDesc.LOCATION_WEST:
            case NodeDesc.LOCATION_NORTHWEST:
                xs[0] = x + width - 1;
                xs[1] = x + width - 1;
                xs[2] = x + width - (thirdWidth * 2);
                xs[3] = x;
                xs[4] = x + width - (thirdWidth * 2);

                ys[0] = y + height - 1;
                ys[1] = y;
                ys[2] = y;
                ys[3] = y + halfHeight;
                ys[4] = y + height - 1;

                buffer.fillPolygon(xs, ys, 5);
                buffer.setColor(glyphColor);
                buffer.drawPolygon(xs, ys, 5);
            default:
                break;
            }
        }

        /**
         * Draws the glyph kind from GlyphAttribute.GLYPH using the measurements cached by
         * recalculate. Glyph kinds are compared by reference with the GlyphAttribute constants,
         * and a kind matching none draws nothing.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            int [] measurements = (int[])locStore.get(ContentType.GLYPH_MEASUREMENTS);

            int width = measurements[0];
            int height = measurements[1];
            // A glyph shrunk to zero by recalculate draws nothing; this also covers GLYPH_NONE.
            if ( width <=0 || height <=0 ) {
                return;
            }
            int halfWidth = measurements[2];
            int halfHeight = measurements[3];
            int thirdWidth = measurements[4];
            int thirdHeight = measurements[5];

            // The dynamic plus/minus is resolved from the data node the same way as in
            // recalculate, so the drawn kind matches the measured size: a node with outgoing links
            // shows a minus when NODE_EXPAND is true and a plus otherwise, and one without
            // outgoing links shows nothing.
            Integer glyphType = (Integer)nodeD._getAttribute(location, GlyphAttribute.GLYPH);
            if ( glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS ) {
                LayoutNode ln = (LayoutNode) nodeD.getAttribute(LayoutManager.LAYOUTNODE);
                Node n = ln.getDataNode();
                glyphType = GlyphAttribute.GLYPH_PLUS;
                Boolean expand = (Boolean) nodeD.getAttribute(InternalDescUtil.NODE_EXPAND);
                if (n.getLinksOutCount() > 0) {
                    if (expand != null && expand.booleanValue()) {
                        glyphType = GlyphAttribute.GLYPH_MINUS;
                    } else {
                        glyphType = GlyphAttribute.GLYPH_PLUS;
                    }
                } else {
                    glyphType = GlyphAttribute.GLYPH_NONE;
                }
            }

            if ( glyphType == GlyphAttribute.GLYPH_NONE ) {
                return;
            } else if ( glyphType == GlyphAttribute.GLYPH_PLUS ) {
                // The plus box is filled with the highlight or node background colour and outlined
                // in the glyph colour; the outline covers width by height because the far edges
                // are drawn at width-1 and height-1.
                if (nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR) );
                } else {
                    buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR) );
                }
                buffer.fillRect(x, y, width-1, height-1);
                buffer.setColor((Color)nodeD._getAttribute(location, GlyphAttribute.COLOR));
                buffer.drawRect(x, y, width-1, height-1);
                // The bars are inset 2 pixels from each edge: at width 9 the vertical bar is at
                // x+4 and runs from y+2 to y+6.
                buffer.drawLine(x + halfWidth, y + 2, x + halfWidth, y + height - 3);
                buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
            } else if ( glyphType == GlyphAttribute.GLYPH_MINUS ) {
                if (nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR) );
                } else {
                    buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR) );
                }
                buffer.fillRect(x, y, width-1, height-1);
                buffer.setColor((Color)nodeD._getAttribute(location, GlyphAttribute.COLOR));
                buffer.drawRect(x, y, width-1, height-1);
                buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
            } else if ( glyphType == GlyphAttribute.GLYPH_POINTEDPLUS ) {
                // Outside locations are shifted into the inside range so each direction shares one
                // case; the original location is still used to look up colours.
                int local_location = location;
                if ( InternalDescUtil.isOutside(local_location) ) {
                    local_location -= NodeDesc.LOCATION_OUTER;
                }

                drawPointedPentagon(buffer, nodeD, location, local_location, x, y, width, height, halfWidth, halfHeight, thirdWidth, thirdHeight );

                // Bars are centred on the box part of the pentagon rather than on its point. For
                // NORTHEAST to SOUTHEAST, for instance, the vertical bar sits at a third of the width.
                switch(local_location) {
                case NodeDesc.LOCATION_CENTER:
                    buffer.drawLine(x + halfWidth, y + 2, x + halfWidth, y + height - 3);
                    buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
                    break;
                // The bars centre on the box below the tip: at height 12 the horizontal bar is at
                // y+7 and the vertical bar runs from y+9 up to y+5.
                case NodeDesc.LOCATION_NORTH:
                    buffer.drawLine(x + 2, y + height -thirdHeight - 1, x + width - 3, y + height -thirdHeight - 1);
                    buffer.drawLine(x + halfWidth, y + height - 3, x + halfWidth, y + height + 1 - (thirdHeight * 2));
                    break;
                case NodeDesc.LOCATION_NORTHEAST:
                case NodeDesc.LOCATION_EAST:
                case NodeDesc.LOCATION_SOUTHEAST:
                    buffer.drawLine(x + thirdWidth, y + 2, x + thirdWidth, y + height - 3);
                    buffer.drawLine(x + 2, y + halfHeight, x - 2 + (thirdWidth * 2), y + halfHeight);
                    break;
                case NodeDesc.LOCATION_SOUTH:
                    buffer.drawLine(x + 2, y + thirdHeight, x + width - 3, y + thirdHeight);
                    buffer.drawLine(x + halfWidth, y + 2, x + halfWidth, y - 2 + (thirdHeight * 2));
                    break;
                case NodeDesc.LOCATION_SOUTHWEST:
                case NodeDesc.LOCATION_WEST:
                case NodeDesc.LOCATION_NORTHWEST:
                    buffer.drawLine(x + width - thirdWidth - 1, y + 2, x + width - thirdWidth - 1, y + height - 3);
                    buffer.drawLine(x + width - 3, y + halfHeight, x + width + 1 - (thirdWidth * 2), y + halfHeight);
                    break;
                default:
                    break;
                }
            } else if ( glyphType == GlyphAttribute.GLYPH_POINTEDMINUS ) {
                // Same pentagon as the pointed plus, with only the horizontal bar, placed at the
                // same height or width.
                int local_location = location;
                if ( InternalDescUtil.isOutside(local_location) ) {
                    local_location -= NodeDesc.LOCATION_OUTER;
                }

                drawPointedPentagon(buffer, nodeD, location, local_location, x, y, width, height, halfWidth, halfHeight, thirdWidth, thirdHeight );
                switch(local_location) {
                case NodeDesc.LOCATION_CENTER:
                    buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
                    break;
                case NodeDesc.LOCATION_NORTH:
                    buffer.drawLine(x + 2, y + height -thirdHeight - 1, x + width - 3, y + height -thirdHeight - 1);
                    break;
                case NodeDesc.LOCATION_NORTHEAST:
                case NodeDesc.LOCATION_EAST:
                case NodeDesc.LOCATION_SOUTHEAST:
                    buffer.drawLine(x + 2, y + halfHeight, x - 2 + (thirdWidth * 2), y + halfHeight);
                    break;
                case NodeDesc.LOCATION_SOUTH:
                    buffer.drawLine(x + 2, y + thirdHeight, x + width - 3, y + thirdHeight);
                    break;
                case NodeDesc.LOCATION_SOUTHWEST:
                case NodeDesc.LOCATION_WEST:
                case NodeDesc.LOCATION_NORTHWEST:
                    buffer.drawLine(x + width - 3, y + halfHeight, x + width + 1 - (thirdWidth * 2), y + halfHeight);
                default:
                    break;
                }
            } else if ( glyphType == GlyphAttribute.GLYPH_POINTEDEMPTY ) {
                // Only the outlined pentagon, without bars.
                int local_location = location;
                if ( InternalDescUtil.isOutside(local_location) ) {
                    local_location -= NodeDesc.LOCATION_OUTER;
                }

                drawPointedPentagon(buffer, nodeD, location, local_location, x, y, width, height, halfWidth, halfHeight, thirdWidth, thirdHeight );
            } else if ( glyphType == GlyphAttribute.GLYPH_EMPTYBOX ) {
                // A plain box in the background fill and glyph outline, sized like the plus box.
                if (nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR) );
                } else {
                    buffer.setColor( (Color) nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR) );
                }
                buffer.fillRect(x, y, width-1, height-1);
                buffer.setColor((Color)nodeD._getAttribute(location, GlyphAttribute.COLOR));
                buffer.drawRect(x, y, width-1, height-1);
            } else if ( glyphType == GlyphAttribute.GLYPH_FILLEDBOX ) {
                // Filled in the glyph colour with no separate outline.
                buffer.setColor((Color)nodeD._getAttribute(location, GlyphAttribute.COLOR));
                buffer.fillRect(x, y, width-1, height-1);
            }
        }

        /**
         * Chooses a base size of 9 by 9, stretches one side to 12 for pointed glyphs, applies the
         * zoom, and caches the size with its halves and thirds.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
            int[] measurements = new int[6];
            int width = 9;
            int height = 9;
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            Integer glyphType = (Integer)nodeD._getAttribute(location, GlyphAttribute.GLYPH);
            // Resolves the dynamic plus/minus exactly as draw does; only GLYPH_NONE changes the
            // size, to zero.
            if ( glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS ) {
                LayoutNode ln = (LayoutNode) nodeD.getAttribute(LayoutManager.LAYOUTNODE);
                Node n = ln.getDataNode();
                glyphType = GlyphAttribute.GLYPH_PLUS;
                Boolean expand = (Boolean) nodeD.getAttribute(InternalDescUtil.NODE_EXPAND);
                if (n.getLinksOutCount() > 0) {
                    if (expand != null && expand.booleanValue()) {
                        glyphType = GlyphAttribute.GLYPH_MINUS;
                    } else {
                        glyphType = GlyphAttribute.GLYPH_PLUS;
                    }
                } else {
                    glyphType = GlyphAttribute.GLYPH_NONE;
                }
            }

            // GLYPH_NONE takes no space, so nothing is reserved beside the node.
            if ( glyphType == GlyphAttribute.GLYPH_NONE ) {
                width = 0;
                height = 0;
            } else if ( glyphType == GlyphAttribute.GLYPH_POINTEDPLUS ||
                        glyphType == GlyphAttribute.GLYPH_POINTEDMINUS ||
                        glyphType == GlyphAttribute.GLYPH_POINTEDEMPTY ) {
                // Outside locations are shifted down by LOCATION_OUTER so they reuse the inside
                // cases.
                int local_location = location;
                if ( InternalDescUtil.isOutside(local_location) ) {
                    local_location -= NodeDesc.LOCATION_OUTER;
                }
                // Pointed glyphs grow along the pointing axis: north and south become 9 wide by 12
                // high, the four east and west kinds 12 wide by 9 high, and a centred one stays 9
                // by 9.
                switch(local_location) {
                case NodeDesc.LOCATION_NORTH:
                case NodeDesc.LOCATION_SOUTH:
                    height = 12;
                    break;
                case NodeDesc.LOCATION_NORTHEAST:
                case NodeDesc.LOCATION_EAST:
                case NodeDesc.LOCATION_SOUTHEAST:
                case NodeDesc.LOCATION_SOUTHWEST:
                case NodeDesc.LOCATION_WEST:
                case NodeDesc.LOCATION_NORTHWEST:
                    width = 12;
                    break;
                default:
                    break;
                }
            }

            // Each side is zoomed and rounded on its own: 9 at zoom 0.5 is 4.5, which rounds to 5.
            width = (int)Math.round(width * zoomFactor);
            height = (int)Math.round(height * zoomFactor);
            // Sides under 5 pixels drop to 0: 9 at zoom 0.4 rounds to 4 and becomes 0. A zero side
            // makes draw return early, although the other side may still report a non-zero size.
            if (width < 5) {
                width = 0;
            }
            if (height < 5) {
                height = 0;
            }

            measurements[0] = width;
            measurements[1] = height;
            // Halves and thirds use integer division: a 12-pixel side gives 6 and 4, a 9-pixel
            // side 4 and 3. When either side is 0 these slots stay 0.
            if (!((width == 0) || (height == 0))) {
                int halfWidth = width/2;
                int halfHeight = height/2;
                int thirdWidth = width/3;
                int thirdHeight = height/3;

                measurements[2] = width/2;
                measurements[3] = height/2;
                measurements[4] = width/3;
                measurements[5] = height/3;
            }
            // The glyph kind itself is not cached; draw reads it again, so it must not change
            // between recalculate and draw if the size is to fit.
            locStore.put(ContentType.GLYPH_MEASUREMENTS, measurements);
            locStore.put(ContentType.WIDTH, new Integer(width));
            locStore.put(ContentType.HEIGHT, new Integer(height));
        }

        /**
         * Returns the cached integer width; it is 0 for a hidden or too small glyph.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            return ((Integer)locStore.get(ContentType.WIDTH)).intValue();
        }

        public double getHeight(NodeDesc nodeD, int location, boolean drawFull) {
            Hashtable locStore = (Hashtable)nodeD.locStores.get(NodeDesc.intToInteger[location]);
            return ((Integer)locStore.get(ContentType.HEIGHT)).intValue();
        }

        /**
         * Glyphs carry no text, so a search never matches them.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj) {
            return false;
        }
    }

    /**
     * A content kind with no size and no drawing; getContentKey returns null for it and
     * changesActiveContent stays false.
     */
    protected static class EmptyType extends ContentType {
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
        }

        /**
         * Always zero, so layout reserves no space for this location whether or not recalculate
         * ran.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull) {
            return 0.0;
        }

        public double getHeight(NodeDesc nodeD, int location, boolean drawFull) {
            return 0.0;
        }

        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull) {
        }

        public boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object obj) {
            return false;
        }

    }
}
