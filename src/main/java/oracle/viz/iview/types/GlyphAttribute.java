/*
 * Defines the two glyph content keys, COLOR and GLYPH, along with Integer constants that name the
 * glyph shapes stored under GLYPH. isValidType checks by key identity that a value is a Color or
 * an Integer. getGlyphString turns a shape constant back into its qualified constant name, and
 * keys compare equal by their key string.
 */
package oracle.viz.iview.types;

import java.awt.Color;

public class GlyphAttribute extends ContentAttribute {

    public static final GlyphAttribute COLOR = new GlyphAttribute(
        "Color");
    public static final GlyphAttribute GLYPH = new GlyphAttribute(
        "Glyph");

    /**
     * Each shape code is a distinct Integer object, and getGlyphString matches them by identity,
     * so pass these constants rather than values that are merely equal to them.
     */
    public static final Integer GLYPH_NONE = new Integer(0);
    public static final Integer GLYPH_PLUS = new Integer(1);
    public static final Integer GLYPH_MINUS = new Integer(2);
    public static final Integer GLYPH_EMPTYBOX = new Integer(3);
    public static final Integer GLYPH_POINTEDPLUS = new Integer(4);
    public static final Integer GLYPH_POINTEDMINUS = new Integer(5);
    public static final Integer GLYPH_POINTEDEMPTY = new Integer(6);
    public static final Integer GLYPH_FILLEDBOX = new Integer(7);
    public static final Integer GLYPH_DYNAMIC_PLUSMINUS = new Integer(8);
    private String attributeKeyStr = null;

    protected GlyphAttribute(String key) {
        attributeKeyStr = key;
    }

    /**
     * Null is valid for either key. Keys are matched by identity, so only COLOR and GLYPH
     * themselves accept anything. GLYPH takes any Integer, not only the shape constants.
     */
    public static boolean isValidType(GlyphAttribute attribute, Object value) {
        if( value == null ) return true;
        if( attribute == COLOR ) return value instanceof Color;
        else if( attribute == GLYPH ) return value instanceof Integer;
        return false;
    }

    /**
     * Null maps to the GLYPH_NONE name, just as GLYPH_NONE itself does. An Integer that is not one
     * of the constant objects, such as new Integer(3), falls through every branch and yields null.
     */
    public static String getGlyphString(Integer glyph) {
        String retString = null;
        if( glyph == null ) {
            retString = "GlyphAttribute.GLYPH_NONE";
        }
        else if( glyph == GLYPH_NONE ) {
            retString = "GlyphAttribute.GLYPH_NONE";
        }
        else if( glyph == GLYPH_PLUS ) {
            retString = "GlyphAttribute.GLYPH_PLUS";
        }
        else if( glyph == GLYPH_MINUS ) {
            retString = "GlyphAttribute.GLYPH_MINUS";
        }
        else if( glyph == GLYPH_EMPTYBOX ) {
            retString = "GlyphAttribute.GLYPH_EMPTYBOX";
        }
        else if( glyph == GLYPH_POINTEDPLUS ) {
            retString = "GlyphAttribute.GLYPH_POINTEDPLUS";
        }
        else if( glyph == GLYPH_POINTEDMINUS ) {
            retString = "GlyphAttribute.GLYPH_POINTEDMINUS";
        }
        else if( glyph == GLYPH_POINTEDEMPTY ) {
            retString = "GlyphAttribute.GLYPH_POINTEDEMPTY";
        }
        else if( glyph == GLYPH_FILLEDBOX ) {
            retString = "GlyphAttribute.GLYPH_FILLEDBOX";
        }
        else if( glyph == GLYPH_DYNAMIC_PLUSMINUS ) {
            retString = "GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS";
        }
        return retString;
    }


    /**
     * Equal to any GlyphAttribute with the same key string, so the label COLOR key, although it is
     * also keyed Color, is never equal to it.
     */
    public boolean equals(Object obj) {
        if (obj instanceof GlyphAttribute) {
            GlyphAttribute na = (GlyphAttribute) obj;
            return attributeKeyStr.equals(na.attributeKeyStr);
        }
        return false;
    }

    public String toString() {
        return "GlyphAttr(" + attributeKeyStr + ")";
    }

    protected ContentType getType() {
        return ContentType.GLYPH;

    }
}
