/*
 * Puts a round, draggable button on top of the current activity's decor view, and a click calls
 * the listener with an empty Uri array. Each show builds a new container and button and measures
 * the screen again. On the first show the button is placed from the configured edge and margin; on
 * later shows its last position is rescaled to the new screen size. The manager's fields hold the
 * shared geometry and position. DraggableButton reads and writes them, and its SnapAnimator eases
 * the button toward an edge over 400 ms on the main thread.
 */
package com.instabug.library.invocation.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.invocation.a_2;
import com.instabug.library.invocation.util.InstabugFloatingButtonEdge;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

public class FloatingButtonManager implements View.OnClickListener, FloatingDisplay {


    /**
     * Holds the edge and the vertical start margin for the button; the defaults are the right edge
     * and 250.
     */
    public static class FloatingPosition {
        public InstabugFloatingButtonEdge edge = InstabugFloatingButtonEdge.RIGHT;
        public int margin = 250;
    }


    /**
     * This is 56 dp converted to pixels; at density 2.0 it is 112 px.
     */
    int buttonSize;
    int screenWidth;
    /**
     * realWidth and realHeight are the full display size including system bars; they stay 0 below
     * API 17.
     */
    int realWidth = 0;

    int screenHeight = 0;
    int realHeight = 0;
    int orientation = 0;
    float density;

    /**
     * Stays null until the first show, so its null check tells a first placement apart from a
     * rescale; DraggableButton.setLayoutParams keeps it in sync.
     */
    FrameLayout.LayoutParams layoutParams;
    /**
     * The button's current top-left offset in pixels, kept across shows so it can be rescaled.
     */
    int posX, posY = 0;
    private a_2 listener;

    private ButtonContainer container;


    public FloatingButtonManager(a_2 listener) {
        this.listener = listener;
    }

    private void showButton(Activity activity) {
        container = new ButtonContainer(activity);
        orientation = activity.getResources().getConfiguration().orientation;
        // The previous size is captured before the screen is measured again, because the rescale
        // below divides by it.
        final int oldWidth = screenWidth;
        final int oldHeight = screenHeight;
        density = activity.getResources().getDisplayMetrics().density;
        DisplayMetrics realMetrics = new DisplayMetrics();
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // getRealMetrics needs API 17, so on older devices the landscape adjustment in setPosition
        // never applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getRealMetrics(realMetrics);
            realHeight = realMetrics.heightPixels;
            realWidth = realMetrics.widthPixels;
        }

        buttonSize = (int) (56 * density);


        DraggableButton button = new DraggableButton(this, activity);


        ShapeDrawable shadow = new ShapeDrawable(new OvalShape());
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        shadow.getPaint().setColor(Instabug.getPrimaryColor());
        background.getPaint().setColor(Instabug.getPrimaryColor());

        Drawable[] drawables = new Drawable[2];
        drawables[0] = shadow;
        drawables[1] = background;

        LayerDrawable drawable = new LayerDrawable(drawables);
        drawable.setLayerInset(0, 0, 0, 0, 0);
        // The background is inset 2 px inside the same-coloured shadow layer, which leaves a 2 px
        // ring around it.
        drawable.setLayerInset(1, 2, 2, 2, 2);

        button.setBackgroundDrawable(drawable);

        Drawable drawable1 = activity.getResources().getDrawable(R.drawable.instabug_ic_floating_btn);
        assert drawable1 != null;
        button.setImageDrawable(drawable1);
        button.setScaleType(ImageButton.ScaleType.CENTER);

        if (layoutParams == null) {
            // These locals hide the fields; setPosition then writes the real posX and posY.
            int posX;
            int posY;

            if (com.instabug.library.invocation.b.b().e().a().edge == InstabugFloatingButtonEdge.LEFT) {
                layoutParams = new FrameLayout.LayoutParams(
                        buttonSize,
                        buttonSize,
                        Gravity.TOP | Gravity.LEFT // left top corner
                );
                button.setLayoutParams(layoutParams);
                // The value -10 lets the button stick 10 px past the left edge.
                posX = -10;
                posY = com.instabug.library.invocation.b.b().e().a().margin;
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        buttonSize,
                        buttonSize,
                        Gravity.TOP | Gravity.RIGHT // Right top corner
                );
                button.setLayoutParams(layoutParams);
                // With RIGHT gravity, setPosition turns this into rightMargin = screenWidth - posX
                // = -10; for example, width 1080 gives posX 1090, so the button sits 10 px past
                // the right edge.
                posX = screenWidth + 10;
                posY = com.instabug.library.invocation.b.b().e().a().margin;
            }


            button.setPosition(posX, posY);

        } else {
            // Rescale the previous position to the new screen size
            float rawPosX = (float) (this.posX * screenWidth) / (float) oldWidth;
            float rawPosY = (float) (posY * screenHeight) / (float) oldHeight;
            this.posX = Math.round(rawPosX);
            this.posY = Math.round(rawPosY);

            layoutParams.leftMargin = this.posX;
            layoutParams.rightMargin = screenWidth - this.posX;
            layoutParams.topMargin = this.posY;
            layoutParams.bottomMargin = screenHeight - this.posY;
            button.setLayoutParams(layoutParams);
            // Starts from the rescaled spot and animates back onto an edge.
            button.snapToEdge();
        }
        button.setOnClickListener(this);
        // This replaces the CENTER scale type set above, so an oversized icon is shrunk to fit.
        button.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
        container.addView(button);


        // The container fills the whole decor view and acts as a full-window overlay that holds
        // the button.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }

    private void hideButton() {
        if (container != null) {
            container.setOnClickListener(null);
            // Detaches only if the container is still attached, so a hide with nothing shown does
            // nothing.
            if (container.getParent() != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }

    }

    @Override
    public void show() {
        Activity currentActivity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            showButton(currentActivity);
        }
    }

    @Override
    public void hide() {
        hideButton();
    }

    @Override
    public void onClick(View view) {
        listener.a(new Uri[0]);
    }


    public static class ButtonContainer extends FrameLayout {
        public ButtonContainer(Context context) {
            super(context);
        }
    }

    public class DraggableButton extends ImageButton {
        final FloatingButtonManager manager;
        private GestureDetector gestureDetector;
        /**
         * This flag gates both fling detection in onTouchEvent and the snap check in moveBy.
         */
        private boolean draggable = true;
        private float lastRawX, lastRawY;
        private boolean dragging = false;
        private long downTime;


        private SnapAnimator animator;

        public DraggableButton(FloatingButtonManager manager, Context context) {
            super(context);
            this.manager = manager;
            gestureDetector = new GestureDetector(context, new SwipeListener());
            animator = new SnapAnimator(this);
            setId(R.id.instabug_floating_button);
        }


        /**
         * The x target depends on which half holds posX and on the configured edge; y is pulled up
         * when the button would overflow the bottom. For example, with LEFT, width 1080 and
         * buttonSize 112, posX 700 is at or past 540 and goes to 978, while posX 300 goes to -10.
         * With height 1920, posY 1850 is greater than 1808 and becomes 1696.
         */
        final void snapToEdge() {
            float currentX;
            int posY;
            if (com.instabug.library.invocation.b.b().e().a().edge == InstabugFloatingButtonEdge.LEFT) {
                currentX = manager.posX >= manager.screenWidth / 2.0f ?
                        manager.screenWidth - manager.buttonSize + 10 : -10;
                animator.start(currentX, manager.posY > manager.screenHeight - manager.buttonSize ?
                        (manager.screenHeight - manager.buttonSize * 2) : manager.posY);
            } else {
                currentX = manager.posX >= manager.screenWidth / 2.0f ? manager.screenWidth + 10 : manager.buttonSize - 10;
                animator.start(currentX, manager.posY > manager.screenHeight - manager.buttonSize ?
                        (manager.screenHeight - manager.buttonSize * 2) : manager.posY);
            }
        }

        /**
         * The move is skipped when the new y would be 50 px or less, which keeps the button out of
         * the top strip; x is not clamped.
         */
        void moveBy(float dx, float dy) {
            if (manager.posY + dy > 50) {
                setPosition((int) (manager.posX + dx), (int) (manager.posY + dy));
            }

            // The snap runs only when no drag is in progress, rightMargin is within 50 px, and
            // topMargin is within 250 px of the screen's vertical centre.
            if (draggable && !dragging) {
                if (Math.abs(manager.layoutParams.rightMargin) < 50
                        && Math.abs((manager.layoutParams.topMargin - getContext().getResources()
                        .getDisplayMetrics().heightPixels / 2)) < 250) {
                    snapToEdge();
                }

            }
        }

        /**
         * Both opposite margins are set from the one position, so the placement holds whether
         * gravity anchors left or right.
         */
        void setPosition(int x, int y) {
            manager.posX = x;
            manager.posY = y;
            manager.layoutParams.leftMargin = 0 + manager.posX;
            manager.layoutParams.rightMargin = manager.screenWidth - manager.posX;
            // In landscape, when the real width exceeds the usable width, 48 dp is added to
            // rightMargin; at density 2.0 that is 96 px, narrowed back to int by the compound
            // assignment.
            if (manager.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && manager.realWidth > manager.screenWidth) {
                manager.layoutParams.rightMargin += 48 * manager.density;
            }
            manager.layoutParams.topMargin = 0 + manager.posY;
            manager.layoutParams.bottomMargin = manager.screenHeight - manager.posY;
            setLayoutParams(manager.layoutParams);
        }

        /**
         * Every touch is consumed. A fling that SwipeListener accepts snaps at once; otherwise raw
         * screen coordinates are used, because the view moves under the finger.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean done = false;
            if (draggable) {
                done = gestureDetector.onTouchEvent(event);
            }



            if (done) {
                snapToEdge();
                return true;
            }

            float x = event.getRawX();
            float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downTime = System.currentTimeMillis();
                    // Stops a running snap so it does not fight the new drag.
                    animator.cancel();
                    dragging = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (dragging) {
                        // The delta is taken from the previous event's raw position, stored at the
                        // end of each call.
                        moveBy(x - lastRawX, y - lastRawY);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // A press and release within 200 ms counts as a click, even after a short
                    // drag.
                    if (System.currentTimeMillis() - downTime < 200) {
                        performClick();
                    }

                    dragging = false;
                    snapToEdge();
                    break;
                }

            }
            lastRawX = x;
            lastRawY = y;
            return true;
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            manager.layoutParams = (FrameLayout.LayoutParams) params;
            super.setLayoutParams(params);
        }

        /**
         * Each run moves the button a fraction t of the distance still left, measured from its
         * current position, so the motion slows near the end. For example, going from 0 to 100,
         * run at 100 ms sets t to 0.25 and moves it to 25, then run at 200 ms sets t to 0.5 and
         * moves it to 62. At 400 ms t reaches 1 and the button lands exactly on the target.
         */
        class SnapAnimator implements Runnable {
            final DraggableButton owner;
            private long startTime;
            private float targetX;
            private float targetY;

            private Handler handler;


            SnapAnimator(DraggableButton owner) {
                this.owner = owner;
                // Bound to the main looper, so setPosition runs on the UI thread.
                handler = new Handler(Looper.getMainLooper());
            }

            final void cancel() {
                handler.removeCallbacks(this);
            }

            final void start(float x, float y) {
                targetX = x;
                targetY = y;
                startTime = System.currentTimeMillis();
                handler.post(this);
            }

            @Override
            public void run() {
                // Once the button is detached, the run stops and no longer posts itself again.
                if (owner.getParent() != null) {
                    long millis = System.currentTimeMillis();
                    float t = Math.min(1f, (float) (millis - startTime) / 400.0f);
                    owner.setPosition(
                            (int) (manager.posX + (targetX - manager.posX) * t),
                            (int) (manager.posY + (targetY - manager.posY) * t)
                    );
                    if (t < 1f) {
                        handler.post(this);
                    }
                }
            }
        }

    }


    // Detects a mostly vertical downward fling
    static class SwipeListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Both thresholds are 90 px; for example, a drag 40 px sideways and 120 px down
            // qualifies, and the true result makes onTouchEvent snap.
            return Math.abs(e2.getX() - e1.getX()) < 90 && e2.getY() - e1.getY() > 90;
        }
    }


}
