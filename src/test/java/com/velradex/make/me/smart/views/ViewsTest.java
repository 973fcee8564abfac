/*
 * Exercises the app's custom views in Robolectric, checking their fields, measured sizes and drawn
 * pixels. Each view is built from a hand-made attribute set or inflated from an app layout. The
 * helpers must run in order: layOut fixes the view's size, touch feeds it events in its own
 * coordinates, and render draws it into a bitmap of that size. Calling render before layOut would
 * ask for a zero-sized bitmap, which Bitmap.createBitmap rejects.
 */
package com.velradex.make.me.smart.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.velradex.make.me.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing change real bitmap pixels, which the ripple test's
 * pixel comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * Every test builds fresh views from this one application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the given size whatever the view asks for, and layout at the origin
     * makes getWidth and getHeight equal width and height.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down time and event time are both now, with no meta state. The event goes straight to the
     * view, so x and y are in the view's own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so the view must not keep a reference to
        // it.
        event.recycle();
    }

    /**
     * Draws the background and the view's own drawing at the current size, so layOut must have run
     * first.
     */
    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The home screen's button: icon above the label, and a tap ripples and runs its action. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void rippleButtonShowsIconAndLabelAndTapRunsItsAction() {
        // Sets text, text size and background as a layout XML would, plus the app's buttonIcon
        // attribute pointing at a drawable.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Camera")
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(android.R.attr.background, "@drawable/custom_border1")
                .addAttribute(R.attr.buttonIcon, "@drawable/hair_icon1")
                .build();
        RippleButton button = new RippleButton(context, attrs);
        // At xhdpi, 300 x 200 px is 150 x 100 dp.
        layOut(button, 300, 200);

        assertEquals(R.drawable.hair_icon1, button.iconResId);
        assertEquals("Camera", button.label.getText().toString());
        // Compound drawables come in the order left, top, right, bottom, so index 1 is the icon
        // above the text.
        Drawable[] icons = button.label.getCompoundDrawables();
        assertNotNull("icon above the label", icons[1]);
        assertNull(icons[0]);
        assertNull(icons[3]);
        // The label holds both the icon and the text, so it must be taller than the icon alone.
        assertTrue(button.label.getWidth() > 0 && button.label.getHeight() > icons[1].getBounds().height());
        // 20sp at density 2 is 40 px, not 20 sp read twice (80 px).
        assertEquals(40f, button.label.getTextSize(), 0.5f);
        // 80 x 36 dp minimum and the rectangle background.
        assertEquals(160, button.getMinimumWidth());
        assertNotNull(button.getBackground());

        // Sampled before any touch, as the reference colour for the ripple check.
        int background = render(button).getPixel(30, 30);
        // A one-element array lets the lambda count clicks, because captured locals must be
        // effectively final.
        final int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // The down event alone must set the ripple centre to the touch point.
        touch(button, MotionEvent.ACTION_DOWN, 30, 30);
        assertEquals(30f, button.rippleX, 0f);
        assertEquals(30f, button.rippleY, 0f);
        // The up event completes the tap, so the click listener runs exactly once.
        touch(button, MotionEvent.ACTION_UP, 30, 30);
        assertEquals(1, clicks[0]);

        // The ripple is a light circle at the touch point; the far corner keeps the background.
        float radius = button.rippleRadius;
        // Drawing this frame both paints the ripple and, as the last assertion shows, advances its
        // radius.
        Bitmap frame = render(button);
        assertNotEquals(background, frame.getPixel(30, 30));
        assertTrue(Color.red(frame.getPixel(30, 30)) > Color.red(background));
        // (290, 190) is 10 px in from the opposite corner of the 300 x 200 button, and must keep
        // the background colour.
        assertEquals(background, frame.getPixel(290, 190));
        // Each draw grows rippleRadius by exactly one rippleSpeed step, within float tolerance.
        assertEquals(radius + button.rippleSpeed, button.rippleRadius, 0.01f);
    }

    /** The home screen's three buttons are RippleButtons with their icon above the label. */
    @Test
    public void homeScreenButtonsAreRippleButtonsWithIconAndLabel() {
        // Inflated with no parent, only to look up its children.
        View home = LayoutInflater.from(context).inflate(R.layout.fragment_home, null);
        for (int id : new int[]{R.id.gallery_button, R.id.camera_button, R.id.creations_button}) {
            // The cast throws if any of the three ids is not a RippleButton.
            RippleButton button = (RippleButton) home.findViewById(id);
            assertTrue(button.label.getText().length() > 0);
            assertNotNull(button.label.getCompoundDrawables()[1]);
        }
    }

    /** Exit screen: its buttons and titles are CustomButton and CustomText, always white. */
    @Test
    public void customButtonAndTextAreWhite() {
        View exit = LayoutInflater.from(context).inflate(R.layout.activity_exit_net, null);
        assertTrue(exit.findViewById(R.id.rateus) instanceof CustomButton);
        assertTrue(exit.findViewById(R.id.app_title_1) instanceof CustomText);

        // The red text colour must be overridden, so both constructors are expected to force white
        // whatever the XML says.
        AttributeSet red = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#FF0000").build();
        assertEquals(Color.WHITE, new CustomButton(context, red).getCurrentTextColor());
        assertEquals(Color.WHITE, new CustomText(context, red).getCurrentTextColor());
    }

    /**
     * Both casts also require the background to be a ColorDrawable in the enabled and the disabled
     * state.
     */
    @Test
    public void disabledDimmingLayoutTurnsGrey() {
        DimmingLayout layout = new DimmingLayout(context, Robolectric.buildAttributeSet().build());
        layout.setEnabled(false);
        assertEquals(0xFFE2E2E2, ((ColorDrawable) layout.getBackground()).getColor());
        layout.setEnabled(true);
        assertNotEquals(0xFFE2E2E2, ((ColorDrawable) layout.getBackground()).getColor());
    }

    /** Creations grid inside its ScrollView: all rows are measured and laid out, not one. */
    @Test
    public void myGridViewShowsAllRows() {
        View screen = LayoutInflater.from(context).inflate(R.layout.creation_display, null);
        MyGridView grid = screen.findViewById(R.id.videos);
        // Seven fixed 50 px cells; convertView is never reused, so each call makes a new cell.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return 7; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return cell;
            }
        });
        // Seven items in four rows means two per row: ceil(7 / 2) = 4, so the expected height is
        // 200 + 6 + 8 = 214 px.
        layOut(screen, 480, 300);
        // Four rows of 50 px, three 2 px gaps and 4 px padding above and below.
        assertEquals(4 * 50 + 3 * 2 + 8, grid.getMeasuredHeight());
        // All seven cells are children, so every row was laid out, not only the first.
        assertEquals(7, grid.getChildCount());
    }
}
