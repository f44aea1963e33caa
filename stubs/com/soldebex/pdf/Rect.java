// Stands in for the PDF library's rectangle (the library is not rebuilt here): PDF user-space points, y up.
package com.soldebex.pdf;

/**
 * Each Rect takes a Handles id when it is built; the long-handle constructor copies the Rect
 * registered under that id, and leaves all four corners 0 if none is alive.
 */
public class Rect {
	public final long handle;
	double x1, y1, x2, y2;

	public Rect() {
		handle = Handles.id(this);
	}

	public Rect(long h) {
		this();
		Rect r = (Rect) Handles.get(h);
		if (r != null) set(r.x1, r.y1, r.x2, r.y2);
	}

	public Rect(double x1, double y1, double x2, double y2) {
		this();
		set(x1, y1, x2, y2);
	}

	void set(double x1, double y1, double x2, double y2) {
		this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
	}

	public double getX1() { return x1; }
	public double getY1() { return y1; }
	public double getX2() { return x2; }
	public double getY2() { return y2; }
	public double getWidth() { return Math.abs(x2 - x1); }
	public double getHeight() { return Math.abs(y2 - y1); }

	public long __GetHandle() { return handle; }

	boolean contains(double x, double y) {
		return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
	}
}
