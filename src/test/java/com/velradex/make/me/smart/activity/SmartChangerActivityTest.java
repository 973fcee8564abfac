/*
 * Exercises SmartChangerActivity, the photo editor, through touches and clicks on its real views.
 * Each test writes a striped JPEG with photo and opens the editor on it with the same extras the
 * launcher sends. It then drives panels with press, taps grid and gallery items, fills the colour
 * and text dialogs, and sends multi-finger gestures built by ev and pinch. Results are read from
 * view visibility, canvas children, image matrices, the activity's static fields and the pixels of
 * drawn bitmaps. Colour checks are loose because JPEG shifts colours, and static brush and warp
 * settings are reset before each test because they outlive an activity.
 */
package com.velradex.make.me.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.ads.AdManager;
import com.velradex.make.me.smart.discreteseekbar.DiscreteSeekBar;
import com.velradex.make.me.smart.views.ClassicView;
import com.velradex.make.me.smart.views.DrawingView;
import com.velradex.make.me.smart.views.MeshWarpView;
import com.velradex.make.me.smart.views.ZoomImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo editor, started as home starts it, one test per job, then its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartChangerActivityTest {
    /**
     * Holds the photos; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SmartChangerActivity activity;

    @Before
    public void setUp() {
        AdManager.reset();
        // These settings are static fields of the activity, so they keep whatever an earlier test
        // set. The eraser test expects the size bar to start at 50.
        SmartChangerActivity.brushSize = 50;
        SmartChangerActivity.brushHardness = 50.0f;
        SmartChangerActivity.warpRadius = 70.0;
    }

    // a JPEG photo of vertical stripes, red then blue, each stripe wide
    private File photo(int w, int h, int stripe, int orientation) throws Exception {
        // A pixel at x is red when x / stripe is even and blue when it is odd: width 200 with
        // stripe 20 gives ten stripes, starting with red.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, (x / stripe) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        File f = tmp.newFile("photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is written into the finished JPEG after compression, so the editor
        // must read the file's EXIF to turn the picture.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return f;
    }

    private SmartChangerActivity open(File f) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SmartChangerActivity.class)
                .putExtra("isfrom", 1).putExtra("path", f.getPath());
        return start(i);
    }

    private SmartChangerActivity start(Intent i) {
        // Stores the activity in the field that v, vis and press look views up in.
        activity = Robolectric.buildActivity(SmartChangerActivity.class, i).setup().get();
        idle();
        return activity;
    }

    private SmartChangerActivity openPhoto() throws Exception {
        // 200 by 150 is a 4:3 photo with 20-pixel stripes and no turn; the save test relies on
        // that ratio.
        return open(photo(200, 150, 20, ExifInterface.ORIENTATION_NORMAL));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) activity.findViewById(id);
    }

    private int vis(int id) {
        return activity.findViewById(id).getVisibility();
    }

    // a finger down and up on the view, as a tap
    private void press(int id) {
        // A real touch down and up at (1, 1) in the view's coordinates, so views that react to
        // touch events, and not only click listeners, respond; the looper is then drained.
        View view = activity.findViewById(id);
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 1, 1));
        idle();
    }

    // an event whose pointers are at the given x, y pairs
    private static MotionEvent ev(int action, float... xy) {
        // Each x, y pair becomes one pointer whose id equals its index, and an odd trailing value
        // is dropped. Both times are now, with no meta state, button state or flags, and precision
        // 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The pointer index, shifted up by 8 into the action's upper bits, marks the second finger,
     * index 1, as the one going down or up.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << 8);
    private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << 8);

    // two fingers from (x0, y0)-(x1, y1) to (x0, y0)-(x2, y2)
    private static void pinch(View view, float x0, float y0, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x0, y0));
        view.dispatchTouchEvent(ev(POINTER_DOWN, x0, y0, x1, y1));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x0, y0, x2, y2));
        view.dispatchTouchEvent(ev(POINTER_UP, x0, y0, x2, y2));
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x0, y0));
    }

    private static Bitmap shot(View view) {
        // The view must be laid out first, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Fails with ClassCastException when the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private ViewGroup canvas() {
        return v(R.id.mid_relative);
    }

    private ZoomImageView lastSticker() {
        // New stickers are added as the canvas's last child, so this is the most recent one.
        return (ZoomImageView) canvas().getChildAt(canvas().getChildCount() - 1);
    }

    private ZoomImageView placeHair() {
        // Opens the hair panel and places its first item.
        press(R.id.hair);
        ((GridView) v(R.id.hairs)).performItemClick(null, 0, 0);
        idle();
        return lastSticker();
    }

    // an opaque pixel of the bitmap, as {x, y}
    private static int[] opaque(Bitmap b) {
        // Starts at the middle row, a third of the way across. It takes the first pixel that is
        // fully opaque together with the pixels 3 away on either diagonal, so the point lies
        // inside the art and not on a soft edge.
        for (int y = b.getHeight() / 2; y < b.getHeight(); y++) {
            for (int x = b.getWidth() / 3; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) == 255 && Color.alpha(b.getPixel(x + 3, y + 3)) == 255
                        && Color.alpha(b.getPixel(x - 3, y - 3)) == 255) {
                    return new int[] {x, y};
                }
            }
        }
        throw new AssertionError("no opaque pixel");
    }

    private static int differing(Bitmap a, Bitmap b) {
        // Counts every pixel that differs at all; b must be at least as large as a.
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean has(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // Matches any fully opaque pixel within 29 of the colour in each channel; for
                // example, (235, 20, 10) counts as Color.RED.
                if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) < 30
                        && Math.abs(Color.green(p) - Color.green(color)) < 30
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 30) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean reddish(int p) {
        // The thresholds are loose because JPEG shifts the stripe colours, most of all near the
        // stripe edges.
        return Color.red(p) > 200 && Color.blue(p) < 60;
    }

    private static boolean bluish(int p) {
        return Color.blue(p) > 200 && Color.red(p) < 60;
    }

    // picks red, green and blue in the colour dialog shown last, then OK
    private static void pickColor(int color) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        List<SeekBar> bars = new ArrayList<>();
        // Collects the dialog's seek bars depth first. The first three are taken as red, green and
        // blue, and each is set to that channel's 0 to 255 value.
        collect(d.getWindow().getDecorView(), bars);
        bars.get(0).setProgress(Color.red(color));
        bars.get(1).setProgress(Color.green(color));
        bars.get(2).setProgress(Color.blue(color));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collect(View view, List<SeekBar> bars) {
        // Does not look inside a SeekBar's own children.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    // types the text in the input dialog shown last, then OK
    private static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(text);
        d.findViewById(R.id.ok).performClick();
        idle();
    }

    @Test
    public void opensPhotoTurnedByExifAndSampledDown() throws Exception {
        // 4000 by 120 with stripes 2000 wide puts red on the left half and blue on the right. The
        // EXIF 90-degree turn makes it 120 by 4000, and the asserted 60 by 2000 shows it was also
        // halved once on decoding.
        open(photo(4000, 120, 2000, ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap b = bitmapOf(v(R.id.image));
        assertEquals(60, b.getWidth());
        assertEquals(2000, b.getHeight());
        // turned clockwise: the left (red) half is now on top
        assertTrue(reddish(b.getPixel(30, 200)));
        assertTrue(bluish(b.getPixel(30, 1800)));

        File small = photo(120, 80, 60, ExifInterface.ORIENTATION_NORMAL);
        // isfrom 2 with imagePath is the camera route; a photo 120 pixels wide keeps its full
        // width.
        start(new Intent(RuntimeEnvironment.getApplication(), SmartChangerActivity.class)
                .putExtra("isfrom", 2).putExtra("imagePath", small.getPath()));
        b = bitmapOf(v(R.id.image));
        assertEquals(120, b.getWidth());
        assertTrue(reddish(b.getPixel(10, 40)));
    }

    @Test
    public void eachStickerPanelPutsItsStickerOnThePhoto() throws Exception {
        openPhoto();
        Bitmap before = shot(canvas());
        // Each row holds the panel button, the panel layout, the item grid, the stickerType the
        // sticker must carry, and the grid's item count.
        int[][] kinds = {{R.id.hair, R.id.hair_lay, R.id.hairs, 24, 39},
                {R.id.beards, R.id.beards_lay, R.id.beardses, 17, 21},
                {R.id.mustache, R.id.mustache_lay, R.id.mustaches, 18, 24},
                {R.id.spectacle, R.id.spectacles_lay, R.id.spectacles, 25, 21}};
        for (int[] k : kinds) {
            press(k[0]);
            assertEquals(View.VISIBLE, vis(k[1]));
            GridView grid = v(k[2]);
            assertEquals(k[4], grid.getAdapter().getCount());
            // item 1, cancelled, then item 2
            grid.performItemClick(null, 1, 1);
            idle();
            Bitmap other = bitmapOf(lastSticker());
            // no removes the sticker from item 1, so only item 2 stays from each kind.
            press(R.id.no);
            press(k[0]);
            grid.performItemClick(null, 2, 2);
            idle();
            // Choosing an item hides the panel and shows the item options row, bottom_relative2.
            assertEquals(View.INVISIBLE, vis(k[1]));
            assertEquals(View.VISIBLE, vis(R.id.bottom_relative2));
            ZoomImageView sticker = lastSticker();
            assertTrue(sticker.isImage);
            assertEquals(k[3], sticker.stickerType);
            assertEquals(2, sticker.stickerIndex);
            // the two items' stickers differ in colour
            int[] p = opaque(other);
            // The bitmap from item 1 was kept after its sticker left, so the two items can be
            // compared at one of its opaque pixels.
            assertNotEquals(other.getPixel(p[0], p[1]), bitmapOf(sticker).getPixel(p[0], p[1]));
            press(R.id.yes);
        }
        // The canvas starts with 3 children, as the text test also asserts, and keeps one sticker
        // from each of the four kinds.
        assertEquals(3 + 4, canvas().getChildCount());
        assertTrue(differing(before, shot(canvas())) > 1000);
    }

    @Test
    public void itemToolsChangeTheSticker() throws Exception {
        openPhoto();
        ZoomImageView s = placeHair();
        float[] m = new float[9];
        // scale: horizontal, reset, equal, vertical, cancel
        press(R.id.scale);
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative4));
        press(R.id.horizontal);
        // The second finger goes from 50 to 100 px away along x; horizontal mode turns that into
        // scale 2 on x only.
        pinch(s, 100, 100, 150, 100, 200, 100);
        s.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(1f, m[Matrix.MSCALE_Y], 0.01f);
        press(R.id.scale_reset);
        s.getImageMatrix().getValues(m);
        assertEquals(1f, m[Matrix.MSCALE_X], 0.01f);
        // equal applies the same pinch to both axes and vertical to y only. scale_reset between
        // modes starts each one from scale 1.
        press(R.id.equal);
        pinch(s, 100, 100, 150, 100, 200, 100);
        s.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, m[Matrix.MSCALE_Y], 0.01f);
        press(R.id.scale_reset);
        press(R.id.vertical);
        pinch(s, 100, 100, 150, 100, 200, 100);
        s.getImageMatrix().getValues(m);
        assertEquals(1f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, m[Matrix.MSCALE_Y], 0.01f);
        press(R.id.scale_reset);
        // scale_cancel leaves the scale panel and returns to the item options row.
        press(R.id.scale_cancel);
        assertEquals(View.INVISIBLE, vis(R.id.bottom_relative4));
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative2));

        // flip mirrors the sticker's image
        Bitmap art = bitmapOf(s);
        int[] p = opaque(art);
        press(R.id.flip);
        Bitmap flipped = bitmapOf(s);
        // Mirroring moves a pixel from x to width - 1 - x. p is then moved to that spot so the
        // later checks read the same piece of art.
        assertEquals(art.getPixel(p[0], p[1]), flipped.getPixel(art.getWidth() - 1 - p[0], p[1]));
        assertTrue(differing(art, flipped) > 500);
        p[0] = art.getWidth() - 1 - p[0];

        // brightness up, then red to 0, then half opacity
        int plain = bitmapOf(s).getPixel(p[0], p[1]);
        press(R.id.bright);
        assertEquals(View.VISIBLE, vis(R.id.seekbarTopLinear));
        ((DiscreteSeekBar) v(R.id.seekBar_brightness)).setProgress(100);
        int bright = bitmapOf(s).getPixel(p[0], p[1]);
        // Full brightness must raise green by more than 40 or push it to 255.
        assertTrue(Color.green(bright) > Color.green(plain) + 40 || Color.green(bright) == 255);
        press(R.id.color);
        assertEquals(View.VISIBLE, vis(R.id.rgb_seekbar_lay));
        ((DiscreteSeekBar) v(R.id.sb_red)).setProgress(0);
        assertEquals(36, Color.red(bitmapOf(s).getPixel(p[0], p[1])));
        press(R.id.opacity);
        assertEquals(View.VISIBLE, vis(R.id.seekbar_opacity));
        ((DiscreteSeekBar) v(R.id.seekbar_opacity_radius)).setProgress(50);
        // Opacity 50 out of 100 gives alpha 127, half of 255, within 1.
        assertEquals(127, Color.alpha(bitmapOf(s).getPixel(p[0], p[1])), 1);

        // confirm keeps it; a second sticker cancelled goes
        press(R.id.yes);
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));
        assertEquals(View.INVISIBLE, vis(R.id.bottom_relative2));
        // Confirming records a step, so undo becomes fully opaque; at 0.5 it marks an empty
        // history, as the undo test checks.
        assertEquals(1f, ((View) v(R.id.undo)).getAlpha(), 0f);
        placeHair();
        assertEquals(5, canvas().getChildCount());
        press(R.id.no);
        // A second hair cancelled with no leaves the confirmed one as the last child.
        assertEquals(4, canvas().getChildCount());
        assertEquals(s, lastSticker());
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));
    }

    @Test
    public void eraserErasesTheStickerAndBackPutsItInPlace() throws Exception {
        openPhoto();
        ZoomImageView s = placeHair();
        idle();
        // p is taken from the sticker's drawing and later used as a position in the eraser view,
        // so the two views must line up.
        int[] p = opaque(shot(s));
        press(R.id.item_eraser);
        assertEquals(View.VISIBLE, vis(R.id.eraseRelative));
        assertEquals(View.INVISIBLE, s.getVisibility());
        // The eraser opens as a container added last to the canvas, with the DrawingView as its
        // first child, while the sticker is hidden.
        ViewGroup container = (ViewGroup) canvas().getChildAt(canvas().getChildCount() - 1);
        DrawingView eraser = (DrawingView) container.getChildAt(0);

        // the brush dialog: size and hardness, with its preview
        press(R.id.eraser_brush_size);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        DiscreteSeekBar size = d.findViewById(R.id.seek1);
        // 50 is the size set in setUp. A hardness bar at 0 gives brushHardness 1.
        assertEquals(50, size.getProgress());
        size.setProgress(30);
        ((DiscreteSeekBar) d.findViewById(R.id.SeekBar01)).setProgress(0);
        assertEquals(30, SmartChangerActivity.brushSize);
        assertEquals(1f, SmartChangerActivity.brushHardness, 0f);
        ViewGroup preview = d.findViewById(R.id.preview);
        View brush = preview.getChildAt(0);
        // The preview brush is laid out at 100 by 100 by hand so its drawing can be sampled: the
        // centre is opaque and the corner at (2, 2) is clear.
        brush.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        brush.layout(0, 0, 100, 100);
        assertEquals(255, Color.alpha(shot(brush).getPixel(50, 50)));
        assertEquals(0, Color.alpha(shot(brush).getPixel(2, 2)));
        d.dismiss();

        // the offset bars move the brush 20 px below the finger
        press(R.id.eraserbrush);
        assertEquals(View.VISIBLE, vis(R.id.seekbarss));
        ((DiscreteSeekBar) v(R.id.seekBar1)).setProgress(60);
        // An offset bar at 60 gives brushOffsetY 20, so touches 20 px above p erase at p itself.
        assertEquals(20f, SmartChangerActivity.brushOffsetY, 0f);
        eraser.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, p[0], p[1] - 20));
        eraser.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, p[0] + 1, p[1] - 20));
        eraser.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, p[0] + 1, p[1] - 20));
        assertEquals(0, Color.alpha(shot(eraser).getPixel(p[0], p[1])));
        // eraser_reset brings back every erased pixel.
        press(R.id.eraser_reset);
        assertEquals(255, Color.alpha(shot(eraser).getPixel(p[0], p[1])));
        // This second stroke gets no ACTION_UP, and eraser_back must still apply it.
        eraser.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, p[0], p[1] - 20));
        eraser.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, p[0] + 1, p[1] - 20));

        press(R.id.eraser_back);
        assertEquals(View.INVISIBLE, vis(R.id.eraseRelative));
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative2));
        // Back from the eraser removes its container, leaving the 3 base children plus the
        // sticker. It also shows the sticker again, with the erased pixels now in its bitmap.
        assertEquals(4, canvas().getChildCount());
        assertEquals(View.VISIBLE, s.getVisibility());
        Bitmap erased = bitmapOf(s);
        assertEquals(0, Color.alpha(erased.getPixel(p[0], p[1])));
        // Comparing against an empty bitmap of the same size shows that more than 500 pixels of
        // the art remain.
        assertTrue(differing(erased, Bitmap.createBitmap(erased.getWidth(), erased.getHeight(),
                Bitmap.Config.ARGB_8888)) > 500);
    }

    @Test
    public void rotateCapturesTheCanvasAndTouchTurnsMovesAndScalesIt() throws Exception {
        openPhoto();
        press(R.id.rotate);
        // rotate draws the whole canvas into otherImage and hides image, so later touches move the
        // capture.
        ImageView edited = v(R.id.otherImage);
        assertEquals(View.VISIBLE, edited.getVisibility());
        assertEquals(View.INVISIBLE, vis(R.id.image));
        Bitmap captured = bitmapOf(edited);
        assertEquals(canvas().getWidth(), captured.getWidth());
        // the photo fitted to the canvas: 320 x 240 from y 91, stripes 32 px wide
        assertEquals(0, Color.alpha(captured.getPixel(5, 85)));
        assertTrue(reddish(captured.getPixel(5, 100)));
        assertTrue(bluish(captured.getPixel(40, 100)));

        edited.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        edited.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 60, 70));
        edited.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 60, 70));
        // moved 10 right and 20 down
        Bitmap moved = shot(edited);
        // The drag of (10, 20) moves the red stripe pixel at (5, 100) to (15, 120), and moves the
        // transparent area above the photo down past y 105.
        assertTrue(reddish(moved.getPixel(15, 120)));
        assertTrue(bluish(moved.getPixel(50, 120)));
        assertEquals(0, Color.alpha(moved.getPixel(5, 105)));

        // two fingers twice as far apart and turned a quarter back: scale 2, rotation -90
        pinch(edited, 100, 100, 200, 100, 100, -100);
        float[] m = new float[9];
        edited.getImageMatrix().getValues(m);
        // The scale is the length of the matrix's first column and the angle is that column's
        // direction. The second finger goes from (100, 0) to (0, -200) relative to the first, so
        // the length 100 becomes 200 and the angle 0 becomes -90 degrees.
        assertEquals(2f, (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(-90f, (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5f);
    }

    @Test
    public void warpModesDeformTheMeshAndApplyKeepsIt() throws Exception {
        openPhoto();
        press(R.id.warp);
        assertEquals(View.INVISIBLE, vis(R.id.bottom_relative1));
        assertEquals(View.VISIBLE, vis(R.id.wrapRelative));
        // The warp panel hides the main tool row and adds a MeshWarpView as the first child of
        // warp_layout.
        MeshWarpView warp = (MeshWarpView) ((ViewGroup) v(R.id.warp_layout)).getChildAt(0);
        Bitmap before = shot(warp);
        int[] modes = {R.id.warp_clockwise, R.id.warp_anti_clockwise, R.id.warp_zoom_out, R.id.warp_zoom_in};
        // Four different touch points, one per mode, so each mode acts on a different part of the
        // mesh.
        float[][] at = {{43, 43}, {203, 43}, {43, 203}, {203, 203}};
        for (int i = 0; i < modes.length; i++) {
            press(modes[i]);
            float tx = at[i][0];
            float ty = at[i][1];
            // meshVertices is a static array of x, y pairs; 882 floats make 441 points. It is
            // cloned before the touch because the touch updates the static field.
            float[] meshBefore = SmartChangerActivity.meshVertices.clone();
            warp.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, tx, ty));
            // the mesh point nearest the touch, before and after
            int k = 0;
            for (int j = 0; j < 882; j += 2) {
                if (Math.hypot(meshBefore[j] - tx, meshBefore[j + 1] - ty) < Math.hypot(meshBefore[k] - tx, meshBefore[k + 1] - ty)) {
                    k = j;
                }
            }
            float[] meshAfter = SmartChangerActivity.meshVertices;
            double d0 = Math.hypot(meshBefore[k] - tx, meshBefore[k + 1] - ty);
            double d1 = Math.hypot(meshAfter[k] - tx, meshAfter[k + 1] - ty);
            // turn is the change in the point's angle around the touch. With y pointing down, a
            // positive change is clockwise on screen, and an unchanged distance shows a pure turn.
            double turn = Math.atan2(meshAfter[k + 1] - ty, meshAfter[k] - tx) - Math.atan2(meshBefore[k + 1] - ty, meshBefore[k] - tx);
            if (i == 0) {
                assertTrue("clockwise", turn > 0.01 && Math.abs(d1 - d0) < 0.01);
            } else if (i == 1) {
                assertTrue("anti-clockwise", turn < -0.01 && Math.abs(d1 - d0) < 0.01);
            } else if (i == 2) {
                // Zoom out pulls the point more than 0.1 px towards the touch, and zoom in pushes
                // it more than 0.1 px away.
                assertTrue("zoom out", d1 < d0 - 0.1);
            } else {
                assertTrue("zoom in", d1 > d0 + 0.1);
            }
        }
        // the radius bar: 40 leaves a point 60 px off alone, 100 moves it
        ((DiscreteSeekBar) v(R.id.seekbar_warp_radius)).setProgress(0);
        assertEquals(40.0, SmartChangerActivity.warpRadius, 0);
        float[] meshBefore = SmartChangerActivity.meshVertices.clone();
        // The touch lands 60 px right of point 20 * 21 + 2 and 6 px up, about 60.3 px away. That
        // is outside radius 40, so the point stays; once the bar is at 100, a touch in nearly the
        // same place moves it.
        int k = 2 * (20 * 21 + 2);
        warp.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, meshBefore[k] + 60, meshBefore[k + 1] - 6));
        assertEquals(meshBefore[k], SmartChangerActivity.meshVertices[k], 0);
        ((DiscreteSeekBar) v(R.id.seekbar_warp_radius)).setProgress(100);
        warp.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, meshBefore[k] + 60, meshBefore[k + 1] - 5));
        assertNotEquals(meshBefore[k], SmartChangerActivity.meshVertices[k], 0.001f);
        // reset puts the mesh back where touched
        press(R.id.warp_reset);
        warp.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 43, 44));
        // After warp_reset, a touch near point 2 * 21 + 2 puts it back at its resetVertices
        // position.
        int j = 2 * (2 * 21 + 2);
        assertEquals(SmartChangerActivity.resetVertices[j], SmartChangerActivity.meshVertices[j], 0);

        // warp_discard closes the panel, empties warp_layout and leaves the warped picture in
        // image. That picture has the width of the captured mesh view and over 100 changed pixels,
        // while (300, 100), away from every touch, is unchanged.
        press(R.id.warp_discard);
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));
        assertEquals(View.INVISIBLE, vis(R.id.wrapRelative));
        assertEquals(0, ((ViewGroup) v(R.id.warp_layout)).getChildCount());
        Bitmap applied = bitmapOf(v(R.id.image));
        assertEquals(before.getWidth(), applied.getWidth());
        assertTrue(differing(before, applied) > 100);
        assertEquals(before.getPixel(300, 100), applied.getPixel(300, 100));
    }

    @Test
    public void textIsTypedStyledAndConfirmedOrCancelled() throws Exception {
        openPhoto();
        press(R.id.text);
        assertEquals(View.VISIBLE, vis(R.id.text_layout));
        assertEquals(View.VISIBLE, vis(R.id.textentered));
        ClassicView text = v(R.id.textview);
        // a text left blank, the dialog closed, is refused
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        press(R.id.text_yes);
        // The refusal shows a toast and adds nothing, so the canvas keeps its 3 children.
        assertEquals("Please Enter some Text..!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, canvas().getChildCount());

        press(R.id.textedit);
        type("HI");
        // ClassicView keeps the typed text in its text field, and the confirmed sticker carries
        // the same text.
        assertEquals("HI", text.text);
        press(R.id.textcolor);
        pickColor(Color.RED);
        assertTrue(has(shot(text), Color.RED));
        Bitmap plain = shot(text);
        press(R.id.texttype);
        assertEquals(View.VISIBLE, vis(R.id.font_lay));
        ((Gallery) v(R.id.galleryview)).performItemClick(null, 1, 1);
        Bitmap font1 = shot(text);
        assertTrue(differing(plain, font1) > 100);
        // a sample view recycled for another font shows that font
        Gallery fonts = v(R.id.galleryview);
        // getView(0, null) builds a sample view. Passing it back as convertView for position 5
        // must set a different typeface on the same TextView.
        View sample = fonts.getAdapter().getView(0, null, fonts);
        TextView abc = sample.findViewById(R.id.textView1);
        Typeface font0 = abc.getTypeface();
        fonts.getAdapter().getView(5, sample, fonts);
        assertNotEquals(font0, abc.getTypeface());
        ((Gallery) v(R.id.galleryview)).performItemClick(null, 2, 2);
        assertTrue(differing(font1, shot(text)) > 100);
        press(R.id.textboarder);
        assertEquals(View.VISIBLE, vis(R.id.textboarderlay));
        ((DiscreteSeekBar) v(R.id.seekbar)).setProgress(30);
        press(R.id.textboardercolor);
        pickColor(Color.GREEN);
        assertTrue(has(shot(text), Color.GREEN));
        press(R.id.textdhadow);
        assertEquals(View.VISIBLE, vis(R.id.textshadowlay));
        ((DiscreteSeekBar) v(R.id.seekbarshadow)).setProgress(100);
        ((View) v(R.id.textshadowcolor)).performClick();
        pickColor(Color.BLUE);
        assertTrue(has(shot(text), Color.BLUE));
        press(R.id.textopacity);
        ((DiscreteSeekBar) v(R.id.opacityseekbar)).setProgress(50);
        // An opacity bar at 50 sets the text view's alpha to 0.5.
        assertEquals(0.5f, text.getAlpha(), 0.001f);

        press(R.id.text_yes);
        // Confirming adds a ZoomImageView with isImage false that keeps the text, the 0.5 alpha
        // and the red text colour in its bitmap.
        assertEquals(4, canvas().getChildCount());
        ZoomImageView sticker = lastSticker();
        assertFalse(sticker.isImage);
        assertEquals("HI", sticker.text);
        assertEquals(0.5f, sticker.getAlpha(), 0.001f);
        assertTrue(has(bitmapOf(sticker), Color.RED));
        assertEquals(View.INVISIBLE, vis(R.id.text_layout));
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));

        press(R.id.text);
        type("NO");
        // text_no after typing adds nothing and hides the typed-text view.
        press(R.id.text_no);
        assertEquals(4, canvas().getChildCount());
        assertEquals(View.INVISIBLE, vis(R.id.textentered));
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));
    }

    @Test
    public void undoStepsBackEachRecordedStep() throws Exception {
        openPhoto();
        ImageView edited = v(R.id.otherImage);
        // Throughout this test, an undo alpha of 0.5 marks an empty history.
        assertEquals(0.5f, ((View) v(R.id.undo)).getAlpha(), 0f);
        // rotate and a drag: undo puts the matrix back and empties the history
        press(R.id.rotate);
        Bitmap first = bitmapOf(edited);
        edited.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        edited.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 90, 50));
        // The drag changes otherImage's matrix; one undo restores the identity matrix and empties
        // the history.
        assertFalse(edited.getImageMatrix().isIdentity());
        press(R.id.undo);
        assertTrue(edited.getImageMatrix().isIdentity());
        assertEquals(0.5f, ((View) v(R.id.undo)).getAlpha(), 0f);
        // item: undo reopens its options
        placeHair();
        press(R.id.yes);
        press(R.id.undo);
        // Undoing a confirmed item reopens its item options, showing both bottom_relative2 and
        // optionsRelative.
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative2));
        assertEquals(View.VISIBLE, vis(R.id.optionsRelative));
        press(R.id.yes);
        // text: undo takes it off the photo and opens the editor on it
        press(R.id.text);
        type("AB");
        press(R.id.text_yes);
        // The canvas holds the 3 base children, the hair and the text sticker.
        assertEquals(5, canvas().getChildCount());
        press(R.id.undo);
        assertEquals(4, canvas().getChildCount());
        // Undoing text removes its sticker and reopens the text editor holding AB. The latest
        // dialog is dismissed before text_no leaves without adding anything.
        assertEquals(View.VISIBLE, vis(R.id.text_layout));
        assertEquals("AB", ((ClassicView) v(R.id.textview)).text);
        ShadowDialog.getLatestDialog().dismiss();
        press(R.id.text_no);
        assertEquals(4, canvas().getChildCount());
        // warp: undo brings the sticker back and the picture from before
        press(R.id.warp);
        // While the warp panel is open the canvas holds only 3 children, so the hair sticker is
        // off it.
        assertEquals(3, canvas().getChildCount());
        press(R.id.warp_clockwise);
        ((ViewGroup) v(R.id.warp_layout)).getChildAt(0).dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 60, 60));
        press(R.id.warp_discard);
        // first is the capture taken at rotate; the warp has changed the picture by more than 100
        // pixels.
        assertTrue(differing(first, bitmapOf(v(R.id.image))) > 100);
        press(R.id.undo);
        assertEquals(4, canvas().getChildCount());
        // Undoing the warp puts the hair back and restores the picture exactly as first.
        assertEquals(0, differing(first, bitmapOf(v(R.id.image))));
        // the item's undo empties the history; one more shows the first capture, unmoved
        press(R.id.undo);
        // The next undo, of the item, leaves the history empty; one more brings back the first
        // capture with an identity matrix.
        assertEquals(0.5f, ((View) v(R.id.undo)).getAlpha(), 0f);
        press(R.id.undo);
        assertEquals(0, differing(first, bitmapOf(edited)));
        assertTrue(edited.getImageMatrix().isIdentity());
    }

    @Test
    public void backClosesTheOpenToolThenLeaves() throws Exception {
        openPhoto();
        press(R.id.hair);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, vis(R.id.hair_lay));
        assertFalse(activity.isFinishing());
        placeHair();
        press(R.id.scale);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative2));
        activity.onBackPressed();
        assertEquals(3, canvas().getChildCount());
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));
        press(R.id.text);
        ShadowDialog.getLatestDialog().dismiss();
        press(R.id.texttype);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, vis(R.id.font_lay));
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, vis(R.id.text_layout));
        press(R.id.warp);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, vis(R.id.wrapRelative));
        assertEquals(View.VISIBLE, vis(R.id.bottom_relative1));
        // Leaving warp shows the undoo view again.
        assertEquals(View.VISIBLE, vis(R.id.undoo));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // a panel closed by its own button leaves no tool open
        for (int panel : new int[] {R.id.hair, R.id.beards}) {
            openPhoto();
            // Pressing a panel's button twice closes the panel, so a single back finishes at once.
            press(panel);
            press(panel);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void saveWritesAJpegAndOpensTheShareScreen() throws Exception {
        openPhoto();
        placeHair();
        press(R.id.yes);
        press(R.id.show_options121);
        Intent next = null;
        // Polls up to 200 times, sleeping 20 ms and draining the looper each time, about 4 s in
        // all, until a start is recorded.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("share_path"));
        assertTrue(saved.getName().endsWith(".jpg"));
        // The JPEG goes into a folder named Make Me Smart.
        assertEquals("Make Me Smart", saved.getParentFile().getName());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header's size and type, without decoding the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // the photo fitted to the canvas width, 4:3
        assertEquals(canvas().getWidth(), o.outWidth);
        assertEquals(canvas().getWidth() * 3 / 4, o.outHeight);
    }

    @Test
    public void undoOfAnItemKeepsItsOpacity() throws Exception {
        openPhoto();
        ZoomImageView s = placeHair();
        int[] p = opaque(bitmapOf(s));
        press(R.id.opacity);
        ((DiscreteSeekBar) v(R.id.seekbar_opacity_radius)).setProgress(50);
        press(R.id.yes);
        press(R.id.undo);
        // Undo reopens the item with its opacity bar still at 50 and its pixels still at alpha
        // 127.
        assertEquals(50, ((DiscreteSeekBar) v(R.id.seekbar_opacity_radius)).getProgress());
        assertEquals(127, Color.alpha(bitmapOf(s).getPixel(p[0], p[1])), 1);
    }

    private void warpOnce() {
        press(R.id.warp);
        press(R.id.warp_clockwise);
        ((ViewGroup) v(R.id.warp_layout)).getChildAt(0).dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 60, 60));
        press(R.id.warp_discard);
    }

    @Test
    public void undoOfAnEmptyHistoryOrAWarpAndTextCancelLeaveStickersAndTextWorking() throws Exception {
        openPhoto();
        // Undo with an empty history must leave the editor working.
        press(R.id.undo);
        ZoomImageView hair = placeHair();
        // A new sticker starts at opacity 100, fully opaque.
        assertEquals(100, ((DiscreteSeekBar) v(R.id.seekbar_opacity_radius)).getProgress());
        int[] p = opaque(bitmapOf(hair));
        assertEquals(255, Color.alpha(bitmapOf(hair).getPixel(p[0], p[1])));
        press(R.id.yes);
        warpOnce();
        // Undoing the warp puts the hair back. After that, a typed text that is cancelled and a
        // text editor left with back must both leave the hair as the last child.
        press(R.id.undo);
        press(R.id.text);
        type("HI");
        press(R.id.text_no);
        assertEquals(4, canvas().getChildCount());
        assertEquals(hair, lastSticker());
        press(R.id.text);
        activity.onBackPressed();
        assertEquals(hair, lastSticker());
        press(R.id.text);
        type("HI");
        press(R.id.text_yes);
        // A confirmed text still adds a fifth child.
        assertEquals(5, canvas().getChildCount());
    }

    @Test
    public void undoOfAWarpAfterTextFallsBackToThePhoto() throws Exception {
        openPhoto();
        press(R.id.text);
        type("HI");
        press(R.id.text_yes);
        warpOnce();
        // Undoing a warp made after a text sticker brings back a picture that still has both the
        // red and the blue stripe colours.
        press(R.id.undo);
        Bitmap photo = bitmapOf(v(R.id.image));
        assertTrue(has(photo, Color.RED));
        assertTrue(has(photo, Color.BLUE));
    }

    @Test
    public void brightnessAndColourOpenAfterScaleAndBackClosesThemAndUndoneItemTools() throws Exception {
        openPhoto();
        placeHair();
        press(R.id.yes);
        // Undo reopens the item options, and back must close them without finishing the editor.
        press(R.id.undo);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, vis(R.id.bottom_relative2));

        for (int[] panel : new int[][] {{R.id.bright, R.id.seekbarTopLinear}, {R.id.color, R.id.rgb_seekbar_lay}}) {
            // brightness and colour open at the first press after scale
            placeHair();
            press(panel[0]);
            press(R.id.scale);
            press(R.id.scale_cancel);
            press(panel[0]);
            assertEquals(View.VISIBLE, vis(panel[1]));
            press(R.id.yes);
            placeHair();
            int count = canvas().getChildCount();
            press(panel[0]);
            activity.onBackPressed();
            assertEquals(count, canvas().getChildCount());
            assertEquals(View.INVISIBLE, vis(panel[1]));
            press(R.id.yes);
        }
    }

    @Test
    public void stickerKeepsItsPlaceAfterUndoAndItsSizeAfterScaleBack() throws Exception {
        openPhoto();
        ZoomImageView s = placeHair();
        float[] placed = new float[9];
        s.getImageMatrix().getValues(placed);
        press(R.id.yes);
        press(R.id.undo);
        float[] m = new float[9];
        s.getImageMatrix().getValues(m);
        // Indices 2 and 5 are the matrix's x and y translation; undo must keep the sticker where
        // it was placed, within half a pixel.
        assertEquals(placed[2], m[2], 0.5f);
        assertEquals(placed[5], m[5], 0.5f);

        press(R.id.scale);
        pinch(s, 100, 100, 150, 100, 200, 100);
        // Back out of scale after a doubling pinch; a one-pixel drag then reads x scale 1, so the
        // pinch did not stay.
        activity.onBackPressed();
        s.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
        s.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 51, 50));
        s.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 51, 50));
        s.getImageMatrix().getValues(m);
        assertEquals(1f, m[0], 0.01f);
    }

    @Test
    public void reEditedTextKeepsItsNewTextAndOpacity() throws Exception {
        openPhoto();
        press(R.id.text);
        type("AB");
        press(R.id.text_yes);
        // Undo opens the editor on AB; the text is retyped as CD at half opacity and confirmed.
        press(R.id.undo);
        press(R.id.textedit);
        type("CD");
        press(R.id.textopacity);
        ((DiscreteSeekBar) v(R.id.opacityseekbar)).setProgress(50);
        press(R.id.text_yes);
        assertEquals("CD", lastSticker().text);
        assertEquals(0.5f, lastSticker().getAlpha(), 0.001f);
        press(R.id.undo);
        // A second undo shows the editor holding the new text, CD.
        assertEquals("CD", ((ClassicView) v(R.id.textview)).text);
    }
}
