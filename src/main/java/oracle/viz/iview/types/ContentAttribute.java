/*
 * Base for content attribute keys. The static isValidType checks a value against the key it will
 * be stored under by passing the check on to the glyph, image or label subclass. getType lets each
 * key family report its ContentType and returns null at this level.
 */
package oracle.viz.iview.types;

public class ContentAttribute extends Attribute {
    protected static ContentAttribute ACTIVE_CONTENT = new ContentAttribute("ActiveNodePart");
    private String attributeKeyStr = null;
    protected ContentAttribute() {
        attributeKeyStr="";
    }

    protected ContentAttribute(String key) {
        attributeKeyStr = key;
    }

    protected ContentType getType() {
        return null;
    }


    /**
     * A null value passes for every key. Any key that is not recognised, including a plain
     * ContentAttribute other than ACTIVE_CONTENT, is rejected.
     */
    public static boolean isValidType(ContentAttribute attribute, Object value) {
        if( value == null ) return true;
        if( attribute == ACTIVE_CONTENT  ) {
            return value instanceof ContentType;
        }
        if( attribute instanceof GlyphAttribute ) {
            return GlyphAttribute.isValidType((GlyphAttribute)attribute, value);
        }
        else if( attribute instanceof ImageAttribute ) {
            return ImageAttribute.isValidType((ImageAttribute)attribute, value);
        }
        else if( attribute instanceof LabelAttribute ) {
            return LabelAttribute.isValidType((LabelAttribute)attribute, value);
        }
        return false;
    }
}
