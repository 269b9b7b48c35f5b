/*
 * Empty abstract base that the content and link attribute key classes extend.
 */
package oracle.viz.iview.types;

public abstract class Attribute {
    protected Attribute() {
    }
}
