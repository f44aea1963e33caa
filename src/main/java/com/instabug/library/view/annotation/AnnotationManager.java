/*
 * Holds annotation editors in a bottom and a top layer, with one undo stack shared by all of them.
 * items is rebuilt as bottomItems followed by topItems, so top-layer editors come last in
 * getItems. undo pops the most recently pushed editor; if that editor has no step left to undo,
 * the editor is removed.
 */
package com.instabug.library.view.annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AnnotationManager {
    private List<AnnotationEditor> items = new ArrayList<>();
    private List<AnnotationEditor> topItems = new ArrayList<>();
    private List<AnnotationEditor> bottomItems = new ArrayList<>();
    private Stack<AnnotationEditor> history = new Stack<>();


    private void rebuildItems() {
        items.clear();
        items.addAll(bottomItems);
        items.addAll(topItems);
    }

    public AnnotationEditor getItem(int i) {
        return this.items.get(i);
    }

    public List<AnnotationEditor> getItems() {
        return this.items;
    }

    public void addTop(AnnotationEditor item) {
        topItems.add(item);
        rebuildItems();
        history.add(item);
    }

    public int size() {
        return items.size();
    }

    public void addBottom(AnnotationEditor item) {
        bottomItems.add(item);
        rebuildItems();
        history.add(item);
    }

    /**
     * Returns the editor only when it was removed. When the editor undid a step, or the stack is
     * empty, it returns null.
     */
    public AnnotationEditor undo() {
        if (history.size() > 0) {
            AnnotationEditor item = history.pop();

            if (!item.undo()) {
                this.remove(item);

                return item;
            }
        }

        return null;
    }

    public void remove(AnnotationEditor item) {
        if (!topItems.remove(item)) {
            bottomItems.remove(item);
        }

        items.remove(item);

        int i;
        // Loops until no occurrence remains, because addTop, addBottom and pushHistory can place
        // the same editor on the stack many times.
        while((i = history.indexOf(item)) != -1) {
            history.remove(i);
        }
    }

    public int indexOf(AnnotationEditor item) {
        return this.items.indexOf(item);
    }

    public void pushHistory(AnnotationEditor item) {
        this.history.push(item);
    }
}
