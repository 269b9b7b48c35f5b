/*
 * Defines the label content keys, the Integer constants used with TRUNCPOSITION and
 * BACKGROUNDCOLOR, and a type check for each key's value. Two keys, ATTRIBUTEDLABEL and
 * NAMEVALUEMAP, are instances of private subclasses whose only change is the ContentType they
 * report. Code that switches on getType can therefore tell them apart from a plain label, while
 * isValidType and equals treat them like any other LabelAttribute.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedString;
import java.util.Map;

public class LabelAttribute extends ContentAttribute {

    public static final LabelAttribute ANTIALIAS = new LabelAttribute(
        "AntiAlias");
   public static final LabelAttribute BACKGROUNDCOLOR = new LabelAttribute
        ("BackgroundColor");
    public static final LabelAttribute COLOR = new LabelAttribute("Color");
    public static final LabelAttribute FONT = new LabelAttribute(
        "Font");
    public static final LabelAttribute LABEL = new LabelAttribute(
        "Label");
    /**
     * Declared as LabelAttribute but built from the private subclass, so getType on this constant
     * returns ContentType.ATTRIBUTEDLABEL rather than LABEL.
     */
    public static final LabelAttribute ATTRIBUTEDLABEL = new AttributedLabelAttribute(
        "AttributedLabel");
    public static final LabelAttribute NAMEVALUEMAP = new NameValueMapLabelAttribute("NameValueMap");
    public static final LabelAttribute NAMEVALUEDISTANCE = new LabelAttribute("NameValueDistance");
    public static final LabelAttribute MINFONTSIZE = new LabelAttribute(
        "MinFontSize");
    public static final LabelAttribute SLICE = new LabelAttribute("Slice");
    public static final LabelAttribute SLICELENGTH = new LabelAttribute(
        "SliceLength");
    public static final LabelAttribute TRUNCATE = new LabelAttribute(
        "Truncate");
    public static final LabelAttribute TRUNCLENGTH = new LabelAttribute(
        "TruncLength");
    public static final LabelAttribute TRUNCPOSITION = new LabelAttribute(
        "TruncPosition");

    /**
     * Values for TRUNCPOSITION, although isValidType accepts any Integer there, not only these
     * four.
     */
    public static final Integer TRUNCPOSITION_SHOW_LEFT = new Integer(0);
    public static final Integer TRUNCPOSITION_SHOW_MIDDLE = new Integer(1);
    public static final Integer TRUNCPOSITION_SHOW_RIGHT = new Integer(2);
    public static final Integer TRUNCPOSITION_SHOW_SPLIT = new Integer(3);

    /**
     * An Integer that BACKGROUNDCOLOR accepts in place of a Color.
     */
    public static final Integer BACKGROUNDCOLOR_NODECOLOR = new Integer(0);



    private String attributeKeyStr = null;

    protected LabelAttribute(String key) {
        attributeKeyStr = key;
    }

    /**
     * Null passes for every key. Keys are compared by identity and grouped by value type: for
     * example, SLICE with Boolean.TRUE passes, while TRUNCLENGTH with a Long fails because only
     * Integer is accepted. BACKGROUNDCOLOR is the only key that takes two types.
     */
    public static boolean isValidType(LabelAttribute attribute, Object value) {
        if( value == null ) return true;
        if( attribute == ANTIALIAS || attribute == SLICE || attribute == TRUNCATE ) {
            return value instanceof Boolean;
      } else if (attribute == LABEL) {
            return value instanceof String;
      } else if (attribute == ATTRIBUTEDLABEL) {
            return value instanceof AttributedString;
      } else if (attribute == NAMEVALUEMAP) {
            return value instanceof Map;
      } else if (attribute == COLOR) {
            return value instanceof Color;
        } else if( attribute == MINFONTSIZE || attribute == SLICELENGTH || attribute == TRUNCPOSITION || attribute == TRUNCLENGTH
                || attribute == NAMEVALUEDISTANCE ) {
            return value instanceof Integer;
        } else if( attribute == FONT ) {
            return value instanceof Font;
        } else if( attribute == BACKGROUNDCOLOR ) {
            return value instanceof Color || value instanceof Integer;
      }
        return false;
    }
    /**
     * Any LabelAttribute, subclasses included, with the same key string is equal. A GlyphAttribute
     * keyed Color is never equal to COLOR here.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LabelAttribute) {
            LabelAttribute na = (LabelAttribute) obj;
            return attributeKeyStr.equals(na.attributeKeyStr);
        }
        return false;
    }

    public String toString() {
        return "LabelAttr(" + attributeKeyStr + ")";
    }

    protected ContentType getType() {
        return ContentType.LABEL;
    }

    private static class AttributedLabelAttribute extends LabelAttribute {

    public AttributedLabelAttribute(String key) {
        super(key);
    }

        protected ContentType getType() {
            return ContentType.ATTRIBUTEDLABEL;

    }
}

    private static class NameValueMapLabelAttribute extends LabelAttribute {

        public NameValueMapLabelAttribute( String key ) {
      super( key );
    }

    protected ContentType getType() {
            return ContentType.NAMEVALUEMAP;
    }
    }
}
