/*
 * Defines the image content keys and checks values for them. IMAGE holds an Image, IMAGE_SOURCE a
 * String and RESIZE_ON_ZOOM a Boolean, null is accepted for each, and keys compare equal by key
 * string.
 */
package oracle.viz.iview.types;

import java.awt.Image;

public class ImageAttribute extends ContentAttribute {

    public static final ImageAttribute IMAGE_SOURCE = new ImageAttribute(
        "ImageSource");
    public static final ImageAttribute IMAGE = new ImageAttribute("Image");
    public static final ImageAttribute RESIZE_ON_ZOOM = new ImageAttribute("ResizesOnZoom");
    private String attributeKeyStr = null;

    protected ImageAttribute(String key) {
        attributeKeyStr = key;
    }

    /**
     * Keys are matched by identity, so an ImageAttribute that has one of these key strings but is
     * not one of these instances is rejected for any non-null value.
     */
    public static boolean isValidType(ImageAttribute attribute, Object value) {
        if( value == null ) return true;
        if( attribute == IMAGE ) return value instanceof Image;
        else if( attribute == IMAGE_SOURCE )
            return value instanceof String;
        else if( attribute == RESIZE_ON_ZOOM )
            return value instanceof Boolean;
        return false;
    }


    public boolean equals(Object obj) {
        if (obj instanceof ImageAttribute) {
            ImageAttribute na = (ImageAttribute) obj;
            return attributeKeyStr.equals(na.attributeKeyStr);
        }
        return false;
    }

    public String toString() {
        return "ImageAttr(" + attributeKeyStr + ")";
    }

    protected ContentType getType() {
        return ContentType.IMAGE;

    }
}
