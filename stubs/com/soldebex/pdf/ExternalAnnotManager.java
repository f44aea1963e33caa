// Part of the PDF library stand-in (the library is not rebuilt here): collaborative annotation undo/redo. The
// stand-in has no external annotation store, so every member reports that.
package com.soldebex.pdf;

public class ExternalAnnotManager {
	public ExternalAnnotManager(long handle) {
	}

	private static UnsupportedOperationException none() {
		return new UnsupportedOperationException("external annotation manager is not part of the renderer stand-in");
	}

	public String undo() { throw none(); }
	public String redo() { throw none(); }
	public String getNextUndoInfo() { throw none(); }
	public String getNextRedoInfo() { throw none(); }
	public String takeSnapshot(String info) { throw none(); }
	public Rect jumpToAnnotWithID(String id) { throw none(); }
}
