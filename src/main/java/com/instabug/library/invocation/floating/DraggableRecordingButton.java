/*
 * Draggable floating button that moves by changing the margins of its FrameLayout params, and
 * keeps the owning trigger's buttonX/buttonY in step. Touches go first to a gesture detector, and
 * a recognised downward fling snaps the button to a corner. Otherwise down, move and up events
 * drag the button, treat a short press as a click and snap it to the nearest corner on release.
 * EdgeSnapAnimator does the snapping by calling moveTo again and again.
 */
package com.instabug.library.invocation.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.instabug.library.R;
import com.instabug.library.internal.view.floatingactionbutton.RecordingFloatingActionButton;

public class DraggableRecordingButton extends RecordingFloatingActionButton {
    final FloatingButtonTrigger owner;

    /**
     * Raw screen coordinates of the previous touch event, so each move uses the change since the
     * last event.
     */
    private float lastRawX;
    private float lastRawY;
    private long touchDownTime;
    private boolean enabled = true;
    /**
     * True between ACTION_DOWN and ACTION_UP; while set, the auto-snap check in dragBy is skipped.
     */
    private boolean dragging = false;
    private EdgeSnapAnimator edgeSnapAnimator;
    private GestureDetector gestureDetector;

    public DraggableRecordingButton(FloatingButtonTrigger owner, Context context) {
        super(context);
        this.owner = owner;
        this.gestureDetector = new GestureDetector(context, new FlingGestureListener());

        this.edgeSnapAnimator = new EdgeSnapAnimator(this);

        this.setId(R.id.instabug_floating_button);
    }

    /**
     * Picks the corner in the quadrant that holds the button's top-left point, e.g. buttonX 700 on
     * a 1080-wide screen is at least 540, so targetX is maxX.
     */
    final void hide() {
        int targetX;
        int targetY;

        if (owner.buttonX >= owner.screenWidth / 2)
            targetX = owner.maxX;
        else
            targetX = owner.minX;

        if (owner.buttonY >= owner.screenHeight / 2)
            targetY = owner.maxY;
        else
            targetY = owner.minY;

        edgeSnapAnimator.animateTo(targetX, targetY);
    }

    void dragBy(float dragX, float dragY) {
        // Moves only if the new top stays past 50 px; the mini buttons are laid out again to
        // follow, collapsed if open, and the hint is removed.
        if (owner.buttonY + dragY > 50) {
            moveTo((int) (owner.buttonX + dragX), (int) (owner.buttonY + dragY));
            owner.layoutActions();

            if (owner.actionsExpanded) {
                owner.collapseActions();
            }

            owner.hideHint();
        }

        // Outside a touch drag, a right margin within 50 px of zero together with a top margin
        // within 250 px of the vertical middle snaps the button to a corner.
        if (enabled && !dragging) {
            if (Math.abs(owner.buttonParams.rightMargin) < 50) {
                int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                if (Math.abs(owner.buttonParams.topMargin - screenHeight / 2) < 250) {
                    hide();
                }
            }
        }
    }

    /**
     * Sets each pair of opposite margins from the one position, so left plus right and top plus
     * bottom add up to the screen size.
     */
    void moveTo(int x, int y) {
        owner.buttonX = x;
        owner.buttonY = y;
        owner.buttonParams.leftMargin = owner.buttonX;
        owner.buttonParams.rightMargin = owner.screenWidth - owner.buttonX;

        if (owner.orientation == Configuration.ORIENTATION_LANDSCAPE && owner.screenRealWidth > owner.screenWidth) {
            // Adds 48 dp, converted to pixels, to the right margin, e.g. 96 px at density 2.
            owner.buttonParams.rightMargin += 48 * owner.density;
        }

        owner.buttonParams.topMargin = owner.buttonY;
        owner.buttonParams.bottomMargin = owner.screenHeight - owner.buttonY;

        setLayoutParams(owner.buttonParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = enabled && gestureDetector.onTouchEvent(event);
        if (handled) {
            hide();
        } else {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    // Stops any running snap so the animation does not move the button against the
                    // finger.
                    edgeSnapAnimator.cancel();
                    dragging = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // A press shorter than 200 ms counts as a tap.
                    boolean wasTap = (System.currentTimeMillis() - touchDownTime) < 200;

                    if (wasTap) {
                        performClick();
                    }

                    dragging = false;
                    hide();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        float dragX = rawX - lastRawX;
                        float dragY = rawY - lastRawY;
                        dragBy(dragX, dragY);
                    }
                    break;
            }
            lastRawX = rawX;
            lastRawY = rawY;
        }
        // Always consumes the touch.
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Keeps the owner's params field pointing at the object the view uses; the cast assumes
        // FrameLayout params.
        owner.buttonParams = (FrameLayout.LayoutParams) params;
        super.setLayoutParams(params);
    }
}
