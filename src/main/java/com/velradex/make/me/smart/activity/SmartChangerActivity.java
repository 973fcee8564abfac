/*
 * Runs a one-photo editing screen: onCreate decodes the photo named in the intent, downsampled
 * when a side exceeds 2000 pixels and turned upright by its EXIF tag, binds every panel, and
 * defers size readings to the canvas's first layout pass. A grid tap decodes an overlay into
 * currentItemBitmap and adds a ZoomImageView sticker to both the stickers list and canvasLayout,
 * and the text editor renders a ClassicView into a bitmap that becomes a sticker the same way.
 * Color, brightness, opacity, flip, scale and eraser tools act on the last sticker, and the filter
 * bars rebuild its bitmap from the unfiltered currentItemBitmap. Rotate, warp, item and text
 * commits push "R", "W", "I" or "T" onto historyTags, which the undo button pops and reverts,
 * while currentTool names the open panel so onBackPressed can close it. Sharing captures the
 * canvas on the UI thread, writes a JPEG on a background thread, then opens ShareActivity once the
 * ad callback fires.
 */
package com.velradex.make.me.smart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velradex.make.me.smart.AppConstants;
import com.velradex.make.me.smart.ImageFitter;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.ads.AdManager;
import com.velradex.make.me.smart.ambilwarnadialog.ColorPickerDialog;
import com.velradex.make.me.smart.discreteseekbar.DiscreteSeekBar;
import com.velradex.make.me.smart.helper.ActivityHelper;
import com.velradex.make.me.smart.views.ClassicView;
import com.velradex.make.me.smart.views.DrawingView;
import com.velradex.make.me.smart.views.MeshWarpView;
import com.velradex.make.me.smart.views.WarpMode;
import com.velradex.make.me.smart.views.ZoomImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * This is the editing screen for one photo. Stickers for hair, beards, mustaches and spectacles,
 * text stickers, rotation and mesh warp are layered on a canvas. historyTags is the undo stack,
 * and the last entry of stickers is the one the item tools act on.
 * <p>
 * This activity holds the overlay resource tables and the editor state. It implements
 * OnSharedPreferenceChangeListener so it can be told about preference changes.
 */
public class SmartChangerActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Axis for two-finger scaling in ImageTouchListener: 0 scales both axes, 1 only x, 2 only y.
	 * It is static, so onCreate resets it to 0 and one screen does not inherit another's mode.
	 */
	public static int scaleMode;
	/**
	 * A WarpMode value, 0 until the warp tool is entered: 1 clockwise, 2 anti-clockwise, 3 zoom
	 * out (PULL, the value on entering warp), 4 zoom in (PUSH), 5 reset.
	 */
	public static int warpMode;
	/**
	 * The eraser brush's offset from the finger, in px, set from the eraser panel's two offset
	 * bars with 50 as neutral.
	 */
	public static float brushOffsetX;
	/**
	 * Set the same way as brushOffsetX, but from seekBar1, which drives the vertical offset, while
	 * seekBar2 drives the horizontal one.
	 */
	public static float brushOffsetY;
	/**
	 * Eraser hardness, never below 1 once the hardness bar sets it; PreviewView draws softness as
	 * 100 minus this value, so the default 50 gives softness 50.
	 */
	public static float brushHardness = 50.0f;
	/**
	 * Eraser size; the size bar stores 1 in place of 0 or less, and PreviewView scales its circle
	 * radius by brushSize / 100, so 50 draws half of the largest radius.
	 */
	public static int brushSize = 50;
	/**
	 * Warp brush radius; the radius bar rebuilds it as progress * 60 / 100 + 40 in integer
	 * arithmetic and invalidates warpView after each change, and 70.0 is what progress 50 gives.
	 */
	public static double warpRadius = 70.0;
	/**
	 * The warp mesh's 441 vertices, x and y interleaved: MeshWarpView deforms and draws
	 * meshVertices, and its reset tool copies back from resetVertices, which keeps the undeformed
	 * grid, as baseVertices does.
	 * These three parallel arrays are each sized 882 and must stay the same length, because an
	 * index refers to the same point in each. Being static, they are shared by every instance and
	 * keep their values for the life of the process, so a new instance of this screen starts with
	 * the last values written.
	 */
	public static float[] meshVertices = new float[882];
	public static float[] baseVertices = new float[882];
	public static float[] resetVertices = new float[882];
	ImageButton textEditButton;
	ImageButton textFontButton;
	ImageButton textBorderButton;
	ImageButton textColorButton;
	ImageButton textShadowButton;
	ImageButton textOpacityButton;
	ImageButton textShadowColorButton;
	ImageButton textBorderColorButton;
	/**
	 * DrawingView for the current eraser session, made anew each time the eraser opens over a
	 * capture of the last sticker; the offset and size bars invalidate it when they change, and
	 * the eraser's done button captures what it shows.
	 */
	public DrawingView eraserOverlay;
	/**
	 * Flipped on every brightness button release; back press at tool 9 clears it.
	 */
	protected boolean brightnessActive;
	LinearLayout textBorderLayout;
	LinearLayout textShadowLayout;
	LinearLayout textOpacityLayout;
	LinearLayout textLayout;
	/**
	 * Brush preview inside the size dialog; made anew each time the dialog is built, and both
	 * dialog bars invalidate it after changing brushSize or brushHardness.
	 */
	protected PreviewView previewView;
	private ImageButton cancelItemButton;
	/**
	 * Full-size layer made on each eraser entry to hold eraserOverlay; it is added to
	 * canvasLayout, captured by the eraser's done button, and removed on done or back.
	 */
	private RelativeLayout eraserContainer;
	/**
	 * Set after the hair grid's first layout pass resizes it. The listener stays attached and the
	 * resize itself causes another layout pass, and scaleGridHeight multiplies the current height,
	 * so without this flag the grid would grow again on every pass.
	 */
	private boolean hairGridSized;
	RelativeLayout fontLayout;
	RelativeLayout textEnteredLayout;
	RelativeLayout textDoneLayout;
	DiscreteSeekBar borderWidthSeekBar;
	DiscreteSeekBar shadowSeekBar;
	DiscreteSeekBar textOpacitySeekBar;
	private ImageButton rotateButton;
	private ImageButton warpButton;
	private ImageButton textButton;
	private ImageButton hairButton;
	private ImageButton beardsButton;
	private ImageButton mustacheButton;
	private ImageButton flipButton;
	private ImageButton brightnessButton;
	private ImageButton colorButton;
	private ImageButton opacityButton;
	private ImageButton eraserButton;
	private ImageButton verticalScaleButton;
	private ImageButton horizontalScaleButton;
	private ImageButton equalScaleButton;
	private ImageButton scaleResetButton;
	private ImageButton confirmItemButton;
	/**
	 * In this file only the brush size button reads it, showing its dialog when it is 0 or even
	 * and dismissing the new dialog when it is odd.
	 */
	protected int eraserCount;
	private LinearLayout optionsDoneLayout;
	private LinearLayout warpSeekBarLayout;
	private LinearLayout itemOptionsBar;
	private LinearLayout brightnessLayout;
	private LinearLayout opacityLayout;
	private LinearLayout scaleBar;
	private LinearLayout rgbLayout;
	private ImageButton warpClockwiseButton;
	private ImageButton warpAntiClockwiseButton;
	private ImageButton warpZoomOutButton;
	private ImageButton warpZoomInButton;
	private ImageButton warpResetButton;
	private ImageButton shareButton;
	private ImageButton spectacleButton;
	private ImageButton scaleButton;
	private MeshWarpView warpView;
	private RelativeLayout canvasLayout;
	private RelativeLayout beardsLayout;
	private RelativeLayout mustacheLayout;
	private RelativeLayout spectaclesLayout;
	private RelativeLayout optionsLayout;
	private RelativeLayout rootLayout;
	private RelativeLayout undoLayout;
	private RelativeLayout warpLayout;
	private RelativeLayout hairLayout;
	private boolean beardGridSized;
	private boolean mustacheGridSized;
	private boolean spectacleGridSized;
	private ActivityHelper helper;
	/**
	 * One MATCH_PARENT params object shared by faceImageView, editedImageView, the eraser
	 * container and the sticker being scaled, so changing its fields would resize all of them at
	 * once.
	 */
	private RelativeLayout.LayoutParams fullLayoutParams;
	/**
	 * Null until the canvas's first layout pass creates it; addStickerView skips setting it while
	 * null, and the closing tool panels give it back to the last sticker.
	 */
	private RelativeLayout.LayoutParams canvasLayoutParams;
	private RelativeLayout.LayoutParams rgbLayoutParams;
	private RelativeLayout.LayoutParams brightnessLayoutParams;
	/**
	 * Working base image: the decoded photo at start, replaced by a canvas capture on the first
	 * rotate and by the warped capture when a warp is committed, and pointed back at
	 * originalBitmap by undo of "W". The first layout pass reads its size, so it must be loaded by
	 * then.
	 */
	private Bitmap sourceBitmap;
	/**
	 * One snapshot is pushed per rotate press, and undo of "R" pops one.
	 * This is a list of TransformState objects, each holding its own Matrix.
	 */
	private ArrayList<TransformState> matrixHistory;
	private ClassicView classicView;
	/**
	 * Every sticker in the order added, each also a child of canvasLayout while shown; warp entry
	 * removes the views but keeps them here, and undo of "W" or back from warp add them to the
	 * canvas again.
	 */
	private ArrayList<ZoomImageView> stickers;
	/**
	 * Undo stack, newest last: rotate adds "R", a committed warp "W", a confirmed item "I" and a
	 * confirmed text "T", and each undo release removes the last entry.
	 */
	private ArrayList<String> historyTags;
	/**
	 * Shows the decoded photo; after the first rotate capture it is hidden and editedImageView
	 * takes over, and a committed warp or undo of "W" also replaces its bitmap.
	 */
	private ImageView faceImageView;
	/**
	 * Takes over from faceImageView after the first rotate: it shows sourceBitmap, takes
	 * imageMatrix, and gets a new ImageTouchListener on every rotate press, which text, warp, a
	 * new sticker and undo of "R" remove again.
	 */
	private ImageView editedImageView;
	/**
	 * Unfiltered bitmap of the last image sticker, decoded at reduced size through bmpOpts; flip
	 * and the eraser replace it, and applyColorFilter always starts from it, so a flip or an
	 * erasure survives later filter changes.
	 */
	private Bitmap currentItemBitmap;
	private LinearLayout eraseLayout;
	private LinearLayout warpToolsLayout;
	private GridView mustacheGridView;
	private GridView spectacleGridView;
	private LinearLayout mainBar;
	private LinearLayout eraserSeekBarLayout;
	/**
	 * Set by the first rotate capture; while set, sharing saves the capture as is instead of
	 * centering it on canvasSize, and it is cleared when undo empties historyTags.
	 */
	private boolean rotationApplied;
	/**
	 * Output size for sharing, computed once from the photo and canvas sizes in the first layout
	 * pass.
	 */
	private Point canvasSize;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Root layout width, and root height less the main bar; they size the eraser's DrawingView and
	 * the params that lift a sticker above an open panel.
	 */
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Height of the options layout, subtracted from canvasHeight to find the vertical middle for a
	 * new sticker.
	 */
	private int optionsHeight;
	private int mainBarHeight;
	private Button undoButton;
	/**
	 * Second slide-out object, used when sticker panels close as part of entering warp, text or
	 * adding a sticker.
	 */
	private Animation slideDownOut2;
	private Animation fadeIn;
	private Animation fadeOut;
	/**
	 * Same resource as slideIn but its own object, because an end listener is attached to it;
	 * putting that listener on slideIn would fire it after every panel that uses slideIn.
	 */
	private Animation warpSlideIn;
	private Animation slideIn;
	private Animation slideDownOut;
	private DiscreteSeekBar warpRadiusSeekBar;
	private DiscreteSeekBar redSeekBar;
	private DiscreteSeekBar greenSeekBar;
	private DiscreteSeekBar blueSeekBar;
	private DiscreteSeekBar brightnessSeekBar;
	private DiscreteSeekBar opacitySeekBar;
	private GridView hairGridView;
	private GridView beardGridView;
	/**
	 * Gallery position of the chosen font, matching applyFont's case numbers.
	 */
	int selectedFont;
	protected boolean rgbVisible;
	protected boolean colorActive;
	/**
	 * Counts opacity button releases; while it is 0 the button opens the panel even if the panel
	 * is already visible.
	 */
	protected int opacityClicks;
	protected RelativeLayout.LayoutParams opacityLayoutParams;
	protected int eraserUses;
	/**
	 * Null until a font is picked, and passed as is to ClassicView.setLabel.
	 */
	Typeface currentTypeface;
	/**
	 * -1 as an ARGB int is opaque white; the 0 given to the border and shadow colors is fully
	 * transparent.
	 */
	int textColor = -1;
	int borderColor = 0;
	int shadowColor = 0;
	/**
	 * Border stroke width for the text; the border bar maps progress to progress / 10, with 1 for
	 * 0, and opening the border panel sets 5.
	 */
	private float borderWidth = 1.0f;
	ArrayList<Typeface> fontList = new ArrayList<>();
	/**
	 * Shadow offset for the text; the shadow bar gives progress / 5 and opening the shadow panel
	 * sets 10.
	 */
	private float shadowOffset = 0.0f;
	/**
	 * Opacity passed to setLabel and given to the finished text sticker as view alpha, from 0 to
	 * 0.99.
	 */
	private float textAlpha = 1.0f;
	/**
	 * Code of the open panel, which onBackPressed switches on: 0 none, 2 item options, 3 warp, 4
	 * text editor, 5 scale bar, 6 eraser, 9 brightness, 10 color, 11 opacity, 15 hair grid, plus
	 * the codes in the fields below. These are separate from the sticker type codes given to
	 * addSticker, though 24 appears in both.
	 */
	private int currentTool = 0;
	/**
	 * Panel codes for the beard, mustache and spectacle grids and for the font, border, shadow and
	 * text opacity panels; back from one of the four text panels returns to 4.
	 */
	private int beardTool = 14;
	private int mustacheTool = 16;
	private int spectacleTool = 24;
	private int fontTool = 20;
	private int borderTool = 21;
	private int shadowTool = 22;
	private int opacityTool = 23;
	/**
	 * Makes the eraser hint toast show once per screen instance.
	 */
	protected boolean brushHintShown;
	/**
	 * True from warp entry until the warp is committed or left by back; the commit captures
	 * warpLayout only while it is set.
	 */
	private boolean warpActive;
	protected boolean opacityActive;
	/**
	 * Matrix of the last sticker, saved when the scale bar opens and again when its done button is
	 * pressed; scale reset and back from the scale bar copy it back.
	 */
	private Matrix scaleBackupMatrix = new Matrix();
	/**
	 * Saved from imageMatrix on warp entry for undo of "W", and also overwritten by
	 * ImageTouchListener at the start of every gesture, where it anchors the drag, pinch and
	 * twist; undo of "W" restores whichever was written last.
	 */
	private Matrix warpBackupMatrix = new Matrix();
	/**
	 * Transform of the base image view; rotate pushes a copy onto matrixHistory, gestures rebuild
	 * it, and warp commit and back from warp reset it to identity.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Index of the sticker the tools act on, set nearly everywhere to the last index or to 0 when
	 * there are no stickers; applyColorFilter writes its result to the sticker at this index.
	 */
	private int selectedIndex;
	/**
	 * Canvas capture taken before the first rotate, warp, sticker or text; undo shows it when
	 * historyTags is empty and when reverting "W".
	 */
	private Bitmap originalBitmap;
	/**
	 * Latest filtered or erased bitmap of the last sticker; commits and cancels set it to null.
	 */
	private Bitmap erasedBitmap;
	/**
	 * Only the first rotate press captures the canvas into editedImageView; later presses just
	 * push a matrix and an "R" tag.
	 */
	protected boolean needsCapture = true;
	/**
	 * While true, the next rotate, warp, sticker or text also stores its capture as
	 * originalBitmap, then clears the flag.
	 */
	private boolean captureOriginal = true;
	/**
	 * True while a text sticker reopened by undo of "T" is being edited, so the text confirm
	 * updates that sticker in place and the text cancel removes it from stickers. The undo release
	 * also sets it before branching, and applyStickerFilters reads it to copy the sticker's stored
	 * values into the bars instead of the reverse.
	 */
	private boolean editingText;
	/**
	 * These are resource ids per sticker kind, indexed by grid position and again by stickerIndex
	 * on undo. The type code passed to addSticker picks the array: 24 hair, 17 beard, 18 mustache,
	 * 25 spectacles.
	 */
	// Overlay drawables, in gallery order
	final int[] hairResIds = {
			R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4, R.drawable.hair5,
			R.drawable.hair6, R.drawable.hair7, R.drawable.hair8, R.drawable.hair9, R.drawable.hair10,
			R.drawable.hair11, R.drawable.hair12, R.drawable.hair13, R.drawable.hair14, R.drawable.hair15,
			R.drawable.hair16, R.drawable.hair17, R.drawable.hair18, R.drawable.hair19, R.drawable.hair20,
			R.drawable.hair21, R.drawable.womenhair1, R.drawable.womenhair2, R.drawable.womenhair3,
			R.drawable.womenhair4, R.drawable.womenhair5, R.drawable.womenhair6, R.drawable.womenhair7,
			R.drawable.womenhair8, R.drawable.womenhair9, R.drawable.womenhair10, R.drawable.womenhair11,
			R.drawable.womenhair12, R.drawable.womenhair13, R.drawable.womenhair14, R.drawable.womenhair15,
			R.drawable.womenhair16, R.drawable.womenhair17, R.drawable.womenhair18
	};
	/**
	 * Beard overlays for type 17; undo of "I" decodes this array again at the sticker's stored
	 * stickerIndex, so reordering changes what an undone sticker comes back as.
	 */
	final int[] beardResIds = {
			R.drawable.beard1, R.drawable.beard2, R.drawable.beard3, R.drawable.beard4, R.drawable.beard5,
			R.drawable.beard6, R.drawable.beard7, R.drawable.beard8, R.drawable.beard9, R.drawable.beard10,
			R.drawable.beard11, R.drawable.beard12, R.drawable.beard13, R.drawable.beard14, R.drawable.beard15,
			R.drawable.beard16, R.drawable.beard17, R.drawable.beard18, R.drawable.beard19, R.drawable.beard20,
			R.drawable.beard21
	};
	/**
	 * Mustache overlays for type 18, 24 entries, one per mustacheGridView cell.
	 */
	final int[] mustacheResIds = {
			R.drawable.mustache1, R.drawable.mustache2, R.drawable.mustache3, R.drawable.mustache4,
			R.drawable.mustache5, R.drawable.mustache6, R.drawable.mustache7, R.drawable.mustache8,
			R.drawable.mustache9, R.drawable.mustache10, R.drawable.mustache11, R.drawable.mustache12,
			R.drawable.mustache13, R.drawable.mustache14, R.drawable.mustache15, R.drawable.mustache16,
			R.drawable.mustache17, R.drawable.mustache18, R.drawable.mustache19, R.drawable.mustache20,
			R.drawable.mustache21, R.drawable.mustache22, R.drawable.mustache23, R.drawable.mustache24
	};
	/**
	 * Spectacle overlays for type 25, 21 entries, one per spectacleGridView cell.
	 */
	final int[] spectacleResIds = {
			R.drawable.spectacle1, R.drawable.spectacle2, R.drawable.spectacle3, R.drawable.spectacle4,
			R.drawable.spectacle5, R.drawable.spectacle6, R.drawable.spectacle7, R.drawable.spectacle8,
			R.drawable.spectacle9, R.drawable.spectacle10, R.drawable.spectacle11, R.drawable.spectacle12,
			R.drawable.spectacle13, R.drawable.spectacle14, R.drawable.spectacle15, R.drawable.spectacle16,
			R.drawable.spectacle17, R.drawable.spectacle18, R.drawable.spectacle19, R.drawable.spectacle20,
			R.drawable.spectacle21
	};
	// Gallery thumbnails, matching the overlay arrays above
	int[] hairIconIds = {
			R.drawable.hair_icon1, R.drawable.hair_icon2, R.drawable.hair_icon3, R.drawable.hair_icon4,
			R.drawable.hair_icon5, R.drawable.hair_icon6, R.drawable.hair_icon7, R.drawable.hair_icon8,
			R.drawable.hair_icon9, R.drawable.hair_icon10, R.drawable.hair_icon11, R.drawable.hair_icon12,
			R.drawable.hair_icon13, R.drawable.hair_icon14, R.drawable.hair_icon15, R.drawable.hair_icon16,
			R.drawable.hair_icon17, R.drawable.hair_icon18, R.drawable.hair_icon19, R.drawable.hair_icon20,
			R.drawable.hair_icon21, R.drawable.womenhair_icon1, R.drawable.womenhair_icon2,
			R.drawable.womenhair_icon3, R.drawable.womenhair_icon4, R.drawable.womenhair_icon5,
			R.drawable.womenhair_icon6, R.drawable.womenhair_icon7, R.drawable.womenhair_icon8,
			R.drawable.womenhair_icon9, R.drawable.womenhair_icon10, R.drawable.womenhair_icon11,
			R.drawable.womenhair_icon12, R.drawable.womenhair_icon13, R.drawable.womenhair_icon14,
			R.drawable.womenhair_icon15, R.drawable.womenhair_icon16, R.drawable.womenhair_icon17,
			R.drawable.womenhair_icon18
	};
	/**
	 * Thumbnails at each index belong to the overlay at the same index in beardResIds. Add,
	 * remove or reorder entries in both arrays together.
	 */
	int[] beardIconIds = {
			R.drawable.beard_icon1, R.drawable.beard_icon2, R.drawable.beard_icon3, R.drawable.beard_icon4,
			R.drawable.beard_icon5, R.drawable.beard_icon6, R.drawable.beard_icon7, R.drawable.beard_icon8,
			R.drawable.beard_icon9, R.drawable.beard_icon10, R.drawable.beard_icon11, R.drawable.beard_icon12,
			R.drawable.beard_icon13, R.drawable.beard_icon14, R.drawable.beard_icon15, R.drawable.beard_icon16,
			R.drawable.beard_icon17, R.drawable.beard_icon18, R.drawable.beard_icon19, R.drawable.beard_icon20,
			R.drawable.beard_icon21
	};
	/**
	 * This array pairs index for index with mustacheResIds, and both hold 24 entries.
	 */
	int[] moustacheIconIds = {
			R.drawable.mustache_icon1, R.drawable.mustache_icon2, R.drawable.mustache_icon3,
			R.drawable.mustache_icon4, R.drawable.mustache_icon5, R.drawable.mustache_icon6,
			R.drawable.mustache_icon7, R.drawable.mustache_icon8, R.drawable.mustache_icon9,
			R.drawable.mustache_icon10, R.drawable.mustache_icon11, R.drawable.mustache_icon12,
			R.drawable.mustache_icon13, R.drawable.mustache_icon14, R.drawable.mustache_icon15,
			R.drawable.mustache_icon16, R.drawable.mustache_icon17, R.drawable.mustache_icon18,
			R.drawable.mustache_icon19, R.drawable.mustache_icon20, R.drawable.mustache_icon21,
			R.drawable.mustache_icon22, R.drawable.mustache_icon23, R.drawable.mustache_icon24
	};
	/**
	 * This array pairs index for index with spectacleResIds, and both hold 21 entries.
	 */
	int[] spectacleIconIds = {
			R.drawable.spectacle_icon1, R.drawable.spectacle_icon2, R.drawable.spectacle_icon3,
			R.drawable.spectacle_icon4, R.drawable.spectacle_icon5, R.drawable.spectacle_icon6,
			R.drawable.spectacle_icon7, R.drawable.spectacle_icon8, R.drawable.spectacle_icon9,
			R.drawable.spectacle_icon10, R.drawable.spectacle_icon11, R.drawable.spectacle_icon12,
			R.drawable.spectacle_icon13, R.drawable.spectacle_icon14, R.drawable.spectacle_icon15,
			R.drawable.spectacle_icon16, R.drawable.spectacle_icon17, R.drawable.spectacle_icon18,
			R.drawable.spectacle_icon19, R.drawable.spectacle_icon20, R.drawable.spectacle_icon21
	};
	/**
	 * Type code and grid position of the last chosen overlay, copied into each new ZoomImageView
	 * so undo of "I" can decode the same drawable again.
	 */
	private int							stickerType, stickerIndex;
	/**
	 * Per-channel multipliers for the color matrix, computed as progress * 2.55 / 128: progress
	 * 100 gives about 1.99 and 0 gives 0.
	 */
	private float						redFactor, greenFactor, blueFactor;
	/**
	 * Set by addStickerView so the next applyStickerFilters puts every bar back to its default
	 * once.
	 */
	private boolean						freshSticker;
	/**
	 * Added to each color channel by the color matrix; the bar gives progress - 64, so progress 64
	 * leaves the colors unshifted.
	 */
	private float						brightness					= 50.0F;
	/**
	 * Keeps addSticker from starting a second add before addStickerView finishes.
	 */
	private boolean						addingSticker;
	/**
	 * Path of the last saved share image, written on the background thread and read in
	 * onPostExecute; null means the capture or save failed.
	 */
	private String						currentImagePath;

	/**
	 * Views of one grid cell, kept as the cell's tag so a recycled cell skips findViewById.
	 */
	class ItemHolder {
		TextView label;
		ImageView imageView;
	}

	// Transform state for undo
	class TransformState {
		/**
		 * Matrix.set copies values, so this snapshot does not follow later changes to imageMatrix.
		 */
		Matrix matrix = new Matrix();
	}

	/**
	 * Builds the screen: binds views, loads the photo, seeds the eraser offsets, loads the fonts
	 * and registers every listener. Sizes that need layout are read later, in the canvas's first
	 * global layout pass.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_changer);
		mainBar = (LinearLayout) findViewById(R.id.bottom_relative1);
		itemOptionsBar = (LinearLayout) findViewById(R.id.bottom_relative2);
		canvasLayout = (RelativeLayout) findViewById(R.id.mid_relative);
		rootLayout = (RelativeLayout) findViewById(R.id.relative);
		rotateButton = (ImageButton) findViewById(R.id.rotate);
		warpButton = (ImageButton) findViewById(R.id.warp);
		textButton = (ImageButton) findViewById(R.id.text);
		hairButton = (ImageButton) findViewById(R.id.hair);
		beardsButton = (ImageButton) findViewById(R.id.beards);
		mustacheButton = (ImageButton) findViewById(R.id.mustache);
		spectacleButton = (ImageButton) findViewById(R.id.spectacle);
		hairLayout = (RelativeLayout) findViewById(R.id.hair_lay);
		beardsLayout = (RelativeLayout) findViewById(R.id.beards_lay);
		mustacheLayout = (RelativeLayout) findViewById(R.id.mustache_lay);
		spectaclesLayout = (RelativeLayout) findViewById(R.id.spectacles_lay);
		faceImageView = (ImageView) findViewById(R.id.image);
		editedImageView = (ImageView) findViewById(R.id.otherImage);
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsRelative);
		optionsDoneLayout = (LinearLayout) findViewById(R.id.options_done_lay);
		shareButton = (ImageButton) findViewById(R.id.show_options121);
		undoLayout = (RelativeLayout) findViewById(R.id.undoo);
		undoButton = (Button) findViewById(R.id.undo);
		warpLayout = (RelativeLayout) findViewById(R.id.warp_layout);
		warpSeekBarLayout = (LinearLayout) findViewById(R.id.seekbar_warp);
		eraseLayout = (LinearLayout) findViewById(R.id.eraseRelative);
		eraserSeekBarLayout = (LinearLayout) findViewById(R.id.seekbarss);
		// seekBar1 moves the eraser brush vertically and seekBar2 horizontally.
		final DiscreteSeekBar offsetYSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar1);
		final DiscreteSeekBar offsetXSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar2);
		// The statics outlive this activity, so each new screen starts from uniform scaling and no
		// warp mode.
		scaleMode = 0;
		warpMode = 0;
		stickers = new ArrayList<>();
		historyTags = new ArrayList<>();
		fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Shared by every grid decode and by undo of "I"; its inSampleSize is set to 2 further
		// down.
		final BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
		// Separate object because an end listener is attached to it further down.
		warpSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
		slideDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out);
		slideDownOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_out);
		warpToolsLayout = (LinearLayout) findViewById(R.id.wrapRelative);
		warpClockwiseButton = (ImageButton) findViewById(R.id.warp_clockwise);
		warpAntiClockwiseButton = (ImageButton) findViewById(R.id.warp_anti_clockwise);
		warpZoomOutButton = (ImageButton) findViewById(R.id.warp_zoom_out);
		warpZoomInButton = (ImageButton) findViewById(R.id.warp_zoom_in);
		warpResetButton = (ImageButton) findViewById(R.id.warp_reset);
		final ImageButton warpDiscardButton = (ImageButton) findViewById(R.id.warp_discard);
		warpRadiusSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_warp_radius);
		redSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_red);
		greenSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_green);
		blueSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_blue);
		brightnessSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_brightness);
		brightnessLayout = (LinearLayout) findViewById(R.id.seekbarTopLinear);
		opacityLayout = (LinearLayout) findViewById(R.id.seekbar_opacity);
		opacitySeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_opacity_radius);
		scaleButton = (ImageButton) findViewById(R.id.scale);
		flipButton = (ImageButton) findViewById(R.id.flip);
		brightnessButton = (ImageButton) findViewById(R.id.bright);
		colorButton = (ImageButton) findViewById(R.id.color);
		opacityButton = (ImageButton) findViewById(R.id.opacity);
		eraserButton = (ImageButton) findViewById(R.id.item_eraser);
		scaleBar = (LinearLayout) findViewById(R.id.bottom_relative4);
		rgbLayout = (LinearLayout) findViewById(R.id.rgb_seekbar_lay);
		verticalScaleButton = (ImageButton) findViewById(R.id.vertical);
		horizontalScaleButton = (ImageButton) findViewById(R.id.horizontal);
		equalScaleButton = (ImageButton) findViewById(R.id.equal);
		scaleResetButton = (ImageButton) findViewById(R.id.scale_reset);
		final ImageButton scaleCancelButton = (ImageButton) findViewById(R.id.scale_cancel);
		final ImageButton brushSizeButton = (ImageButton) findViewById(R.id.eraser_brush_size);
		final ImageButton eraserBrushButton = (ImageButton) findViewById(R.id.eraserbrush);
		final ImageButton eraserResetButton = (ImageButton) findViewById(R.id.eraser_reset);
		final ImageButton eraserBackButton = (ImageButton) findViewById(R.id.eraser_back);
		confirmItemButton = (ImageButton) findViewById(R.id.yes);
		cancelItemButton = (ImageButton) findViewById(R.id.no);
		classicView = (ClassicView) findViewById(R.id.textview);
		final ImageButton textYesButton = (ImageButton) findViewById(R.id.text_yes);
		final ImageButton textNoButton = (ImageButton) findViewById(R.id.text_no);
		textOpacityLayout = (LinearLayout) findViewById(R.id.textopacitylay);
		textEnteredLayout = (RelativeLayout) findViewById(R.id.textentered);
		Gallery fontGallery = (Gallery) findViewById(R.id.galleryview);
		textLayout = (LinearLayout) findViewById(R.id.text_layout);
		textDoneLayout = (RelativeLayout) findViewById(R.id.text_done_layoput);
		textEditButton = (ImageButton) findViewById(R.id.textedit);
		textFontButton = (ImageButton) findViewById(R.id.texttype);
		textBorderButton = (ImageButton) findViewById(R.id.textboarder);
		textColorButton = (ImageButton) findViewById(R.id.textcolor);
		textShadowButton = (ImageButton) findViewById(R.id.textdhadow);
		classicView = (ClassicView) findViewById(R.id.textview);
		fontLayout = (RelativeLayout) findViewById(R.id.font_lay);
		textBorderColorButton = (ImageButton) findViewById(R.id.textboardercolor);
		borderWidthSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar);
		textBorderLayout = (LinearLayout) findViewById(R.id.textboarderlay);
		textShadowColorButton = (ImageButton) findViewById(R.id.textshadowcolor);
		shadowSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarshadow);
		textOpacitySeekBar = (DiscreteSeekBar) findViewById(R.id.opacityseekbar);
		textOpacityButton = (ImageButton) findViewById(R.id.textopacity);
		textShadowLayout = (LinearLayout) findViewById(R.id.textshadowlay);

		// Screen size is used only to size the eraser hint toast.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		helper = new ActivityHelper(this);

		// Text style defaults; showTextEditor resets them again each time the editor opens.
		textColor = -1;
		borderColor = 0;
		shadowColor = 0;
		shadowOffset = 0.0f;
		borderWidth = 1.0f;
		textAlpha = 1.0f;

		// Overlays decoded through bmpOpts get half the width and height the decoder would
		// otherwise give, a quarter of the pixels.
		bmpOpts.inSampleSize = 2;

		// The starting intent must carry extras; "isfrom" reads as 0 when it is absent.
		Bundle extras = getIntent().getExtras();
		int mode = extras.getInt("isfrom");
		// Mode 1 takes the path from extra "path" and mode 2 from "imagePath"; any other mode
		// loads nothing.
		if (mode == 1) {
			loadPhoto(extras.getString("path"));
		} else if (mode == 2) {
			loadPhoto(getIntent().getStringExtra("imagePath"));
		}

		// Only the two loading modes put the photo on screen.
		if (mode == 1 || mode == 2) {
			faceImageView.setImageBitmap(sourceBitmap);
		}

		faceImageView.setAdjustViewBounds(true);
		faceImageView.setLayoutParams(fullLayoutParams);
		// Lets the user drag, pinch and twist the photo; the listener also forwards each event to
		// every sticker.
		faceImageView.setOnTouchListener(new ImageTouchListener());
		matrixHistory = new ArrayList<>();

		// Returning true keeps the button receiving the stream, so the release after the tinting
		// press arrives and starts the share.
		shareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						shareButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.ThickBlue1), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						shareButton.getDrawable().clearColorFilter();
						shareCreation();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Sizes are only known after layout, so they are read in the first global layout pass, and
		// the listener removes itself at once so it runs just once.
		canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				canvasLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				int rw = rootLayout.getMeasuredWidth();
				int rh = rootLayout.getMeasuredHeight();

				// Output size used by sharing, from the photo's size and the canvas's laid-out
				// size.
				canvasSize = ImageFitter.computeSize(sourceBitmap.getWidth(),
				                                     sourceBitmap.getHeight(),
				                                     canvasLayout.getWidth(),
				                                     canvasLayout.getHeight());
				mainBarHeight = mainBar.getHeight();
				canvasWidth = rw;
				// Canvas area above the main bar: a 1920 px root with a 200 px bar gives 1720.
				canvasHeight = rh - mainBarHeight;
				optionsHeight = optionsLayout.getHeight();

				// Stickers get this fresh MATCH_PARENT object, separate from fullLayoutParams.
				canvasLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
		});

		// initial values from the two eraser seek bars
		int offsetXProgress = offsetXSeekBar.getProgress();

		// Seeds the horizontal offset at 3 per step away from 50: progress 30 gives -60 and 70
		// gives 60.
		if (offsetXProgress < 50) {
			brushOffsetX = -(50 - offsetXProgress) * 3.0f;
		} else if (offsetXProgress > 50) {
			brushOffsetX = (offsetXProgress - 50) * 3.0f;
		} else {
			brushOffsetX = 0.0f;
		}

		// Same 3-per-step seeding for the vertical bar.
		int offsetYProgress = offsetYSeekBar.getProgress();

		if (offsetYProgress < 50) {
			brushOffsetY = -(50 - offsetYProgress) * 3.0f;
		} else if (offsetYProgress > 50) {
			brushOffsetY = (offsetYProgress - 50) * 3.0f;
		} else {
			brushOffsetY = 0.0f;
		}

		// Later changes use 2 per step instead of 3: all three branches come to (value - 50) * 2,
		// so 20 gives -60, 50 gives 0 and 80 gives 60. The overlay is invalidated so its cursor
		// moves at once, and the value comes back unchanged.
		offsetYSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				if (value < 50) {
					brushOffsetY = -(50 - value) * 2.0f;
				} else if (value > 50) {
					brushOffsetY = (value - 50) * 2.0f;
				} else {
					brushOffsetY = 0.0f;
				}

				if (eraserOverlay != null) {
					eraserOverlay.invalidate();
				}
				return value;
			}
		});

		// Same 2-per-step mapping for the horizontal offset.
		offsetXSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				if (value < 50) {
					brushOffsetX = -(50 - value) * 2.0f;
				} else if (value > 50) {
					brushOffsetX = (value - 50) * 2.0f;
				} else {
					brushOffsetX = 0.0f;
				}

				if (eraserOverlay != null) {
					eraserOverlay.invalidate();
				}
				return value;
			}
		});

		// Undo starts dimmed and unclickable; later rotate, warp, item and text actions enable it.
		undoButton.setAlpha(0.5f);
		undoButton.setClickable(false);

		//font
		for (int i = 0; i <= 13; i++) {
			switch (i) {
				case 0:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf"));
					break;
				case 1:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF"));
					break;
				case 2:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf"));
					break;
				case 3:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf"));
					break;
				case 4:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF"));
					break;
				case 5:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf"));
					break;
				case 6:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf"));
					break;
				case 7:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf"));
					break;
				case 8:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf"));
					break;
				case 9:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf"));
					break;
				case 10:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf"));
					break;
				case 11:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf"));
					break;
				case 12:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf"));
					break;
				case 13:
					fontList.add(Typeface.createFromAsset(getAssets(), "fonts/still time.ttf"));
					break;
				default:
					break;
			}
		}
		// fontList holds the 14 typefaces loaded above in the order applyFont's switch uses, so
		// gallery position i shows the font that case i applies.
		fontGallery.setAdapter(new FontAdapter(getApplicationContext(), fontList));
		// Remembers the position and restyles the text; applyFont does nothing while ClassicView
		// has no text.
		fontGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedFont = position;
				applyFont(selectedFont);
			}
		});

		// The release opens the text input dialog after hiding the open text panels without
		// animation; currentTool is left unchanged.
		textEditButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textEditButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						textFontButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();

						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.setVisibility(View.INVISIBLE);
						}

						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.setVisibility(View.INVISIBLE);
						}

						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.setVisibility(View.INVISIBLE);
						}

						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}

						showTextInputDialog();
						textEditButton.invalidate();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Toggles the font panel: currentTool becomes the font code first and drops back to 4 if
		// the panel was open and is now closing. The border, shadow and opacity panels close
		// either way.
		textFontButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textFontButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						currentTool = fontTool;
						textEditButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();

						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
						}

						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
							textFontButton.getDrawable().clearColorFilter();
							currentTool = 4;
						} else {
							fontLayout.startAnimation(slideIn);
							fontLayout.setVisibility(View.VISIBLE);
						}

						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
						}

						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}

						textFontButton.invalidate();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Toggles the border panel like the font button; opening it while text exists applies
		// width 5 and the LightBlack color at once, before any bar move.
		textBorderButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textBorderButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						currentTool = borderTool;
						textEditButton.getDrawable().clearColorFilter();
						textFontButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();

						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
						}

						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
							textBorderButton.getDrawable().clearColorFilter();
							currentTool = 4;
						} else {
							if (classicView.text != null) {
								// default border width and color
								borderWidth = 5.0f;
								borderColor = ContextCompat.getColor(SmartChangerActivity.this, R.color.LightBlack);
								redrawText();
							}

							textBorderLayout.startAnimation(slideIn);
							textBorderLayout.setVisibility(View.VISIBLE);
						}

						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
						}

						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}

						textBorderButton.invalidate();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// The press tints and returns true so the release arrives; the release opens a picker
		// seeded with the current border color and then falls through to clear the tint, as a
		// cancel does. Moves return true without clearing.
		textBorderColorButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				int action = mEvent.getAction();
				if (action != MotionEvent.ACTION_CANCEL) {
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							textBorderColorButton.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
							return true;
						case MotionEvent.ACTION_UP:
							new ColorPickerDialog(getApplicationContext(), SmartChangerActivity.this, borderColor, false,
									new ColorPickerDialog.OnColorSelectedListener() {
								@Override
								public void onColorSelected(ColorPickerDialog dialog, int color) {
									if (classicView.text != null) {
										borderColor = color;
										redrawText();
									}
								}
							}).show();
							textBorderColorButton.invalidate();
							break;
						default:
							return true;
					}
				}
				textBorderColorButton.getDrawable().clearColorFilter();
				textBorderColorButton.invalidate();
				return true;
			}
		});

		// Progress 0 gives width 1 and any other value value / 10, so 25 gives 2.5; nothing
		// changes while there is no text.
		borderWidthSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				if (classicView.text != null) {
					if (value == 0) {
						borderWidth = 1.0f;
					} else {
						borderWidth = value / 10.0f;
					}
					redrawText();
				}
				return value;
			}
		});

		// Hides every open text panel, then opens a picker seeded with the current text color; the
		// chosen color applies only when text exists.
		textColorButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textColorButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						textEditButton.getDrawable().clearColorFilter();
						textFontButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();

						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
						}

						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
						}

						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
						}

						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}

						new ColorPickerDialog(getApplicationContext(), SmartChangerActivity.this, textColor, false,
								new ColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void onColorSelected(ColorPickerDialog dialog, int color) {
								if (classicView.text != null) {
									textColor = color;
									redrawText();
								}
							}
						}).show();
						textColorButton.invalidate();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// value / 5 is integer division done before the float assignment, so progress 12 gives
		// 2.0, not 2.4.
		shadowSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				if (classicView.text != null) {
					shadowOffset = value / 5;
					redrawText();
				}
				return value;
			}
		});

		// value * 2.55 / 255 equals value / 100, so progress 40 gives 0.4; 99 and above are held
		// at 0.99.
		textOpacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				if (classicView.text != null) {
					textAlpha = value * 2.55f / 255.0f;
					if (textAlpha >= 0.99f) {
						textAlpha = 0.99f;
					}
					redrawText();
				}
				return value;
			}
		});

		// A plain click listener, unlike the border color button, so this button shows no pressed
		// tint.
		textShadowColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ColorPickerDialog(getApplicationContext(), SmartChangerActivity.this, shadowColor, false,
						new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						if (classicView.text != null) {
							shadowColor = color;
							redrawText();
						}
					}
				}).show();
			}
		});

		// Toggles the shadow panel; opening it while text exists applies offset 10 and the gray
		// shadow color.
		textShadowButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textShadowButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						currentTool = shadowTool;
						textEditButton.getDrawable().clearColorFilter();
						textFontButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();

						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
						}

						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
						}

						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}

						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
							textShadowButton.getDrawable().clearColorFilter();
							currentTool = 4;
						} else {
							if (classicView.text != null) {
								// default shadow offset and color
								shadowOffset = 10.0f;
								shadowColor = ContextCompat.getColor(SmartChangerActivity.this, R.color.gray);
								redrawText();
							}
							textShadowLayout.startAnimation(slideIn);
							textShadowLayout.setVisibility(View.VISIBLE);
						}

						textShadowButton.invalidate();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Toggles the text opacity panel without changing textAlpha; only the bar does that.
		textOpacityButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textOpacityButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						currentTool = opacityTool;
						textEditButton.getDrawable().clearColorFilter();
						textFontButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();

						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
						}

						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
						}

						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
						}

						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
							textOpacityButton.getDrawable().clearColorFilter();
							currentTool = 4;
						} else {
							textOpacityLayout.startAnimation(slideIn);
							textOpacityLayout.setVisibility(View.VISIBLE);
						}

						textOpacityButton.invalidate();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Adapter kind 0 fills the cells from hairIconIds.
		hairGridView = (GridView) findViewById(R.id.hairs);
		hairGridView.setWillNotDraw(true);
		hairGridView.setFocusableInTouchMode(true);
		hairGridView.setClickable(true);
		hairGridView.setAdapter(new GridAdapter(this, 0));
		// Grows the grid once it has a height: scaleGridHeight multiplies that height by 39 / 3 =
		// 13.
		hairGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!hairGridSized) {
					scaleGridHeight(hairGridView, 39, 3);
					hairGridSized = true;
				}
			}
		});
		hairGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes hairResIds directly, so the icon and overlay arrays must stay
				// in the same order; type 24 tells undo which array to decode again.
				currentItemBitmap = BitmapFactory.decodeResource(getResources(), hairResIds[position], bmpOpts);
				addSticker(position, 24);
			}
		});

		beardGridView = (GridView) findViewById(R.id.beardses);
		beardGridView.setWillNotDraw(true);
		beardGridView.setFocusableInTouchMode(true);
		beardGridView.setClickable(true);
		beardGridView.setAdapter(new GridAdapter(this, 1));
		beardGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!beardGridSized) {
					// 21 / 3 = 7 times the laid-out height.
					scaleGridHeight(beardGridView, 21, 3);
					beardGridSized = true;
				}
			}
		});
		beardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 17 marks a beard for undo of "I".
				currentItemBitmap = BitmapFactory.decodeResource(getResources(), beardResIds[position], bmpOpts);
				addSticker(position, 17);
			}
		});

		mustacheGridView = (GridView) findViewById(R.id.mustaches);
		mustacheGridView.setWillNotDraw(true);
		mustacheGridView.setFocusableInTouchMode(true);
		mustacheGridView.setClickable(true);
		mustacheGridView.setAdapter(new GridAdapter(this, 2));
		mustacheGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!mustacheGridSized) {
					// 24 / 3 = 8 times the laid-out height.
					scaleGridHeight(mustacheGridView, 24, 3);
					mustacheGridSized = true;
				}
			}
		});
		mustacheGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 18 marks a mustache for undo of "I".
				currentItemBitmap = BitmapFactory.decodeResource(getResources(), mustacheResIds[position], bmpOpts);
				addSticker(position, 18);
			}
		});

		spectacleGridView = (GridView) findViewById(R.id.spectacles);
		spectacleGridView.setWillNotDraw(true);
		spectacleGridView.setFocusableInTouchMode(true);
		spectacleGridView.setClickable(true);
		spectacleGridView.setAdapter(new GridAdapter(this, 3));
		spectacleGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!spectacleGridSized) {
					// 21 / 3 = 7 times the laid-out height.
					scaleGridHeight(spectacleGridView, 21, 3);
					spectacleGridSized = true;
				}
			}
		});
		spectacleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 25 marks spectacles for undo of "I".
				currentItemBitmap = BitmapFactory.decodeResource(getResources(), spectacleResIds[position], bmpOpts);
				addSticker(position, 25);
			}
		});

		// Closes any other open sticker panel and hides the undo bar before the toggle further
		// down.
		hairButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beardsLayout.getVisibility() == View.VISIBLE) {
					beardsLayout.startAnimation(slideDownOut);
					beardsLayout.setVisibility(View.INVISIBLE);
					beardsButton.getDrawable().clearColorFilter();
					currentTool = 2;
				}
				if (mustacheLayout.getVisibility() == View.VISIBLE) {
					mustacheLayout.startAnimation(slideDownOut);
					mustacheLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (spectaclesLayout.getVisibility() == View.VISIBLE) {
					spectaclesLayout.startAnimation(slideDownOut);
					spectaclesLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (undoLayout.getVisibility() == View.VISIBLE) {
					undoLayout.startAnimation(slideDownOut);
					undoLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				currentTool = 15;
				// Tool 15 is set when the panel opens. Closing the hair panel leaves no tool open and
				// brings the undo bar back. Opening it tints the hair button and clears the others.
				if (hairLayout.getVisibility() == View.VISIBLE) {
					hairLayout.setVisibility(View.INVISIBLE);
					hairLayout.startAnimation(slideDownOut);
					hairButton.getDrawable().clearColorFilter();
					undoLayout.startAnimation(slideIn);
					undoLayout.setVisibility(View.VISIBLE);
					currentTool = 0;
				} else {
					hairLayout.setVisibility(View.VISIBLE);
					hairLayout.startAnimation(slideIn);
					hairButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
					mustacheButton.getDrawable().clearColorFilter();
					spectacleButton.getDrawable().clearColorFilter();
					beardsButton.getDrawable().clearColorFilter();
					rotateButton.getDrawable().clearColorFilter();
					warpButton.getDrawable().clearColorFilter();
					textButton.getDrawable().clearColorFilter();
				}
				System.gc();
			}
		});

		// Same toggle as the hair button for the beard panel, with beardTool as the open code.
		beardsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hairLayout.getVisibility() == View.VISIBLE) {
					hairLayout.startAnimation(slideDownOut);
					hairLayout.setVisibility(View.INVISIBLE);
					hairButton.getDrawable().clearColorFilter();
					currentTool = 2;
				}
				if (mustacheLayout.getVisibility() == View.VISIBLE) {
					mustacheLayout.startAnimation(slideDownOut);
					mustacheLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (spectaclesLayout.getVisibility() == View.VISIBLE) {
					spectaclesLayout.startAnimation(slideDownOut);
					spectaclesLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (undoLayout.getVisibility() == View.VISIBLE) {
					undoLayout.startAnimation(slideDownOut);
					undoLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				currentTool = beardTool;
				if (beardsLayout.getVisibility() == View.VISIBLE) {
					beardsLayout.setVisibility(View.INVISIBLE);
					beardsLayout.startAnimation(slideDownOut);
					beardsButton.getDrawable().clearColorFilter();
					undoLayout.startAnimation(slideIn);
					undoLayout.setVisibility(View.VISIBLE);
					currentTool = 0;
				} else {
					beardsLayout.setVisibility(View.VISIBLE);
					beardsLayout.startAnimation(slideIn);
					beardsButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
					mustacheButton.getDrawable().clearColorFilter();
					spectacleButton.getDrawable().clearColorFilter();
					rotateButton.getDrawable().clearColorFilter();
					warpButton.getDrawable().clearColorFilter();
					textButton.getDrawable().clearColorFilter();
				}
				System.gc();
			}
		});

		// Same toggle for the mustache panel, with mustacheTool as the open code.
		mustacheButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hairLayout.getVisibility() == View.VISIBLE) {
					hairLayout.startAnimation(slideDownOut);
					hairLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (beardsLayout.getVisibility() == View.VISIBLE) {
					beardsLayout.startAnimation(slideDownOut);
					beardsLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (undoLayout.getVisibility() == View.VISIBLE) {
					undoLayout.startAnimation(slideDownOut);
					undoLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (spectaclesLayout.getVisibility() == View.VISIBLE) {
					spectaclesLayout.startAnimation(slideDownOut);
					spectaclesLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				currentTool = mustacheTool;
				if (mustacheLayout.getVisibility() == View.VISIBLE) {
					mustacheLayout.setVisibility(View.INVISIBLE);
					mustacheLayout.startAnimation(slideDownOut);
					mustacheButton.getDrawable().clearColorFilter();
					undoLayout.startAnimation(slideIn);
					undoLayout.setVisibility(View.VISIBLE);
					currentTool = 0;
				} else {
					mustacheLayout.setVisibility(View.VISIBLE);
					mustacheLayout.startAnimation(slideIn);
					mustacheButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
					hairButton.getDrawable().clearColorFilter();
					beardsButton.getDrawable().clearColorFilter();
					rotateButton.getDrawable().clearColorFilter();
					spectacleButton.getDrawable().clearColorFilter();
					warpButton.getDrawable().clearColorFilter();
					textButton.getDrawable().clearColorFilter();
				}
				System.gc();
			}
		});

		// Same toggle for the spectacle panel, with spectacleTool as the open code.
		spectacleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hairLayout.getVisibility() == View.VISIBLE) {
					hairLayout.startAnimation(slideDownOut);
					hairLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (beardsLayout.getVisibility() == View.VISIBLE) {
					beardsLayout.startAnimation(slideDownOut);
					beardsLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (undoLayout.getVisibility() == View.VISIBLE) {
					undoLayout.startAnimation(slideDownOut);
					undoLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				if (mustacheLayout.getVisibility() == View.VISIBLE) {
					mustacheLayout.startAnimation(slideDownOut);
					mustacheLayout.setVisibility(View.INVISIBLE);
					currentTool = 2;
				}
				currentTool = spectacleTool;
				if (spectaclesLayout.getVisibility() == View.VISIBLE) {
					spectaclesLayout.setVisibility(View.INVISIBLE);
					spectaclesLayout.startAnimation(slideDownOut);
					spectacleButton.getDrawable().clearColorFilter();
					undoLayout.startAnimation(slideIn);
					undoLayout.setVisibility(View.VISIBLE);
					currentTool = 0;
				} else {
					spectaclesLayout.setVisibility(View.VISIBLE);
					spectaclesLayout.startAnimation(slideIn);
					spectacleButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
					hairButton.getDrawable().clearColorFilter();
					beardsButton.getDrawable().clearColorFilter();
					rotateButton.getDrawable().clearColorFilter();
					mustacheButton.getDrawable().clearColorFilter();
					warpButton.getDrawable().clearColorFilter();
					textButton.getDrawable().clearColorFilter();
				}
				System.gc();
			}
		});

		// Rotate does not turn the image itself: it saves imageMatrix for undo, closes the sticker
		// panels, and then hands editedImageView an ImageTouchListener so a two-finger twist
		// rotates it.
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				hairButton.getDrawable().clearColorFilter();
				mustacheButton.getDrawable().clearColorFilter();
				beardsButton.getDrawable().clearColorFilter();
				spectacleButton.getDrawable().clearColorFilter();
				warpButton.getDrawable().clearColorFilter();
				textButton.getDrawable().clearColorFilter();
				scaleMode = 0;
				// Pushed on every press, paired with the "R" tag added in the posted task, so each
				// undo of "R" pops one snapshot.
				TransformState state = new TransformState();
				state.matrix.set(imageMatrix);
				matrixHistory.add(state);
				if (hairLayout.getVisibility() == View.VISIBLE) {
					hairLayout.setVisibility(View.INVISIBLE);
					hairLayout.startAnimation(slideDownOut);
				}
				if (mustacheLayout.getVisibility() == View.VISIBLE) {
					mustacheLayout.setVisibility(View.INVISIBLE);
					mustacheLayout.startAnimation(slideDownOut);
				}
				if (beardsLayout.getVisibility() == View.VISIBLE) {
					beardsLayout.setVisibility(View.INVISIBLE);
					beardsLayout.startAnimation(slideDownOut);
				}
				if (spectaclesLayout.getVisibility() == View.VISIBLE) {
					spectaclesLayout.setVisibility(View.INVISIBLE);
					spectaclesLayout.startAnimation(slideDownOut);
				}
				undoButton.setClickable(true);
				undoButton.setAlpha(1.0f);
				// The capture runs later on the UI thread, after this click has been handled.
				canvasLayout.post(new Runnable() {
					@Override
					public void run() {
						if (needsCapture) {
							// capture the canvas without the stickers on it
							if (stickers.size() > 0) {
								for (int i = 0; i < stickers.size(); i++) {
									stickers.get(i).setVisibility(View.INVISIBLE);
								}
							}
							rotationApplied = true;
							if (captureOriginal) {
								// The first capture also becomes originalBitmap; the second
								// capture below gives sourceBitmap a separate bitmap of the same
								// canvas.
								sourceBitmap = originalBitmap = captureView(canvasLayout);
								captureOriginal = false;
							}
							sourceBitmap = captureView(canvasLayout);
							if (stickers.size() > 0) {
								for (int i = 0; i < stickers.size(); i++) {
									stickers.get(i).setVisibility(View.VISIBLE);
								}
							}
							// From here editedImageView shows the capture and faceImageView is
							// hidden; later rotate presses skip this block.
							editedImageView.setVisibility(View.VISIBLE);
							editedImageView.setImageBitmap(sourceBitmap);
							faceImageView.setVisibility(View.INVISIBLE);
							editedImageView.setLayoutParams(fullLayoutParams);
							needsCapture = false;
						}
						historyTags.add("R");
						// A fresh listener on each press, so the gesture state starts clean.
						editedImageView.setOnTouchListener(new ImageTouchListener());
						undoButton.setClickable(true);
						undoButton.setAlpha(1.0f);
					}
				});
			}
		});

		// When the warp tools finish sliding in, the radius bar layout slides in after them if it
		// is hidden.
		warpSlideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (warpSeekBarLayout.getVisibility() == View.INVISIBLE) {
					warpSeekBarLayout.startAnimation(slideIn);
					warpSeekBarLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		// Enters warp: the canvas, stickers included, is captured and handed to the MeshWarpView,
		// and the sticker views are then removed from the canvas but kept in stickers.
		// warpBackupMatrix saves imageMatrix for undo of "W".
		warpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				hairButton.getDrawable().clearColorFilter();
				mustacheButton.getDrawable().clearColorFilter();
				beardsButton.getDrawable().clearColorFilter();
				spectacleButton.getDrawable().clearColorFilter();
				textButton.getDrawable().clearColorFilter();
				rotateButton.getDrawable().clearColorFilter();
				currentTool = 3;
				warpActive = true;
				// Taken while the stickers are still on the canvas, so they are flattened into the
				// warp image.
				Bitmap bitmap = captureView(canvasLayout);
				warpMode = WarpMode.PULL;
				if (captureOriginal) {
					originalBitmap = captureView(canvasLayout);
					captureOriginal = false;
				}
				warpBackupMatrix.set(imageMatrix);
				// The mesh view is built once with warpLayout's size and later given each new
				// capture through setBitmap.
				if (warpView == null) {
					warpView = new MeshWarpView(getApplicationContext(), bitmap, warpLayout.getWidth(), warpLayout.getHeight());
				} else {
					warpView.setBitmap(bitmap);
				}
				optionsDoneLayout.setVisibility(View.INVISIBLE);
				optionsDoneLayout.startAnimation(fadeOut);
				if (warpActive) {
					removeStickerViews(canvasLayout);
					warpLayout.addView(warpView);
					warpRadiusSeekBar.setVisibility(View.VISIBLE);
					undoButton.setClickable(true);
					undoButton.setAlpha(1.0f);
					// Gestures on the base image stop while warping.
					editedImageView.setOnTouchListener(null);
					if (mainBar.getVisibility() == View.VISIBLE) {
						mainBar.startAnimation(slideDownOut);
						mainBar.setVisibility(View.INVISIBLE);
					}
					if (hairLayout.getVisibility() == View.VISIBLE) {
						hairLayout.setVisibility(View.INVISIBLE);
						hairLayout.startAnimation(slideDownOut2);
					}
					if (mustacheLayout.getVisibility() == View.VISIBLE) {
						mustacheLayout.setVisibility(View.INVISIBLE);
						mustacheLayout.startAnimation(slideDownOut2);
					}
					if (beardsLayout.getVisibility() == View.VISIBLE) {
						beardsLayout.setVisibility(View.INVISIBLE);
						beardsLayout.startAnimation(slideDownOut2);
					}
					if (spectaclesLayout.getVisibility() == View.VISIBLE) {
						spectaclesLayout.setVisibility(View.INVISIBLE);
						spectaclesLayout.startAnimation(slideDownOut2);
					}
					if (undoLayout.getVisibility() == View.VISIBLE) {
						undoLayout.setVisibility(View.INVISIBLE);
						undoLayout.startAnimation(slideDownOut2);
					}
					if (warpToolsLayout.getVisibility() == View.INVISIBLE) {
						warpToolsLayout.startAnimation(warpSlideIn);
						warpToolsLayout.setVisibility(View.VISIBLE);
					}
					// PULL is the starting mode, so its button is tinted.
					warpZoomOutButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
					warpAntiClockwiseButton.getDrawable().clearColorFilter();
					warpZoomInButton.getDrawable().clearColorFilter();
					warpResetButton.getDrawable().clearColorFilter();
				}
			}
		});

		// Each warp mode button only stores its mode in the static warpMode and moves the tint to
		// itself.
		warpClockwiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpMode = WarpMode.ROTATE_FORWARD;
				warpClockwiseButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				warpResetButton.getDrawable().clearColorFilter();
				warpDiscardButton.getDrawable().clearColorFilter();
				warpAntiClockwiseButton.getDrawable().clearColorFilter();
				warpZoomOutButton.getDrawable().clearColorFilter();
				warpZoomInButton.getDrawable().clearColorFilter();
			}
		});

		warpAntiClockwiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpMode = WarpMode.ROTATE_BACKWARD;
				warpAntiClockwiseButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				warpResetButton.getDrawable().clearColorFilter();
				warpDiscardButton.getDrawable().clearColorFilter();
				warpClockwiseButton.getDrawable().clearColorFilter();
				warpZoomOutButton.getDrawable().clearColorFilter();
				warpZoomInButton.getDrawable().clearColorFilter();
			}
		});

		warpZoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpMode = WarpMode.PULL;
				warpZoomOutButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				warpResetButton.getDrawable().clearColorFilter();
				warpDiscardButton.getDrawable().clearColorFilter();
				warpClockwiseButton.getDrawable().clearColorFilter();
				warpAntiClockwiseButton.getDrawable().clearColorFilter();
				warpZoomInButton.getDrawable().clearColorFilter();
			}
		});

		warpZoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpMode = WarpMode.PUSH;
				warpZoomInButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				warpResetButton.getDrawable().clearColorFilter();
				warpDiscardButton.getDrawable().clearColorFilter();
				warpClockwiseButton.getDrawable().clearColorFilter();
				warpAntiClockwiseButton.getDrawable().clearColorFilter();
				warpZoomOutButton.getDrawable().clearColorFilter();
			}
		});

		warpResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warpMode = WarpMode.RESET;
				warpResetButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				warpClockwiseButton.getDrawable().clearColorFilter();
				warpDiscardButton.getDrawable().clearColorFilter();
				warpAntiClockwiseButton.getDrawable().clearColorFilter();
				warpZoomOutButton.getDrawable().clearColorFilter();
				warpZoomInButton.getDrawable().clearColorFilter();
			}
		});

		// The release commits the warp: warpLayout is captured as the new sourceBitmap, the mesh
		// view is removed, imageMatrix is reset because the capture already holds the transform,
		// both image views show the result and "W" is pushed.
		warpDiscardButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						warpDiscardButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						optionsDoneLayout.setVisibility(View.VISIBLE);
						optionsDoneLayout.startAnimation(fadeIn);
						// Hides the brush before the capture below draws warpLayout.
						warpView.showBrush = false;
						warpView.invalidate();
						warpRadiusSeekBar.startAnimation(slideDownOut);
						warpRadiusSeekBar.setVisibility(View.INVISIBLE);
						if (warpActive) {
							sourceBitmap = captureView(warpLayout);
							warpActive = false;
						}
						// Sticker views are not added back here; they are already flattened into
						// the warped bitmap.
						warpLayout.removeAllViews();
						imageMatrix.reset();
						editedImageView.setImageBitmap(sourceBitmap);
						editedImageView.setImageMatrix(imageMatrix);
						faceImageView.setImageBitmap(sourceBitmap);
						historyTags.add("W");
						warpToolsLayout.startAnimation(slideDownOut);
						warpToolsLayout.setVisibility(View.INVISIBLE);
						warpSeekBarLayout.startAnimation(slideDownOut);
						warpSeekBarLayout.setVisibility(View.INVISIBLE);
						warpButton.getDrawable().clearColorFilter();
						mainBar.startAnimation(slideIn);
						mainBar.setVisibility(View.VISIBLE);
						undoLayout.startAnimation(slideIn);
						undoLayout.setVisibility(View.VISIBLE);
						warpResetButton.getDrawable().clearColorFilter();
						warpClockwiseButton.getDrawable().clearColorFilter();
						warpDiscardButton.getDrawable().clearColorFilter();
						warpAntiClockwiseButton.getDrawable().clearColorFilter();
						warpZoomOutButton.getDrawable().clearColorFilter();
						warpZoomInButton.getDrawable().clearColorFilter();
						undoButton.setClickable(true);
						undoButton.setAlpha(1.0f);
						currentTool = 0;
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Reads the bar's progress in integer arithmetic: 0 gives 40, 33 gives 1980 / 100 + 40 =
		// 59, and 100 gives 100.
		warpRadiusSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				warpRadius = warpRadiusSeekBar.getProgress() * 60 / 100 + 40;
				if (warpView != null) {
					warpView.invalidate();
				}
				return value;
			}
		});

		// Commits the item being edited: pushes "I", restores the main and undo bars, hides the
		// item panels and disables every sticker. scaleMode -1 keeps later pinches on the base
		// image from scaling it until a tool sets it back to 0.
		confirmItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsDoneLayout.setVisibility(View.VISIBLE);
				optionsDoneLayout.startAnimation(fadeIn);
				historyTags.add("I");
				mainBar.startAnimation(slideIn);
				mainBar.setVisibility(View.VISIBLE);
				undoLayout.startAnimation(slideIn);
				undoLayout.setVisibility(View.VISIBLE);
				optionsLayout.startAnimation(fadeOut);
				optionsLayout.setVisibility(View.INVISIBLE);
				itemOptionsBar.startAnimation(slideDownOut);
				itemOptionsBar.setVisibility(View.INVISIBLE);
				rotateButton.getDrawable().clearColorFilter();
				warpButton.getDrawable().clearColorFilter();
				hairButton.getDrawable().clearColorFilter();
				beardsButton.getDrawable().clearColorFilter();
				mustacheButton.getDrawable().clearColorFilter();
				spectacleButton.getDrawable().clearColorFilter();
				textButton.getDrawable().clearColorFilter();
				try {
					if (opacityLayout.getVisibility() == View.VISIBLE) {
						opacityLayout.startAnimation(slideDownOut);
						opacityLayout.setVisibility(View.INVISIBLE);
					}
					if (brightnessLayout.getVisibility() == View.VISIBLE) {
						brightnessLayout.startAnimation(slideDownOut);
						brightnessLayout.setVisibility(View.INVISIBLE);
					}
					if (rgbLayout.getVisibility() == View.VISIBLE) {
						rgbLayout.startAnimation(slideDownOut);
						rgbLayout.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				int size = stickers.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						// Disabled stickers stay on the canvas; undo of "I" enables the last one
						// again.
						stickers.get(i).setEnabled(false);
					}
					selectedIndex = size - 1;
				} else {
					selectedIndex = 0;
				}
				undoButton.setAlpha(1.0f);
				undoButton.setClickable(true);
				erasedBitmap = null;
				scaleMode = -1;
				currentTool = 0;
			}
		});

		// Drops the sticker being edited from canvas and list, closes the item panels and returns
		// to the main bar.
		cancelItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					optionsDoneLayout.setVisibility(View.VISIBLE);
					optionsDoneLayout.startAnimation(fadeIn);
					int size = stickers.size();
					if (size > 0) {
						int last = size - 1;
						canvasLayout.removeView(stickers.get(last));
						stickers.remove(last);
						int remaining = stickers.size();
						if (remaining > 0) {
							selectedIndex = remaining - 1;
						} else {
							selectedIndex = 0;
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					if (opacityLayout.getVisibility() == View.VISIBLE) {
						opacityLayout.startAnimation(slideDownOut);
						opacityLayout.setVisibility(View.INVISIBLE);
					}
					if (brightnessLayout.getVisibility() == View.VISIBLE) {
						brightnessLayout.startAnimation(slideDownOut);
						brightnessLayout.setVisibility(View.INVISIBLE);
					}
					if (rgbLayout.getVisibility() == View.VISIBLE) {
						rgbLayout.startAnimation(slideDownOut);
						rgbLayout.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				mainBar.startAnimation(slideIn);
				mainBar.setVisibility(View.VISIBLE);
				undoLayout.startAnimation(slideIn);
				undoLayout.setVisibility(View.VISIBLE);
				optionsLayout.startAnimation(fadeOut);
				optionsLayout.setVisibility(View.INVISIBLE);
				itemOptionsBar.startAnimation(slideDownOut);
				itemOptionsBar.setVisibility(View.INVISIBLE);
				rotateButton.getDrawable().clearColorFilter();
				warpButton.getDrawable().clearColorFilter();
				hairButton.getDrawable().clearColorFilter();
				beardsButton.getDrawable().clearColorFilter();
				mustacheButton.getDrawable().clearColorFilter();
				spectacleButton.getDrawable().clearColorFilter();
				textButton.getDrawable().clearColorFilter();
				// With nothing left to undo, both lists are cleared and every canvas child after
				// the first three is removed, so leftover sticker views go too.
				if (historyTags.size() > 0) {
					undoButton.setAlpha(1.0f);
					undoButton.setClickable(true);
				} else {
					undoButton.setAlpha(0.5f);
					undoButton.setClickable(false);
					try {
						stickers.clear();
						historyTags.clear();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// the first three children of the canvas are its own views
					int childCount = canvasLayout.getChildCount();
					if (childCount > 3) {
						for (int i = childCount - 1; i > 2; i--) {
							canvasLayout.removeViewAt(i);
						}
					}
				}
				erasedBitmap = null;
				scaleMode = -1;
				currentTool = 0;
			}
		});

		// The press darkens the button background; the release reverts the newest history tag, or
		// with an empty history shows originalBitmap under an identity matrix and disables itself.
		undoButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						undoButton.setBackgroundColor(1996488704);
						break;
					case MotionEvent.ACTION_UP: {
						undoButton.setBackgroundColor(0);
						// Set before branching so applyStickerFilters, reached from "I", loads the
						// sticker's stored values into the bars; the "R", "I", "W" and "P"
						// branches clear it again, while "T" keeps it set for the editing that
						// follows.
						editingText = true;
						int tagCount = historyTags.size();
						if (tagCount <= 0) {
							imageMatrix.reset();
							editedImageView.setImageBitmap(originalBitmap);
							editedImageView.setImageMatrix(imageMatrix);
							editedImageView.setOnTouchListener(null);
							undoButton.setAlpha(0.5f);
							undoButton.setClickable(false);
							editingText = false;
							return true;
						}
						// undo the most recent recorded action
						int lastTag = tagCount - 1;
						String tag = historyTags.get(lastTag);
						int stickerCount = stickers.size();
						switch (tag) {
							// Pops the last matrix snapshot into imageMatrix, resets the last
							// sticker's rotation and turns gestures off until the next rotate
							// press; with no snapshot left, the matrix stays at identity.
							case "R": {
								imageMatrix.reset();
								if (matrixHistory.size() > 0) {
									TransformState state = matrixHistory.get(matrixHistory.size() - 1);
									imageMatrix.set(state.matrix);
									try {
										matrixHistory.remove(matrixHistory.size() - 1);
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
								editedImageView.setImageMatrix(imageMatrix);
								editedImageView.setOnTouchListener(null);
								if (stickerCount > 0) {
									stickers.get(stickerCount - 1).resetRotation();
								}
								editingText = false;
								break;
							}
							// Reopens the last image sticker for editing: its overlay is decoded
							// again from its stored type and index, the filters are rebuilt from
							// its stored values, and the item bar replaces the main bar with
							// currentTool 2.
							case "I": {
								if (stickerCount > 0) {
									try {
										int last = stickerCount - 1;
										if (stickers.get(last).isImage) {
											int type = stickers.get(last).stickerType;
											int index = stickers.get(last).stickerIndex;
											if (type == 24) {
												currentItemBitmap = BitmapFactory.decodeResource(getResources(), hairResIds[index], bmpOpts);
											} else if (type == 17) {
												currentItemBitmap = BitmapFactory.decodeResource(getResources(), beardResIds[index], bmpOpts);
											} else if (type == 18) {
												currentItemBitmap = BitmapFactory.decodeResource(getResources(), mustacheResIds[index], bmpOpts);
											} else if (type == 25) {
												currentItemBitmap = BitmapFactory.decodeResource(getResources(), spectacleResIds[index], bmpOpts);
											}
											// editingText is still true here, so this copies the
											// sticker's saved factors, brightness and opacity into
											// the bars before redrawing.
											applyStickerFilters();
											mainBar.startAnimation(slideDownOut);
											mainBar.setVisibility(View.INVISIBLE);
											itemOptionsBar.startAnimation(slideIn);
											itemOptionsBar.setVisibility(View.VISIBLE);
											undoLayout.startAnimation(slideDownOut);
											undoLayout.setVisibility(View.INVISIBLE);
											optionsLayout.startAnimation(fadeIn);
											optionsLayout.setVisibility(View.VISIBLE);
											currentTool = 2;
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									} finally {
										int remaining = stickers.size();
										if (remaining > 0) {
											int last = remaining - 1;
											stickers.get(last).restorePrevious();
											stickers.get(last).setEnabled(true);
											selectedIndex = last;
										} else {
											selectedIndex = 0;
										}
										scaleMode = 0;
										optionsDoneLayout.setVisibility(View.INVISIBLE);
										optionsDoneLayout.startAnimation(fadeOut);
									}
								}
								editingText = false;
								break;
							}
							// Reopens the last text sticker: its view leaves the canvas but stays
							// in stickers, its text goes back into ClassicView, and editingText
							// stays true so the text confirm updates this same sticker and adds it
							// back.
							case "T": {
								optionsDoneLayout.setVisibility(View.INVISIBLE);
								optionsDoneLayout.startAnimation(fadeOut);
								editingText = true;
								if (stickerCount > 0) {
									int last = stickerCount - 1;
									if (!stickers.get(last).isImage) {
										currentTool = 4;
										canvasLayout.removeView(stickers.get(last));
										classicView.text = stickers.get(last).text;
										showTextEditor();
										mainBar.startAnimation(slideIn);
										mainBar.setVisibility(View.VISIBLE);
										itemOptionsBar.startAnimation(slideDownOut);
										itemOptionsBar.setVisibility(View.INVISIBLE);
										undoLayout.startAnimation(slideIn);
										undoLayout.setVisibility(View.INVISIBLE);
										optionsLayout.startAnimation(fadeOut);
										optionsLayout.setVisibility(View.INVISIBLE);
									}
									erasedBitmap = null;
									int remaining = stickers.size();
									int newLast = remaining - 1;
									stickers.get(newLast).setEnabled(true);
									selectedIndex = newLast;
								}
								break;
							}
							// Reverts a warp: the sticker views come back onto the canvas and the
							// base image returns to originalBitmap under the matrix held in
							// warpBackupMatrix.
							case "W": {
								if (stickerCount > 0) {
									for (int i = 0; i < stickerCount; i++) {
										try {
											canvasLayout.addView(stickers.get(i));
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
								}
								sourceBitmap = originalBitmap;
								editedImageView.setImageBitmap(originalBitmap);
								imageMatrix.set(warpBackupMatrix);
								editedImageView.setImageMatrix(imageMatrix);
								faceImageView.setImageBitmap(originalBitmap);
								editingText = false;
								break;
							}
							// Removes the last sticker from canvas and list.
							case "P": {
								if (stickerCount > 0) {
									try {
										int last = stickerCount - 1;
										canvasLayout.removeView(stickers.get(last));
										canvasLayout.invalidate();
										stickers.remove(last);
									} catch (Exception e1) {
										e1.printStackTrace();
									} finally {
										selectedIndex = stickers.size() - 1;
									}
								}
								editingText = false;
								break;
							}
							default:
								break;
						}
						if (tagCount > 0) {
							try {
								historyTags.remove(lastTag);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						// Once the stack is empty, undo disables itself and sharing goes back to
						// centering the capture.
						if (historyTags.size() <= 0) {
							undoButton.setAlpha(0.5f);
							undoButton.setClickable(false);
							rotationApplied = false;
						}
						System.gc();
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Opens the scale bar for the last sticker, saving its matrix in scaleBackupMatrix and
		// giving it full-size params; currentTool 5 lets back restore the saved matrix.
		scaleButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scaleButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						flipButton.getDrawable().clearColorFilter();
						brightnessButton.getDrawable().clearColorFilter();
						colorButton.getDrawable().clearColorFilter();
						opacityButton.getDrawable().clearColorFilter();
						eraserButton.getDrawable().clearColorFilter();
						currentTool = 5;
						opacityActive = false;
						if (opacityLayout.getVisibility() == View.VISIBLE) {
							opacityLayout.startAnimation(slideDownOut);
							opacityLayout.setVisibility(View.INVISIBLE);
						}
						scaleMode = 0;
						int size = stickers.size();
						if (size > 0) {
							scaleBackupMatrix.reset();
							int last = size - 1;
							scaleBackupMatrix.set(stickers.get(last).imageMatrix);
							stickers.get(last).setLayoutParams(fullLayoutParams);
							selectedIndex = last;
						} else {
							selectedIndex = 0;
						}
						if (brightnessLayout.getVisibility() == View.VISIBLE) {
							try {
								brightnessLayout.startAnimation(slideDownOut);
								brightnessLayout.setVisibility(View.INVISIBLE);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						if (optionsLayout.getVisibility() == View.VISIBLE) {
							optionsLayout.startAnimation(fadeOut);
							optionsLayout.setVisibility(View.GONE);
						}
						if (rgbLayout.getVisibility() == View.VISIBLE) {
							rgbLayout.startAnimation(slideDownOut);
							rgbLayout.setVisibility(View.INVISIBLE);
						}
						itemOptionsBar.startAnimation(slideDownOut);
						itemOptionsBar.setVisibility(View.INVISIBLE);
						scaleBar.startAnimation(slideIn);
						scaleBar.setVisibility(View.VISIBLE);
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// The equal, horizontal and vertical buttons set scaleMode to 0, 1 and 2;
		// ImageTouchListener reads it on the next pinch.
		equalScaleButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						equalScaleButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						scaleMode = 0;
						verticalScaleButton.getDrawable().clearColorFilter();
						horizontalScaleButton.getDrawable().clearColorFilter();
						scaleCancelButton.getDrawable().clearColorFilter();
						scaleResetButton.getDrawable().clearColorFilter();
						break;
					default:
						break;
				}
				return true;
			}
		});

		horizontalScaleButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						horizontalScaleButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						scaleMode = 1;
						verticalScaleButton.getDrawable().clearColorFilter();
						scaleCancelButton.getDrawable().clearColorFilter();
						equalScaleButton.getDrawable().clearColorFilter();
						scaleResetButton.getDrawable().clearColorFilter();
						break;
					default:
						break;
				}
				return true;
			}
		});

		verticalScaleButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						verticalScaleButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP:
						scaleMode = 2;
						scaleCancelButton.getDrawable().clearColorFilter();
						horizontalScaleButton.getDrawable().clearColorFilter();
						equalScaleButton.getDrawable().clearColorFilter();
						scaleResetButton.getDrawable().clearColorFilter();
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Puts the last sticker's matrix back to the snapshot from when the scale bar opened or
		// was last confirmed, and returns to uniform scaling.
		scaleResetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scaleResetButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						int size = stickers.size();
						if (size > 0) {
							int last = size - 1;
							stickers.get(last).imageMatrix.set(scaleBackupMatrix);
							stickers.get(last).setImageMatrix(stickers.get(last).imageMatrix);
							selectedIndex = last;
						} else {
							selectedIndex = 0;
						}
						verticalScaleButton.getDrawable().clearColorFilter();
						horizontalScaleButton.getDrawable().clearColorFilter();
						equalScaleButton.getDrawable().clearColorFilter();
						scaleCancelButton.getDrawable().clearColorFilter();
						scaleMode = 0;
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Closes the scale bar keeping the new size: a fresh snapshot replaces scaleBackupMatrix,
		// unlike back, which restores it.
		scaleCancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scaleCancelButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						currentTool = 2;
						scaleBar.startAnimation(slideDownOut);
						scaleBar.setVisibility(View.INVISIBLE);
						itemOptionsBar.startAnimation(slideIn);
						itemOptionsBar.setVisibility(View.VISIBLE);
						optionsLayout.startAnimation(fadeIn);
						optionsLayout.setVisibility(View.VISIBLE);
						scaleCancelButton.getDrawable().clearColorFilter();
						verticalScaleButton.getDrawable().clearColorFilter();
						horizontalScaleButton.getDrawable().clearColorFilter();
						equalScaleButton.getDrawable().clearColorFilter();
						scaleResetButton.getDrawable().clearColorFilter();
						scaleButton.getDrawable().clearColorFilter();
						int size = stickers.size();
						if (size > 0) {
							scaleBackupMatrix.reset();
							int last = size - 1;
							scaleBackupMatrix.set(stickers.get(last).imageMatrix);
							selectedIndex = last;
						} else {
							selectedIndex = 0;
						}
						scaleMode = 0;
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Mirrors the last image sticker left to right, both in currentItemBitmap, so later filter
		// rebuilds start mirrored, and in the view; returns false without a sticker or for a text
		// sticker.
		flipButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						flipButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						scaleButton.getDrawable().clearColorFilter();
						brightnessButton.getDrawable().clearColorFilter();
						colorButton.getDrawable().clearColorFilter();
						opacityButton.getDrawable().clearColorFilter();
						eraserButton.getDrawable().clearColorFilter();
						opacityActive = false;
						int size = stickers.size();
						if (size <= 0) {
							return false;
						}
						selectedIndex = size - 1;
						if (!stickers.get(selectedIndex).isImage) {
							return false;
						}
						// Type 2 is the left-right mirror in flipBitmap.
						currentItemBitmap = flipBitmap(currentItemBitmap, 2);
						stickers.get(selectedIndex).flipImage();
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Toggles the brightness panel for the last sticker and installs a transformer so each bar
		// move rebuilds its filter.
		brightnessButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						brightnessButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						scaleButton.getDrawable().clearColorFilter();
						flipButton.getDrawable().clearColorFilter();
						colorButton.getDrawable().clearColorFilter();
						opacityButton.getDrawable().clearColorFilter();
						eraserButton.getDrawable().clearColorFilter();
						brightnessActive = !brightnessActive;
						if (brightnessActive) {
							currentTool = 9;
						}
						if (stickers.size() > 0) {
							selectedIndex = stickers.size() - 1;
						} else {
							selectedIndex = 0;
						}
						if (brightnessLayout.getVisibility() == View.INVISIBLE) {
							currentTool = 9;
							brightnessLayout.startAnimation(slideIn);
							brightnessLayout.setVisibility(View.VISIBLE);
						} else {
							brightnessLayout.startAnimation(slideDownOut);
							brightnessLayout.setVisibility(View.INVISIBLE);
							brightnessButton.getDrawable().clearColorFilter();
							try {
								stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						if (rgbLayout.getVisibility() == View.VISIBLE) {
							rgbLayout.startAnimation(slideDownOut);
							rgbLayout.setVisibility(View.INVISIBLE);
						}
						if (opacityLayout.getVisibility() == View.VISIBLE) {
							opacityLayout.startAnimation(slideDownOut);
							opacityLayout.setVisibility(View.INVISIBLE);
						}
						// Keeps the sticker above the open panel: a 1720 px canvas with a 300 px
						// panel gives a 1420 px tall area with a 300 px bottom margin.
						int height = brightnessLayout.getHeight();
						brightnessLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - height);
						brightnessLayoutParams.setMargins(0, 0, 0, height);
						try {
							if (brightnessLayout.getVisibility() == View.VISIBLE) {
								stickers.get(selectedIndex).setLayoutParams(brightnessLayoutParams);
							} else {
								stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Replaced on each press; every value change rebuilds the last sticker's
						// bitmap.
						brightnessSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
							@Override
							public int transform(int value) {
								applyStickerFilters();
								return value;
							}
						});
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Toggles the red, green and blue panel and lifts the last sticker above it as brightness
		// does.
		colorButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						colorButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						scaleButton.getDrawable().clearColorFilter();
						flipButton.getDrawable().clearColorFilter();
						brightnessButton.getDrawable().clearColorFilter();
						opacityButton.getDrawable().clearColorFilter();
						eraserButton.getDrawable().clearColorFilter();
						// Whenever the panel was hidden, the code below sets it true and 10 again,
						// so opening always ends with the color tool active.
						colorActive = !colorActive;
						if (colorActive) {
							currentTool = 10;
						} else {
							currentTool = 2;
						}
						if (rgbLayout.getVisibility() == View.INVISIBLE) {
							colorActive = true;
							currentTool = 10;
							rgbLayout.startAnimation(slideIn);
							rgbLayout.setVisibility(View.VISIBLE);
						} else {
							rgbLayout.startAnimation(slideDownOut);
							rgbLayout.setVisibility(View.INVISIBLE);
							colorButton.getDrawable().clearColorFilter();
						}
						int height = rgbLayout.getHeight();
						// Same lift as brightness, with the color panel's height.
						rgbLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - height);
						rgbLayoutParams.setMargins(0, 0, 0, height);
						int size = stickers.size();
						if (rgbLayout.getVisibility() == View.VISIBLE) {
							rgbVisible = true;
							if (size > 0) {
								stickers.get(size - 1).setLayoutParams(rgbLayoutParams);
							}
						} else {
							rgbVisible = false;
							if (size > 0) {
								stickers.get(size - 1).setLayoutParams(canvasLayoutParams);
							}
						}
						redSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
							@Override
							public int transform(int value) {
								applyStickerFilters();
								return value;
							}
						});
						greenSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
							@Override
							public int transform(int value) {
								applyStickerFilters();
								return value;
							}
						});
						blueSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
							@Override
							public int transform(int value) {
								applyStickerFilters();
								return value;
							}
						});
						if (opacityLayout.getVisibility() == View.VISIBLE) {
							opacityLayout.startAnimation(slideDownOut);
							opacityLayout.setVisibility(View.INVISIBLE);
						}
						if (brightnessLayout.getVisibility() == View.VISIBLE) {
							brightnessLayout.startAnimation(slideDownOut);
							brightnessLayout.setVisibility(View.INVISIBLE);
						}
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Toggles the opacity panel for the last sticker.
		opacityButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						opacityButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						scaleButton.getDrawable().clearColorFilter();
						flipButton.getDrawable().clearColorFilter();
						brightnessButton.getDrawable().clearColorFilter();
						colorButton.getDrawable().clearColorFilter();
						eraserButton.getDrawable().clearColorFilter();
						opacityActive = !opacityActive;
						if (stickers.size() > 0) {
							selectedIndex = stickers.size() - 1;
						} else {
							selectedIndex = 0;
						}
						// Closes only when the panel is visible and this is not the first press;
						// the first press always opens it.
						if (opacityLayout.getVisibility() != View.INVISIBLE
								&& opacityLayout.getVisibility() != View.GONE
								&& opacityClicks != 0) {
							if (opacityLayout.getVisibility() == View.VISIBLE) {
								opacityActive = false;
								opacityLayout.startAnimation(slideDownOut);
								opacityLayout.setVisibility(View.INVISIBLE);
								opacityButton.getDrawable().clearColorFilter();
								try {
									stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						} else {
							opacityActive = true;
							currentTool = 11;
							opacityLayout.setVisibility(View.VISIBLE);
							opacityLayout.startAnimation(slideIn);
						}
						int height = opacityLayout.getHeight();
						// Same lift as brightness, with the opacity panel's height.
						opacityLayoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight - height);
						opacityLayoutParams.setMargins(0, 0, 0, height);
						try {
							if (opacityLayout.getVisibility() == View.VISIBLE) {
								stickers.get(selectedIndex).setLayoutParams(opacityLayoutParams);
							} else {
								stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (rgbLayout.getVisibility() == View.VISIBLE) {
							rgbLayout.startAnimation(slideDownOut);
							rgbLayout.setVisibility(View.INVISIBLE);
						}
						if (brightnessLayout.getVisibility() == View.VISIBLE) {
							brightnessLayout.startAnimation(slideDownOut);
							brightnessLayout.setVisibility(View.INVISIBLE);
						}
						// Each move redraws the sticker with alpha progress * 2.55.
						opacitySeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
							@Override
							public int transform(int value) {
								applyStickerFilters();
								return value;
							}
						});
						opacityClicks++;
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Opens the eraser over the last sticker: a capture of the sticker becomes the
		// DrawingView's picture, the sticker itself is hidden, and a full-size container holding
		// the overlay is added on top of the canvas.
		eraserButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						eraserButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						scaleButton.getDrawable().clearColorFilter();
						flipButton.getDrawable().clearColorFilter();
						brightnessButton.getDrawable().clearColorFilter();
						colorButton.getDrawable().clearColorFilter();
						opacityButton.getDrawable().clearColorFilter();
						currentTool = 6;
						if (!brushHintShown) {
							// one-time hint shown as a full-screen toast
							Toast toast = new Toast(getApplicationContext());
							LinearLayout layout = new LinearLayout(getApplicationContext());
							layout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
							TextView hintView = new TextView(getApplicationContext());
							hintView.setText(R.string.tochangebresh);
							hintView.setTextSize(22.0f);
							hintView.setGravity(Gravity.CENTER);
							hintView.setBackgroundColor(Color.BLACK);
							layout.addView(hintView);
							toast.setView(layout);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
							brushHintShown = true;
						}
						opacityActive = false;
						eraserUses++;
						eraserContainer = new RelativeLayout(getApplicationContext());
						eraserContainer.setLayoutParams(fullLayoutParams);
						int size = stickers.size();
						if (size > 0) {
							selectedIndex = size - 1;
							try {
								if (opacityLayout.getVisibility() == View.VISIBLE) {
									opacityLayout.startAnimation(slideDownOut);
									opacityLayout.setVisibility(View.INVISIBLE);
								}
								if (brightnessLayout.getVisibility() == View.VISIBLE) {
									brightnessLayout.startAnimation(slideDownOut);
									brightnessLayout.setVisibility(View.INVISIBLE);
								}
								if (rgbLayout.getVisibility() == View.VISIBLE) {
									rgbLayout.startAnimation(slideDownOut);
									rgbLayout.setVisibility(View.INVISIBLE);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							itemOptionsBar.startAnimation(slideDownOut);
							itemOptionsBar.setVisibility(View.INVISIBLE);
							optionsLayout.startAnimation(fadeOut);
							optionsLayout.setVisibility(View.INVISIBLE);
							eraseLayout.startAnimation(slideIn);
							eraseLayout.setVisibility(View.VISIBLE);
							ZoomImageView sticker = stickers.get(selectedIndex);
							Bitmap bitmap;
							try {
								bitmap = captureView(sticker);
								erasedBitmap = bitmap;
							} catch (Exception e1) {
								// If capturing throws, the view's drawing cache is used instead.
								sticker.buildDrawingCache();
								bitmap = sticker.getDrawingCache();
							}
							// Sized to the canvas area above the main bar.
							eraserOverlay = new DrawingView(getApplicationContext(), bitmap, canvasWidth, canvasHeight);
							stickers.get(selectedIndex).setVisibility(View.INVISIBLE);
							eraserContainer.addView(eraserOverlay);
							canvasLayout.addView(eraserContainer);
							System.gc();
							break;
						}
						// With no sticker there is nothing to erase, so false is returned after
						// the toast.
						selectedIndex = 0;
						Toast.makeText(getApplicationContext(), "items not selected", Toast.LENGTH_SHORT).show();
						return false;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Shows the offset bars.
		eraserBrushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eraserBrushButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				eraserResetButton.getDrawable().clearColorFilter();
				brushSizeButton.getDrawable().clearColorFilter();
				eraserBackButton.getDrawable().clearColorFilter();
				eraserSeekBarLayout.setVisibility(View.VISIBLE);
				eraserSeekBarLayout.startAnimation(slideIn);
			}
		});

		// Builds a bottom dialog with size and hardness bars seeded from brushSize and
		// brushHardness and a live PreviewView; each bar stores at least 1.
		brushSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				brushSizeButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				eraserResetButton.getDrawable().clearColorFilter();
				eraserBackButton.getDrawable().clearColorFilter();
				eraserBrushButton.getDrawable().clearColorFilter();
				Dialog dialog = new Dialog(SmartChangerActivity.this, R.style.DialogSlideAnimationTopDown);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.feather, null));
				dialog.getWindow().getAttributes().width = RelativeLayout.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				DiscreteSeekBar sizeSeekBar = (DiscreteSeekBar) dialog.findViewById(R.id.seek1);
				DiscreteSeekBar hardnessSeekBar = (DiscreteSeekBar) dialog.findViewById(R.id.SeekBar01);
				sizeSeekBar.setProgress(brushSize);
				hardnessSeekBar.setProgress((int) brushHardness);
				if (eraserSeekBarLayout.getVisibility() == View.VISIBLE) {
					eraserSeekBarLayout.startAnimation(slideDownOut);
					eraserSeekBarLayout.setVisibility(View.INVISIBLE);
				}
				RelativeLayout preview = (RelativeLayout) dialog.findViewById(R.id.preview);
				previewView = new PreviewView(getApplicationContext());
				preview.addView(previewView);
				sizeSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
					@Override
					public int transform(int value) {
						if (value <= 0) {
							brushSize = 1;
						} else {
							brushSize = value;
						}
						if (eraserOverlay != null) {
							eraserOverlay.invalidate();
						}
						if (previewView != null) {
							previewView.invalidate();
						}
						return value;
					}
				});
				hardnessSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
					@Override
					public int transform(int value) {
						if (value <= 0) {
							brushHardness = 1.0f;
						} else {
							brushHardness = value;
						}
						if (previewView != null) {
							previewView.invalidate();
						}
						return value;
					}
				});
				// Shown when eraserCount is 0 or even; for an odd count the new dialog is
				// dismissed unshown.
				if (eraserCount == 0) {
					dialog.show();
				} else if (eraserCount % 2 != 0) {
					dialog.dismiss();
				} else {
					dialog.show();
				}
			}
		});

		// Resets the DrawingView's erasing when an overlay and a sticker exist.
		eraserResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eraserResetButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				brushSizeButton.getDrawable().clearColorFilter();
				eraserBackButton.getDrawable().clearColorFilter();
				eraserBrushButton.getDrawable().clearColorFilter();
				if (eraserOverlay != null && stickers.size() > 0) {
					eraserOverlay.resetErase();
					System.gc();
				}
			}
		});

		// The release commits the erasing: the container, which holds only the overlay, is
		// captured as the sticker's new bitmap and as currentItemBitmap, so later filter rebuilds
		// start from the erased picture. Item bars and buttons found invisible are shown again.
		eraserBackButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						eraserBackButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						eraserBackButton.getDrawable().clearColorFilter();
						brushSizeButton.getDrawable().clearColorFilter();
						eraserResetButton.getDrawable().clearColorFilter();
						eraserBrushButton.getDrawable().clearColorFilter();
						eraserButton.getDrawable().clearColorFilter();
						if (eraserOverlay != null) {
							// Hides the cursor so the capture below, which draws the container
							// directly, leaves it out.
							eraserOverlay.showCursor = false;
							eraserOverlay.invalidate();
						}
						// erasedBitmap and currentItemBitmap become the same capture.
						erasedBitmap = currentItemBitmap = captureView(eraserContainer);
						eraserContainer.removeView(eraserOverlay);
						int size = stickers.size();
						if (size > 0) {
							selectedIndex = size - 1;
						} else {
							selectedIndex = 0;
						}
						try {
							stickers.get(selectedIndex).setImageBitmap(currentItemBitmap);
							stickers.get(selectedIndex).refreshBitmap();
							stickers.get(selectedIndex).setVisibility(View.VISIBLE);
							stickers.get(selectedIndex).invalidate();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (eraseLayout.getVisibility() == View.VISIBLE) {
							eraseLayout.startAnimation(slideDownOut);
							eraseLayout.setVisibility(View.INVISIBLE);
						}
						eraserSeekBarLayout.setVisibility(View.INVISIBLE);
						if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
							opacitySeekBar.setVisibility(View.VISIBLE);
						}
						if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
							brightnessSeekBar.setVisibility(View.VISIBLE);
						}
						if (confirmItemButton.getVisibility() == View.INVISIBLE) {
							confirmItemButton.setVisibility(View.VISIBLE);
						}
						if (cancelItemButton.getVisibility() == View.INVISIBLE) {
							cancelItemButton.setVisibility(View.VISIBLE);
						}
						if (blueSeekBar.getVisibility() == View.INVISIBLE) {
							blueSeekBar.setVisibility(View.VISIBLE);
						}
						if (greenSeekBar.getVisibility() == View.INVISIBLE) {
							greenSeekBar.setVisibility(View.VISIBLE);
						}
						if (redSeekBar.getVisibility() == View.INVISIBLE) {
							redSeekBar.setVisibility(View.VISIBLE);
						}
						itemOptionsBar.startAnimation(slideIn);
						itemOptionsBar.setVisibility(View.VISIBLE);
						optionsLayout.startAnimation(fadeIn);
						optionsLayout.setVisibility(View.VISIBLE);
						try {
							canvasLayout.removeView(eraserContainer);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						currentTool = 2;
						System.gc();
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Opens the text editor for a new text after closing the sticker panels.
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.clickcolor), PorterDuff.Mode.SRC_ATOP);
				if (hairLayout.getVisibility() == View.VISIBLE) {
					hairLayout.startAnimation(slideDownOut2);
					hairLayout.setVisibility(View.INVISIBLE);
				}
				if (beardsLayout.getVisibility() == View.VISIBLE) {
					beardsLayout.startAnimation(slideDownOut2);
					beardsLayout.setVisibility(View.INVISIBLE);
				}
				if (mustacheLayout.getVisibility() == View.VISIBLE) {
					mustacheLayout.startAnimation(slideDownOut2);
					mustacheLayout.setVisibility(View.INVISIBLE);
				}
				if (spectaclesLayout.getVisibility() == View.VISIBLE) {
					spectaclesLayout.startAnimation(slideDownOut2);
					spectaclesLayout.setVisibility(View.INVISIBLE);
				}
				hairButton.getDrawable().clearColorFilter();
				beardsButton.getDrawable().clearColorFilter();
				mustacheButton.getDrawable().clearColorFilter();
				spectacleButton.getDrawable().clearColorFilter();
				warpButton.getDrawable().clearColorFilter();
				rotateButton.getDrawable().clearColorFilter();
				currentTool = 4;
				// Like the first sticker, rotate or warp, the first text captures originalBitmap,
				// here before the text is on the canvas.
				if (captureOriginal) {
					originalBitmap = captureView(canvasLayout);
					captureOriginal = false;
				}
				if (classicView != null) {
					// The editor starts with one space, which the confirm check below refuses as
					// it refuses an empty text.
					classicView.text = " ";
				}
				showTextEditor();
			}
		});

		// The release turns the text into a sticker: ClassicView is captured to a bitmap, and
		// either a new ZoomImageView is added, or during an edit after undo the last sticker takes
		// the new bitmap, text and alpha and goes back onto the canvas. "T" is pushed either way.
		textYesButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textYesButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.ThickBlue1), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						textYesButton.getDrawable().clearColorFilter();
						// An empty or blank text is refused, with a toast, and false is returned.
						if (classicView.text.trim().length() == 0) {
							Toast.makeText(getApplicationContext(), "Please Enter some Text..!", Toast.LENGTH_LONG).show();
							return false;
						}
						// The capture is taken before the panels close, from the text as currently
						// styled.
						Bitmap bitmap = captureView(classicView);
						ZoomImageView sticker = new ZoomImageView(getApplicationContext());
						sticker.setImageBitmap(bitmap);
						// The capture leaves out the text view's own alpha: the sticker keeps it.
						sticker.setAlpha(textAlpha);
						sticker.setLayoutParams(canvasLayoutParams);
						int size = stickers.size();
						scaleMode = 0;
						if (stickers.size() > 0) {
							for (int i = 0; i < size; i++) {
								stickers.get(i).setEnabled(false);
							}
							selectedIndex = size - 1;
						} else {
							selectedIndex = 0;
						}
						// Gestures on the base image stop once text is placed.
						faceImageView.setOnTouchListener(null);
						editedImageView.setOnTouchListener(null);
						undoButton.setClickable(true);
						undoButton.setAlpha(1.0f);
						erasedBitmap = null;
						currentTool = 0;
						optionsDoneLayout.setVisibility(View.VISIBLE);
						optionsDoneLayout.startAnimation(fadeIn);
						textEnteredLayout.setVisibility(View.INVISIBLE);
						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
						}
						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
						}
						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
						}
						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}
						sticker.setLayoutParams(canvasLayoutParams);
						// The new sticker keeps its text and color so undo of "T" can put the text
						// back into ClassicView.
						sticker.textColor = textColor;
						sticker.text = classicView.text;
						int count = stickers.size();
						if (!editingText) {
							if (count > 0) {
								int last = count - 1;
								stickers.get(last).setEnabled(false);
								selectedIndex = last;
							} else {
								selectedIndex = 0;
							}
							stickers.add(sticker);
							if (count > 0) {
								selectedIndex = count - 1;
							} else {
								selectedIndex = 0;
							}
							canvasLayout.addView(sticker);
						} else {
							int current = stickers.size();
							if (current > 0) {
								selectedIndex = current - 1;
								stickers.get(selectedIndex).setImageBitmap(bitmap);
								stickers.get(selectedIndex).text = classicView.text;
								stickers.get(selectedIndex).setAlpha(textAlpha);
								canvasLayout.addView(stickers.get(selectedIndex));
							} else {
								selectedIndex = 0;
							}
						}
						historyTags.add("T");
						scaleMode = 0;
						editingText = false;
						sticker.setEnabled(false);
						textDoneLayout.startAnimation(fadeOut);
						textDoneLayout.setVisibility(View.INVISIBLE);
						textLayout.startAnimation(slideDownOut);
						textLayout.setVisibility(View.INVISIBLE);
						mainBar.startAnimation(slideIn);
						mainBar.setVisibility(View.VISIBLE);
						undoLayout.startAnimation(slideIn);
						undoLayout.setVisibility(View.VISIBLE);
						textEditButton.getDrawable().clearColorFilter();
						textFontButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();
						textButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// Cancels the text editor: a text reopened by undo is dropped from stickers, every text
		// panel closes, and with an empty history the lists and extra canvas children are cleared
		// as the item cancel does.
		textNoButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textNoButton.getDrawable().setColorFilter(ContextCompat.getColor(SmartChangerActivity.this, R.color.ThickBlue1), PorterDuff.Mode.SRC_ATOP);
						break;
					case MotionEvent.ACTION_UP: {
						textNoButton.getDrawable().clearColorFilter();
						optionsDoneLayout.setVisibility(View.VISIBLE);
						optionsDoneLayout.startAnimation(fadeIn);
						scaleMode = -1;
						try {
							int size = stickers.size();
							// A new text is not in stickers until it is confirmed; one reopened by undo is.
							if (editingText && size > 0) {
								canvasLayout.removeView(stickers.remove(size - 1));
								int remaining = stickers.size();
								if (remaining > 0) {
									selectedIndex = remaining - 1;
								} else {
									selectedIndex = 0;
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						editingText = false;
						int size = stickers.size();
						if (size > 0) {
							selectedIndex = size - 1;
							try {
								stickers.get(selectedIndex).setEnabled(false);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else {
							selectedIndex = 0;
						}
						textEnteredLayout.setVisibility(View.INVISIBLE);
						if (fontLayout.getVisibility() == View.VISIBLE) {
							fontLayout.startAnimation(slideDownOut);
							fontLayout.setVisibility(View.INVISIBLE);
						}
						if (textBorderLayout.getVisibility() == View.VISIBLE) {
							textBorderLayout.startAnimation(slideDownOut);
							textBorderLayout.setVisibility(View.INVISIBLE);
						}
						if (textShadowLayout.getVisibility() == View.VISIBLE) {
							textShadowLayout.startAnimation(slideDownOut);
							textShadowLayout.setVisibility(View.INVISIBLE);
						}
						if (textOpacityLayout.getVisibility() == View.VISIBLE) {
							textOpacityLayout.startAnimation(slideDownOut);
							textOpacityLayout.setVisibility(View.INVISIBLE);
						}
						textDoneLayout.startAnimation(fadeOut);
						textDoneLayout.setVisibility(View.INVISIBLE);
						textLayout.startAnimation(slideDownOut);
						textLayout.setVisibility(View.INVISIBLE);
						mainBar.startAnimation(slideIn);
						mainBar.setVisibility(View.VISIBLE);
						textEditButton.getDrawable().clearColorFilter();
						textFontButton.getDrawable().clearColorFilter();
						textBorderButton.getDrawable().clearColorFilter();
						textColorButton.getDrawable().clearColorFilter();
						textShadowButton.getDrawable().clearColorFilter();
						textOpacityButton.getDrawable().clearColorFilter();
						textButton.getDrawable().clearColorFilter();
						undoLayout.startAnimation(slideIn);
						undoLayout.setVisibility(View.VISIBLE);
						if (historyTags.size() > 0) {
							undoButton.setAlpha(1.0f);
							undoButton.setClickable(true);
						} else {
							undoButton.setAlpha(0.5f);
							undoButton.setClickable(false);
							try {
								stickers.clear();
								historyTags.clear();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// the first three children of the canvas are its own views
							int childCount = canvasLayout.getChildCount();
							if (childCount > 3) {
								for (int i = childCount - 1; i > 2; i--) {
									canvasLayout.removeViewAt(i);
								}
							}
						}
						erasedBitmap = null;
						currentTool = 0;
						break;
					}
					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Runs the share in three steps: capture on the UI thread, compose and save off it, then open
	 * the share screen back on it.
	 */
	private void shareCreation() {
		new AsyncTask<String, Integer, String>() {
			// captured on the UI thread, which owns the views
			Bitmap bitmap;

			@Override
			protected void onPreExecute() {
				bitmap = captureView(canvasLayout);
			}

			@Override
			protected String doInBackground(String... params) {
				// The value returned is always null; startShare reads currentImagePath instead.
				return prepareShareImage(params);
			}

			@Override
			protected void onPostExecute(String result) {
				startShare(result);
			}

			protected String prepareShareImage(String... s) {

				// A failed capture or save leaves no path, never the previous picture's.
				currentImagePath = null;
				try {
					// Example: a 1080x1720 capture on a 1080x1440 output lands at y = 720 - 860 =
					// -140, cutting 140 rows above and below; a smaller capture leaves the
					// uncovered area transparent in the bitmap.
					if (!rotationApplied) {
						// Center the capture on a canvas of the full size
						Bitmap outputBitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(outputBitmap);
						canvas.drawBitmap(bitmap,
								canvas.getWidth() / 2 - bitmap.getWidth() / 2,
								canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);
						// The composed image is kept in the static AppConstants.resultBitmap as
						// well as saved.
						AppConstants.resultBitmap = outputBitmap;
					} else {
						AppConstants.resultBitmap = bitmap;
					}

					currentImagePath = saveBitmap(AppConstants.resultBitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void startShare(String s) {
				// A null path means the capture or the save failed, so no share screen opens.
				if (currentImagePath == null) {
					Toast.makeText(getApplicationContext(), "Could not save the picture", Toast.LENGTH_LONG).show();
					return;
				}
				// The share screen opens only from the ad callback's onDismissed.
				AdManager.showAd(SmartChangerActivity.this, new AdManager.AdCallback() {

							@Override
							public void onDismissed() {
								Intent imgIntent = new Intent(getApplicationContext(), ShareActivity.class);
								imgIntent.putExtra("share_path", currentImagePath);
								startActivity(imgIntent);
							}
						},
						0);
			}

		}.execute(new String[0]);
	}

	/**
	 * Writes the bitmap as JPEG at quality 90 to a timestamped file in AppConstants.folderName
	 * under external storage, asks the media scanner to index it, and returns its absolute path,
	 * or null if any step throws.
	 */
	protected String saveBitmap(Bitmap bitmap) {
		String fullPathImg = null;

		try {
			String fileName = "creations_" + System.currentTimeMillis() + ".jpg";
			String folderPath = Environment.getExternalStorageDirectory() + "/" + AppConstants.folderName + "/";
			File folder = new File(folderPath);

			folder.mkdirs();

			File file = new File(folder, fileName);

			// A file with the same millisecond stamp is replaced.
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream stream = new FileOutputStream(file);
				try {
					// close runs in finally so the stream is released even when compress or flush
					// throws; the outer catch then leaves the path null.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					stream.flush();
				} finally {
					stream.close();
				}

				// The media scanner broadcast lets gallery apps see the new file.
				Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						Uri.parse("file://" + file.toString()));
				sendBroadcast(scanIntent);
				fullPathImg = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fullPathImg;
	}

	/**
	 * Resets ClassicView's transform and the text style, swaps the main and undo bars for the text
	 * panels, then opens the text input dialog; it serves both a new text and undo of "T".
	 */
	public void showTextEditor() {

		// reset the text settings
		classicView.resetTransform();

		textColor = -1;
		borderColor = 0;
		shadowColor = 0;
		shadowOffset = 0;
		borderWidth = 1;
		textAlpha = 1;

		int size = stickers.size();
		// selectedIndex moves to the last sticker only when editingText is set; otherwise it is
		// left as it was.
		if (editingText) {
			if (size > 0) {
				selectedIndex = size - 1;
			} else {
				selectedIndex = 0;
			}
		}
		// The final border width comes from borderWidthSeekBar's progress and replaces the 1 set above.
		borderWidth = borderWidthSeekBar.getProgress();

		optionsDoneLayout.setVisibility(View.INVISIBLE);
		optionsDoneLayout.startAnimation(fadeOut);
		mainBar.startAnimation(slideDownOut);
		mainBar.setVisibility(View.INVISIBLE);
		undoLayout.startAnimation(slideDownOut);
		undoLayout.setVisibility(View.INVISIBLE);
		textEnteredLayout.setVisibility(View.VISIBLE);
		textLayout.startAnimation(slideIn);
		textLayout.setVisibility(View.VISIBLE);
		textDoneLayout.startAnimation(fadeIn);
		textDoneLayout.setVisibility(View.VISIBLE);

		showTextInputDialog();
	}

	/**
	 * Shows a cancelable dialog with an EditText; OK copies its text into ClassicView and redraws,
	 * while cancel, back or an outside touch keep the previous text.
	 */
	private void showTextInputDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edittext, null);
		dialog.setContentView(layout);
		dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeft;
		dialog.setCanceledOnTouchOutside(true);
		final EditText editText = (EditText) dialog.findViewById(R.id.edittext);
		final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok);
		ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.close);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				classicView.text = editText.getText().toString();
				redrawText();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Pushes the current text and every style field into ClassicView and redraws; does nothing
	 * while there is no text.
	 */
	private void redrawText() {
		if (classicView != null && classicView.text != null) {
			classicView.setLabel(classicView.text, currentTypeface, textColor, shadowColor, borderColor,
					borderWidth, shadowOffset, textAlpha);
			classicView.invalidate();
		}

	}

	/**
	 * Recreates the typeface from assets for the given position, in the same order as fontList,
	 * then redraws; an index outside 0 to 13 keeps the previous typeface.
	 */
	private void applyFont(int index) {

		if (classicView != null && classicView.text != null) {
			switch (index) {
				case 0:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Adler.ttf");
					break;
				case 1:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF");
					break;
				case 2:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/earwig factory rg.ttf");
					break;
				case 3:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/good times rg.ttf");
					break;
				case 4:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/HOMOARAK.TTF");
					break;
				case 5:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/MetalMacabre.ttf");
					break;
				case 6:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/njnaruto.ttf");
					break;
				case 7:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Precious.ttf");
					break;
				case 8:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Quikhand.ttf");
					break;
				case 9:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/SCRIPALT.ttf");
					break;
				case 10:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/SCRIPTIN.ttf");
					break;
				case 11:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg it.ttf");
					break;
				case 12:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/sofachrome rg.ttf");
					break;
				case 13:
					currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/still time.ttf");
					break;
			}
			redrawText();
		}

	}

	/**
	 * Records which overlay was chosen, then, unless an add is already under way, closes the open
	 * sticker panel and adds the sticker; currentItemBitmap must already hold the decoded overlay.
	 */
	private void addSticker(int position, int type) {
		stickerType = type;
		stickerIndex = position;

		// addingSticker blocks a second panel switch until addStickerView clears it at its end.
		if (!addingSticker) {
			addingSticker = true;

			if (spectaclesLayout.getVisibility() == View.VISIBLE) {
				spectaclesLayout.startAnimation(slideDownOut2);
				spectaclesLayout.setVisibility(View.INVISIBLE);
				currentTool = 2;
			}
			if (beardsLayout.getVisibility() == View.VISIBLE) {
				beardsLayout.startAnimation(slideDownOut2);
				beardsLayout.setVisibility(View.INVISIBLE);
				currentTool = 2;
			}
			if (hairLayout.getVisibility() == View.VISIBLE) {
				hairLayout.startAnimation(slideDownOut2);
				hairLayout.setVisibility(View.INVISIBLE);

				currentTool = 2;
			}

			if (mustacheLayout.getVisibility() == View.VISIBLE) {
				mustacheLayout.startAnimation(slideDownOut2);
				mustacheLayout.setVisibility(View.INVISIBLE);
				currentTool = 2;
			}

			addStickerView();
		}
	}

	/**
	 * Creates the image sticker from currentItemBitmap, disables the older stickers, adds it to
	 * canvas and list, applies the default filters, and swaps the main bar for the item options.
	 */
	private void addStickerView() {
		scaleMode = 0;
		freshSticker = true;

		ZoomImageView imageView = new ZoomImageView(getApplicationContext());
		imageView.setImageBitmap(currentItemBitmap);
		imageView.setEnabled(true);

		if (canvasLayoutParams != null)
			imageView.setLayoutParams(canvasLayoutParams);

		imageView.isImage = true;
		imageView.stickerIndex = stickerIndex;
		imageView.stickerType = stickerType;
		// A view created just now has not been laid out, so its width and height are 0 and the
		// point is the plain middle: a 1080 px canvas, canvasHeight 1720 and options height 320
		// give (540, 700).
		imageView.setCenter(
				canvasLayout.getWidth() / 2 - imageView.getWidth() / 2,
				(canvasHeight - optionsHeight) / 2 - imageView.getHeight() / 2);

		// disable others and enable new added for future adjustments
		int size = stickers.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				stickers.get(i).setEnabled(false);
			}

			selectedIndex = size - 1;
		} else {
			selectedIndex = 0;
		}

		// The new sticker must be in stickers before applyStickerFilters runs, because that method
		// reads the last element.
		canvasLayout.addView(imageView);
		stickers.add(imageView);

		// load, update and show the settings of the new sticker
		applyStickerFilters();

		// Gestures on the base image stop while a sticker is being edited.
		faceImageView.setOnTouchListener(null);
		editedImageView.setOnTouchListener(null);

		// The background is captured only once, for the first sticker added after captureOriginal is
		// set.
		if (captureOriginal) {
			originalBitmap = captureView(canvasLayout);
			captureOriginal = false;
		}

		itemOptionsBar.startAnimation(slideIn);
		itemOptionsBar.setVisibility(View.VISIBLE);

		mainBar.startAnimation(slideDownOut);
		mainBar.setVisibility(View.INVISIBLE);

		undoLayout.startAnimation(slideDownOut);
		undoLayout.setVisibility(View.INVISIBLE);

		optionsLayout.startAnimation(fadeIn);
		optionsLayout.setVisibility(View.VISIBLE);

		undoLayout.setAlpha(1f);
		undoLayout.setClickable(true);

		addingSticker = false;
		optionsDoneLayout.setVisibility(View.INVISIBLE);
		optionsDoneLayout.startAnimation(fadeOut);
	}

	/**
	 * Syncs the last sticker's filter values with the bars, then redraws it. While editingText is
	 * set the sticker's stored values move into the bars; otherwise the bars' values are computed
	 * and stored on the sticker. Text stickers and an empty list are left alone.
	 */
	private void applyStickerFilters() {

		int size = stickers.size();
		if (size > 0) {
			selectedIndex = size - 1;

			ZoomImageView v = stickers.get(selectedIndex);

			// Only a sticker marked isImage gets its settings loaded and its filter reapplied;
			// addStickerView marks each new one.
			if (!v.isImage) {
				return;
			}
			// Only the first call after addStickerView resets the bars, so later bar moves keep
			// their values.
			if (freshSticker) {
				// reset the seekbars to their defaults
				redSeekBar.setProgress(50);
				greenSeekBar.setProgress(50);
				blueSeekBar.setProgress(50);
				brightnessSeekBar.setProgress(50);
				opacitySeekBar.setProgress(100);

				freshSticker = false;
			}

			if (editingText) {

				// In this mode the sticker's saved values drive the seekbars. The red, green and
				// blue factors, brightness and alpha are kept in its fields of the same names, the
				// alpha as opacity.
				redFactor = v.redFactor;
				greenFactor = v.greenFactor;
				blueFactor = v.blueFactor;
				brightness = v.brightness;

				int alpha = v.opacity;

				// A stored alpha of 127 gives progress round(49.8) = 50.
				opacitySeekBar.setProgress(Math.round(alpha / 2.55f));

				float brightnessProgress;
				// Inverse of progress - 64: a stored -14 gives progress 50, and anything above 36
				// would map past 100, so progress is held at 100.
				if (brightness > 36)
				{
					brightnessProgress = 100;
					brightness = 100;
				} else
				{
					brightnessProgress = brightness + 64;
				}

				brightnessSeekBar.setProgress((int) (brightnessProgress));
				// The inverse of progress * 2.55 / 128, so a stored factor of about 0.996 becomes
				// progress 50 again.
				redSeekBar.setProgress(Math.round(redFactor * 128 / 2.55f));
				greenSeekBar.setProgress(Math.round(greenFactor * 128 / 2.55f));
				blueSeekBar.setProgress(Math.round(blueFactor * 128 / 2.55f));

			} else {

				// With the bars at their defaults of 50 and 100 this gives brightness -14, factors
				// of about 0.996 and alpha 255.
				brightness = brightnessSeekBar.getProgress() - 64;
				redFactor = (float) (redSeekBar.getProgress() * 2.55 / 128);
				greenFactor = (float) (greenSeekBar.getProgress() * 2.55 / 128);
				blueFactor = (float) (blueSeekBar.getProgress() * 2.55 / 128);

				// Progress 40 gives alpha 102.
				int alpha = (int) (opacitySeekBar.getProgress() * 2.55f);

				v.redFactor = redFactor;
				v.greenFactor = greenFactor;
				v.blueFactor = blueFactor;
				v.brightness = brightness;
				v.opacity = alpha;

			}
			applyColorFilter();
			return;
		}
		selectedIndex = 0;

	}

	/**
	 * Redraws the last sticker from a fresh copy of currentItemBitmap: each channel is multiplied
	 * by its factor and shifted by brightness with alpha kept, then the opacity bar scales every
	 * pixel's alpha.
	 */
	private void applyColorFilter() {

		// A mutable copy, so the source stays unfiltered for the next rebuild.
		erasedBitmap = currentItemBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		ColorMatrixColorFilter filter;

		Canvas canvas = new Canvas(erasedBitmap);

		// Each output channel is that channel times its factor plus brightness, clamped to 0 to
		// 255: red 200 with factor 0.996 and brightness -14 comes out about 185.
		float[] mat = new float[] {
				redFactor, 0, 0, 0, brightness,
				0, greenFactor, 0, 0, brightness,
				0, 0, blueFactor, 0, brightness,
				0, 0, 0, 1f, 0
		};

		filter = new ColorMatrixColorFilter(mat);

		paint.setColorFilter(filter);

		// The copy still holds the unfiltered pixels, so it is cleared first; otherwise the
		// filtered drawing would be blended over them.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(currentItemBitmap, new Matrix(), paint);

		int alpha = (int) (opacitySeekBar.getProgress() * 2.55f);
		// Keeps each pixel's color and scales its alpha by alpha / 255, since DST_IN uses only
		// the source alpha; the mask leaves just that byte. Progress 100 gives 255 and leaves the
		// sticker unchanged, while progress 50 gives 127, about half opacity.
		canvas.drawColor(((alpha) << 24) & 0xFF000000, PorterDuff.Mode.DST_IN);

		// Relies on selectedIndex, so it needs at least one sticker; applyStickerFilters calls it
		// only in that case.
		stickers.get(selectedIndex).setImageBitmap(erasedBitmap);

		System.gc();
	}

	/**
	 * Returns a mirrored copy of the same size: type 1 flips top to bottom, type 2 left to right,
	 * and any other type returns null.
	 */
	public Bitmap flipBitmap(Bitmap source, int type) {
		Matrix matrix = new Matrix();
		switch (type) {
			case 1: // reverse vertically
				matrix.preScale(1.0f, -1.0f);
				break;
			case 2: // reverse horizontally
				matrix.preScale(-1.0f, 1.0f);
				break;
			default:
				return null;
		}
		System.gc();
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Sets the grid's height to its current height times rows / multiplier, divided as integers
	 * first: 200 px with 39 and 3 becomes 2600, and 22 with 3 would give 7, not 7.33.
	 */
	private void scaleGridHeight(GridView g, int rows, int multiplier) {
		ViewGroup.LayoutParams layoutParams = g.getLayoutParams();
		layoutParams.height = (g.getHeight() * (rows / multiplier));
		g.setLayoutParams(layoutParams);
	}

	/**
	 * Removes every ImageView child of layout except faceImageView and editedImageView.
	 */
	private void removeStickerViews(ViewGroup layout) {
		boolean done = false;
		// Each removal shifts the child indices, so the scan restarts from index 0 after every
		// removal. The loop ends after a full pass finds no ImageView other than faceImageView and
		// editedImageView.
		while (!done) {
			int count = layout.getChildCount();
			int index = 0;
			for (; index < count; index++) {
				View child = layout.getChildAt(index);
				if (child instanceof ImageView && child != faceImageView && child != editedImageView) {
					layout.removeView(child);
					break;
				}
			}

			if (index == count)
				done = true;
		}
	}

	/**
	 * Draws view into a new ARGB bitmap of its measured size. Returns null for a null view, and
	 * also when a size is 0, since creating a 0-wide bitmap throws and the exception is only
	 * logged.
	 */
	public static Bitmap captureView(View view) {
		Bitmap screenshot = null;
		if (view != null)
			try {
				screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				view.draw(canvas);
			} catch (Exception e) {
				Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
			}
		System.gc();
		return screenshot;
	}

	/**
	 * Sets sourceBitmap to the photo at the path, downsampled and turned upright by its EXIF
	 * angle. If decoding runs out of memory, sourceBitmap keeps its earlier value, and the
	 * rotation is skipped when that is null.
	 */
	private void loadPhoto(String photoPath) {
		int angle = getExifRotation(this,
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getData(),
				photoPath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		int photoWidth = options.outWidth;
		int photoHeight = options.outHeight;

		options.inJustDecodeBounds = false;
		int k;

		// smallest power of two that keeps both sides at most 2000 pixels; the decoder rounds any
		// other sample size down to a power of two
		for (k = 1; (photoWidth / k > 2000) || (photoHeight / k > 2000); k *= 2) {
		}
		// Example: a 5000x3000 photo gives k = 4 and decodes at 1250x750; a 4000x3000 photo gives
		// k = 2, since 2000 is not above 2000.
		options.inSampleSize = k;

		try {
			sourceBitmap = BitmapFactory.decodeFile(photoPath, options);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		if (sourceBitmap != null) {
			Matrix matrix = new Matrix();
			// Rotates by the EXIF angle; for 90 and 270 the new bitmap has width and height
			// swapped.
			matrix.postRotate(angle);
			try {
				sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight(), matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the file's EXIF orientation to 90, 180 or 270 degrees; normal, mirrored or missing tags
	 * and any failure give 0. The uri is only passed to notifyChange.
	 */
	public int getExifRotation(Context context, Uri uri, String imagePath) {
		int orientation = 0;
		try {
			// Notify ContentResolver to update the URI content
			context.getContentResolver().notifyChange(uri, null);
			// Retrieve the file using its path
			File imageFile = new File(imagePath);
			// Get orientation information using ExifInterface
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientationValue = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Convert the exif orientation value to degrees
			switch (orientationValue) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				default:
					orientation = 0;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/**
	 * Closes whatever currentTool names instead of leaving; only 0 lets the activity finish, and
	 * other codes not listed do nothing.
	 */
	@Override
	public void onBackPressed() {
		if (currentTool == 0) {
			super.onBackPressed();
		} else if (currentTool == 5) {
			scaleBar.startAnimation(slideDownOut);
			scaleBar.setVisibility(View.INVISIBLE);
			itemOptionsBar.startAnimation(slideIn);
			itemOptionsBar.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(fadeIn);
			optionsLayout.setVisibility(View.VISIBLE);
			scaleButton.getDrawable().clearColorFilter();
			scaleMode = 0;
			int size = stickers.size();
			// The last sticker goes back to scaleBackupMatrix and becomes the selection.
			if (size > 0) {
				stickers.get(size - 1).imageMatrix.set(scaleBackupMatrix);
				stickers.get(size - 1).setImageMatrix(scaleBackupMatrix);
				stickers.get(size - 1).invalidate();
				selectedIndex = size - 1;
			} else {
				selectedIndex = 0;
			}
			currentTool = 2;
		} else if (currentTool == 3) {
			optionsDoneLayout.setVisibility(View.VISIBLE);
			optionsDoneLayout.startAnimation(fadeIn);
			warpActive = false;
			if (warpRadiusSeekBar.getVisibility() == View.VISIBLE) {
				warpRadiusSeekBar.startAnimation(slideDownOut);
				warpRadiusSeekBar.setVisibility(View.INVISIBLE);
			}
			warpLayout.removeAllViews();
			imageMatrix.reset();
			warpToolsLayout.startAnimation(slideDownOut);
			warpToolsLayout.setVisibility(View.INVISIBLE);
			warpButton.getDrawable().clearColorFilter();
			warpSeekBarLayout.startAnimation(slideDownOut);
			warpSeekBarLayout.setVisibility(View.INVISIBLE);
			mainBar.startAnimation(slideIn);
			mainBar.setVisibility(View.VISIBLE);
			warpButton.getDrawable().clearColorFilter();
			undoLayout.startAnimation(slideIn);
			undoLayout.setVisibility(View.VISIBLE);
			int size = stickers.size();
			for (int i = 0; i < size; i++) {
				try {
					canvasLayout.addView(stickers.get(i));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (historyTags.size() <= 0) {
				undoButton.setClickable(false);
				undoButton.setAlpha(0.5f);
			} else {
				undoButton.setClickable(true);
				undoButton.setAlpha(1.0f);
			}
			currentTool = 0;
		} else if (currentTool == 2) {
			hairButton.setBackgroundColor(0);
			optionsLayout.startAnimation(fadeIn);
			optionsLayout.setVisibility(View.VISIBLE);
			optionsDoneLayout.setVisibility(View.VISIBLE);
			optionsDoneLayout.startAnimation(fadeIn);
			try {
				int size = stickers.size();
				if (size > 0) {
					canvasLayout.removeView(stickers.remove(size - 1));
					int remaining = stickers.size();
					if (remaining > 0) {
						selectedIndex = remaining - 1;
					} else {
						selectedIndex = 0;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (opacityLayout.getVisibility() == View.VISIBLE) {
					opacityLayout.startAnimation(slideDownOut);
					opacityLayout.setVisibility(View.INVISIBLE);
				}
				if (brightnessLayout.getVisibility() == View.VISIBLE) {
					brightnessLayout.startAnimation(slideDownOut);
					brightnessLayout.setVisibility(View.INVISIBLE);
				}
				if (rgbLayout.getVisibility() == View.VISIBLE) {
					rgbLayout.startAnimation(slideDownOut);
					rgbLayout.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			undoLayout.startAnimation(slideIn);
			undoLayout.setVisibility(View.VISIBLE);
			mainBar.startAnimation(slideIn);
			mainBar.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(fadeOut);
			optionsLayout.setVisibility(View.INVISIBLE);
			itemOptionsBar.startAnimation(slideDownOut);
			itemOptionsBar.setVisibility(View.INVISIBLE);
			rotateButton.getDrawable().clearColorFilter();
			warpButton.getDrawable().clearColorFilter();
			hairButton.getDrawable().clearColorFilter();
			beardsButton.getDrawable().clearColorFilter();
			mustacheButton.getDrawable().clearColorFilter();
			spectacleButton.getDrawable().clearColorFilter();
			textButton.getDrawable().clearColorFilter();
			if (historyTags.size() > 0) {
				undoButton.setAlpha(1.0f);
				undoButton.setClickable(true);
			} else {
				undoButton.setAlpha(0.5f);
				undoButton.setClickable(false);
			}
			erasedBitmap = null;
			currentTool = 0;
		} else if (currentTool == 4) {
			textEnteredLayout.setVisibility(View.INVISIBLE);
			if (fontLayout.getVisibility() == View.VISIBLE) {
				fontLayout.startAnimation(slideDownOut);
				fontLayout.setVisibility(View.INVISIBLE);
			}
			if (textBorderLayout.getVisibility() == View.VISIBLE) {
				textBorderLayout.startAnimation(slideDownOut);
				textBorderLayout.setVisibility(View.INVISIBLE);
			}
			if (textShadowLayout.getVisibility() == View.VISIBLE) {
				textShadowLayout.startAnimation(slideDownOut);
				textShadowLayout.setVisibility(View.INVISIBLE);
			}
			if (textOpacityLayout.getVisibility() == View.VISIBLE) {
				textOpacityLayout.startAnimation(slideDownOut);
				textOpacityLayout.setVisibility(View.INVISIBLE);
			}
			textDoneLayout.startAnimation(fadeOut);
			textDoneLayout.setVisibility(View.INVISIBLE);
			textLayout.startAnimation(slideDownOut);
			textLayout.setVisibility(View.INVISIBLE);
			mainBar.startAnimation(slideIn);
			mainBar.setVisibility(View.VISIBLE);
			undoLayout.startAnimation(slideIn);
			undoLayout.setVisibility(View.VISIBLE);
			optionsDoneLayout.setVisibility(View.VISIBLE);
			optionsDoneLayout.startAnimation(fadeIn);
			textButton.getDrawable().clearColorFilter();
			textEditButton.getDrawable().clearColorFilter();
			textFontButton.getDrawable().clearColorFilter();
			textColorButton.getDrawable().clearColorFilter();
			textBorderButton.getDrawable().clearColorFilter();
			textShadowButton.getDrawable().clearColorFilter();
			textOpacityButton.getDrawable().clearColorFilter();
			scaleMode = -1;
			try {
				int size = stickers.size();
				if (editingText && size > 0) {
					canvasLayout.removeView(stickers.remove(size - 1));
					int remaining = stickers.size();
					if (remaining > 0) {
						selectedIndex = remaining - 1;
					} else {
						selectedIndex = 0;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			editingText = false;
			int size = stickers.size();
			if (size > 0) {
				selectedIndex = size - 1;
				try {
					stickers.get(selectedIndex).setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				selectedIndex = 0;
			}
			if (historyTags.size() > 0) {
				undoButton.setAlpha(1.0f);
				undoButton.setClickable(true);
			} else {
				undoButton.setAlpha(0.5f);
				undoButton.setClickable(false);
			}
			erasedBitmap = null;
			currentTool = 0;
		} else if (currentTool == 6) {
			currentTool = 2;
			optionsLayout.startAnimation(fadeIn);
			optionsLayout.setVisibility(View.VISIBLE);
			try {
				eraserContainer.removeView(eraserOverlay);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			int size = stickers.size();
			if (size > 0) {
				selectedIndex = size - 1;
			} else {
				selectedIndex = 0;
			}
			try {
				stickers.get(selectedIndex).setVisibility(View.VISIBLE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (eraseLayout.getVisibility() == View.VISIBLE) {
				eraseLayout.startAnimation(slideDownOut);
				eraseLayout.setVisibility(View.INVISIBLE);
			}
			eraserSeekBarLayout.setVisibility(View.INVISIBLE);
			if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
				opacitySeekBar.setVisibility(View.VISIBLE);
			}
			if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
				brightnessSeekBar.setVisibility(View.VISIBLE);
			}
			if (confirmItemButton.getVisibility() == View.INVISIBLE) {
				confirmItemButton.setVisibility(View.VISIBLE);
			}
			if (cancelItemButton.getVisibility() == View.INVISIBLE) {
				cancelItemButton.setVisibility(View.VISIBLE);
			}
			if (blueSeekBar.getVisibility() == View.INVISIBLE) {
				blueSeekBar.setVisibility(View.VISIBLE);
			}
			if (greenSeekBar.getVisibility() == View.INVISIBLE) {
				greenSeekBar.setVisibility(View.VISIBLE);
			}
			if (redSeekBar.getVisibility() == View.INVISIBLE) {
				redSeekBar.setVisibility(View.VISIBLE);
			}
			itemOptionsBar.startAnimation(slideIn);
			itemOptionsBar.setVisibility(View.VISIBLE);
			eraserButton.getDrawable().clearColorFilter();
			try {
				canvasLayout.removeView(eraserContainer);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (currentTool == 15) {
			hairLayout.startAnimation(slideDownOut);
			hairLayout.setVisibility(View.INVISIBLE);
			undoLayout.setVisibility(View.VISIBLE);
			undoLayout.startAnimation(slideIn);
			hairButton.getDrawable().clearColorFilter();
			currentTool = 0;
		} else if (currentTool == beardTool) {
			beardsLayout.startAnimation(slideDownOut);
			beardsLayout.setVisibility(View.INVISIBLE);
			beardsButton.getDrawable().clearColorFilter();
			undoLayout.setVisibility(View.VISIBLE);
			undoLayout.startAnimation(slideIn);
			currentTool = 0;
		} else if (currentTool == mustacheTool) {
			mustacheLayout.startAnimation(slideDownOut);
			mustacheLayout.setVisibility(View.INVISIBLE);
			mustacheButton.getDrawable().clearColorFilter();
			undoLayout.setVisibility(View.VISIBLE);
			undoLayout.startAnimation(slideIn);
			currentTool = 0;
		} else if (currentTool == spectacleTool) {
			spectaclesLayout.startAnimation(slideDownOut);
			spectaclesLayout.setVisibility(View.INVISIBLE);
			spectacleButton.getDrawable().clearColorFilter();
			undoLayout.setVisibility(View.VISIBLE);
			undoLayout.startAnimation(slideIn);
			currentTool = 0;
		} else if (currentTool == 11) {
			opacityActive = false;
			opacityLayout.startAnimation(slideDownOut);
			opacityLayout.setVisibility(View.INVISIBLE);
			opacityButton.getDrawable().clearColorFilter();
			try {
				stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			currentTool = 2;
		} else if (currentTool == 9) {
			brightnessActive = false;
			brightnessLayout.startAnimation(slideDownOut);
			brightnessLayout.setVisibility(View.INVISIBLE);
			brightnessButton.getDrawable().clearColorFilter();
			try {
				stickers.get(selectedIndex).setLayoutParams(canvasLayoutParams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			currentTool = 2;
		} else if (currentTool == 10) {
			colorActive = false;

			if (rgbLayout.getVisibility() == View.VISIBLE) {

				rgbLayout.startAnimation(slideDownOut);
				rgbLayout.setVisibility(View.INVISIBLE);
				colorButton.getDrawable().clearColorFilter();
			}
			currentTool = 2;
		} else if (currentTool == fontTool) {
			if (fontLayout.getVisibility() == View.VISIBLE) {
				fontLayout.startAnimation(slideDownOut);
				fontLayout.setVisibility(View.INVISIBLE);
				textFontButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		} else if (currentTool == borderTool) {
			if (textBorderLayout.getVisibility() == View.VISIBLE) {
				textBorderLayout.startAnimation(slideDownOut);
				textBorderLayout.setVisibility(View.INVISIBLE);
				textBorderButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		} else if (currentTool == shadowTool) {
			if (textShadowLayout.getVisibility() == View.VISIBLE) {
				textShadowLayout.startAnimation(slideDownOut);
				textShadowLayout.setVisibility(View.INVISIBLE);
				textShadowButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		} else if (currentTool == opacityTool) {
			if (textOpacityLayout.getVisibility() == View.VISIBLE) {
				textOpacityLayout.startAnimation(slideDownOut);
				textOpacityLayout.setVisibility(View.INVISIBLE);
				textOpacityButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		}
		System.gc();
	}

	// when the preference changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	// unregister preferences listener
	@Override
	protected void onDestroy() {
		// Removes this activity as a listener on the default preferences.
		super.onDestroy();
		// release listener object
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Draws the eraser brush preview in the size dialog: a blurred disc, a radial gradient fill
	 * and an outline, all centered, with the radius from brushSize and the gradient reach from
	 * brushHardness.
	 */
	class PreviewView extends View {

		private Paint paint;
		private Paint fillPaint;
		private Paint blurPaint;
		private int viewWidth;
		private int viewHeight;

		public PreviewView(Context context) {
			super(context);

			// set up a paint object for the outside line
			paint = new Paint();
			paint.setColor(0xffff0000);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setAntiAlias(true);

			// set up a paint object for filling the brush area
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setStrokeWidth(3);
			fillPaint.setColor(0xffffffff);

			// set up the blur paint
			blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			blurPaint.setStyle(Paint.Style.FILL);
			blurPaint.setColor(0x80ffffff);
		}

		// set the size of the inner blurred brush fill
		void setInnerBlur(float radius) {
			// The color set here replaces the one onDraw sets just before the call, with an inner
			// blur of the given radius.
			blurPaint.setColor(0xff000000);
			blurPaint.setMaskFilter(new BlurMaskFilter(radius,
					BlurMaskFilter.Blur.INNER));
		}

		// set the gradient for the filled brush
		void setGlowGradient(float size) {
			// Stops sit at the center, half, 80 percent and the full size radius around the view
			// center; beyond size, CLAMP repeats the last stop.
			int darkPercent = 80;
			RadialGradient grad = new RadialGradient(viewWidth / 2,
					viewHeight / 2, size, new int[] { 0xffffffff,
							0xffffffff, 0x80ffffff, 0x00ffffff }, new float[] {
							0.0f,
							0.5f,
							darkPercent / 100.0f,
							1.0f
					}, Shader.TileMode.CLAMP);
			fillPaint.setShader(grad);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// get the current dimensions, to calculate the brush size
			viewWidth = canvas.getWidth();
			viewHeight = canvas.getHeight();
			// Example: a 400x300 view gives dimension 400 and, with size 50, radius (200 - 5) *
			// 0.5 = 97.5; hardness 50 then gives fillSize 50 * 97.5 / 150 + 97.5 = 130.
			int dimension = viewWidth > viewHeight ? viewWidth : viewHeight;
			// brush circle radius = (larger dimension / 2 - 5) * size / 100
			float circleSize = (float) ((dimension / 2) - 5)
					* (float) brushSize / 100.0f;
			// get the softness (inverse of hardness)
			float softness = 100.0f - brushHardness;

			// calculate fill circle size from hardness
			float fillSize = softness * circleSize / 150.0f + circleSize;
			// A view 10 px or smaller gives a radius of 0 or less, and RadialGradient rejects a
			// radius that is not positive, so the floor of 1 keeps it valid.
			if (fillSize <= 0.0f)
				fillSize = 1.0f;

			// draw an inner-blurred circle for the outside area
			blurPaint.setColor(0x80ffffff);
			setInnerBlur(circleSize);
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
					circleSize, blurPaint);
			// draw a white gradient circle for the brush fill
			setGlowGradient(fillSize);
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
					circleSize, fillPaint);

			// draw a circle the radius of the brush size, as an outline
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
					circleSize, paint);
		}

	}

	/**
	 * Feeds one of the four icon arrays to a grid, chosen by kind; clicks use only the position.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		int kind;

		public GridAdapter(Context context, int type) {
			inflater = LayoutInflater.from(context);
			kind = type;
		}

		@Override
		public int getCount() {
			// Kinds 0 to 2 pick their own arrays. Any other kind falls through to spectacleIconIds.
			if (kind == 0) {
				return hairIconIds.length;
			} else if (kind == 1) {
				return beardIconIds.length;
			} else if (kind == 2) {
				return moustacheIconIds.length;
			} else {
				return spectacleIconIds.length;
			}
		}

		@Override
		public Object getItem(int position) {
			// Clicks go by position alone, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Inflates a cell only when no recycled one is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_row, null);
				holder = new ItemHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(holder);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (kind == 0) {
				holder.imageView.setImageResource(hairIconIds[pos]);
			} else if (kind == 1) {
				holder.imageView.setImageResource(beardIconIds[pos]);

			} else if (kind == 2) {
				holder.imageView.setImageResource(moustacheIconIds[pos]);

			} else {
				holder.imageView.setImageResource(spectacleIconIds[pos]);

			}
			return convertView;
		}

	}

	/**
	 * Shows the sample "ABC" in each typeface of the list it is given, for the font gallery.
	 */
	public class FontAdapter extends BaseAdapter {

		class FontViewHolder {
			TextView sampleText;
		}

		ArrayList<Typeface> fonts = new ArrayList<Typeface>();

		public FontAdapter(Context context, ArrayList<Typeface> fonts) {
			// Keeps the caller's list itself, so it is fontList, the list onCreate fills.
			this.fonts = fonts;
		}

		@Override
		public int getCount() {
			return fonts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FontViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.text_type, parent, false);
				holder = new FontViewHolder();
				holder.sampleText = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.sampleText.setText("ABC");
				convertView.setTag(holder);
			}
			// A recycled view shows the font of the position it is now given.
			holder = (FontViewHolder) convertView.getTag();
			holder.sampleText.setTypeface(fonts.get(position));
			return convertView;
		}
	}

	/**
	 * Drags, pinch-scales and twist-rotates one ImageView through its image matrix. It shares
	 * warpBackupMatrix and imageMatrix with the activity, so all listeners act on one transform.
	 */
	public class ImageTouchListener implements View.OnTouchListener {
		/**
		 * 0 idle, 1 one-finger drag, 2 two-finger pinch and twist.
		 */
		int mode;
		/**
		 * Positions of the two fingers at the pinch start; non-null only during a pinch, and the
		 * twist is applied only then.
		 */
		float[] startCoords;
		float startAngle;
		float currentAngle;
		/**
		 * Finger distance at the pinch start, the divisor for the scale factor.
		 */
		float startSpacing;
		/**
		 * Finger position at the drag start.
		 */
		PointF startPoint;
		/**
		 * Point between the fingers at the pinch start, the pivot for scaling.
		 */
		PointF midPoint;

		public ImageTouchListener() {
			mode = 0;
			startPoint = new PointF();
			startAngle = 0.0f;
			midPoint = new PointF();
			startSpacing = 1f;
			startCoords = null;
			currentAngle = 0.0f;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView img;
			// Every sticker sees the event before the base image moves.
			int size = stickers.size();
			if (size > 0) {
				int i = 0;
				while (i < size) {
					stickers.get(i).onTouchEvent(event);
					i++;
				}
				selectedIndex = size - 1;
			} else {
				selectedIndex = 0;
			}
			img = (ImageView) v;
			int action = event.getAction();
			// The mask strips the pointer index from the action, so a second finger down and a
			// finger up match whichever finger it is.
			switch (action & MotionEvent.ACTION_MASK) {
			// Each move rebuilds imageMatrix from the warpBackupMatrix snapshot, so steps never
			// compound. Mode 1 drags. Mode 2 with exactly two pointers scales and rotates.
			case MotionEvent.ACTION_MOVE:
				if (mode != 1) {
					// Example: fingers 300 px apart at the start and 450 now give factor 1.5 about
					// midPoint; closer than 10 px no scale is applied, and the twist turns the
					// image by the change in finger angle about its own center.
					if (mode == 2 && event.getPointerCount() == 2) {
						float f = spacing(event);
						imageMatrix.set(warpBackupMatrix);
						if (f > 10f) {
							f /= startSpacing;

							// Only scaleMode 0, 1 or 2 scales. Any other value, such as the -1
							// set on leaving tool 4, leaves the size alone but still rotates.
							if (scaleMode == 0) {
								imageMatrix.postScale(f, f, midPoint.x,
										midPoint.y);
							} else if (scaleMode == 1) {
								imageMatrix.postScale(f, 1, midPoint.x,
										midPoint.y);
							} else if (scaleMode == 2) {
								imageMatrix.postScale(1, f, midPoint.x,
										midPoint.y);
							}

						}
						if (startCoords != null) {
							currentAngle = angleBetween(event);
							float rotation = currentAngle - startAngle;
							imageMatrix.postRotate(rotation,
									img.getMeasuredWidth() / 2,
									img.getMeasuredHeight() / 2);
						}
					}
				} else {
					imageMatrix.set(warpBackupMatrix);
					imageMatrix.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);
				}
				break;

			// A second finger starts the pinch: the current matrix is saved as the base, and
			// spacing, midpoint and angle are taken from pointers 0 and 1.
			case MotionEvent.ACTION_POINTER_DOWN:
				startSpacing = spacing(event);
				warpBackupMatrix.set(imageMatrix);
				midPoint(midPoint, event);
				mode = 2;
				startCoords = new float[4];
				startCoords[0] = event.getX(0);
				startCoords[1] = event.getX(1);
				startCoords[2] = event.getY(0);
				startCoords[3] = event.getY(1);
				startAngle = angleBetween(event);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one finger ends the pinch without going back to dragging, so the
				// remaining finger does not move the image until a new first touch.
				mode = 0;

				startCoords = null;
				break;

			// The first finger down starts a drag from a snapshot of the matrix.
			case MotionEvent.ACTION_DOWN:
				warpBackupMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				mode = 1;

				startCoords = null;
			}

			// Applied after every event, including ones that left the matrix unchanged.
			img.setImageMatrix(imageMatrix);
			return true;
		}

		/**
		 * Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0; crossing
		 * 180 makes the difference jump by 360, which gives the same rotation.
		 */
		private float angleBetween(MotionEvent event) {
			double x = event.getX(0) - event.getX(1);
			double y = event.getY(0) - event.getY(1);
			return (float) Math.toDegrees(Math.atan2(y, x));
		}

		/**
		 * Distance between pointers 0 and 1: (0, 0) and (300, 400) give 500.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Writes the point halfway between pointers 0 and 1 into point.
		 */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

}
