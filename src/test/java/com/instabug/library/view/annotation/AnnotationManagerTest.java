/*
 * Checks stacking and undo for annotation editors held by AnnotationManager, plus hit testing on
 * each editor's rectangle. A change is recorded by pushing the editor to history. Undo first
 * restores the editor's earlier state; once that editor has nothing left to undo, undo removes it
 * from the manager and returns it.
 */
package com.instabug.library.view.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotationManagerTest {
	/**
	 * Wraps a new editor around a rectangle given as left, top, right and bottom.
	 */
	private static AnnotationEditor editorAt(float l, float t, float r, float b) {
		AnnotationEditor editor = new AnnotationEditor(new AnnotationMode());
		editor.setRect(new AnnotationRect(l, t, r, b));
		return editor;
	}

	@Test
	public void movesAShapeAndUndoesStepByStep() {
		AnnotationManager manager = new AnnotationManager();
		AnnotationEditor box = editorAt(10, 10, 50, 50);
		manager.addTop(box);

		// After resize(100, 0), the 10 to 50 box covers (120, 20) but no longer (20, 20). The
		// first undo brings the old box back and returns null while the editor stays.
		box.resize(100, 0);
		box.saveState();
		manager.pushHistory(box);
		assertTrue(box.hitTest(new PointF(120, 20)));
		assertFalse(box.hitTest(new PointF(20, 20)));

		assertNull(manager.undo());
		assertTrue(box.hitTest(new PointF(20, 20)));
		assertEquals(1, manager.size());

		// nothing left to undo on the editor: the manager drops it
		assertSame(box, manager.undo());
		assertEquals(0, manager.size());
	}

	@Test
	public void bottomItemsStayBelowTopItemsAndDisabledShapesIgnoreHits() {
		AnnotationManager manager = new AnnotationManager();
		AnnotationEditor top = editorAt(0, 0, 10, 10);
		AnnotationEditor bottom = editorAt(0, 0, 10, 10);
		manager.addTop(top);
		// addBottom puts its item at index 0, beneath the earlier top item, which moves to index
		// 1.
		manager.addBottom(bottom);
		assertSame(bottom, manager.getItem(0));
		assertSame(top, manager.getItem(1));

		// A disabled editor ignores hits; undoing the pushed state makes it hit again.
		top.setEnabled(false);
		manager.pushHistory(top);
		assertFalse(top.hitTest(new PointF(5, 5)));
		manager.undo();
		assertTrue(top.hitTest(new PointF(5, 5)));
	}
}
