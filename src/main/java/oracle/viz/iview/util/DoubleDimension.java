package oracle.viz.iview.util;

/**
 * A width and a height held as doubles.
 */
public class DoubleDimension {
	private double width;
	private double height;

	public DoubleDimension(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
