package com.velradex.make.me.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.discreteseekbar.DiscreteSeekBar;
import com.velradex.make.me.smart.helper.ActivityHelper;
import com.velradex.make.me.smart.views.ClassicView;
import com.velradex.make.me.smart.views.DrawingView;
import com.velradex.make.me.smart.views.MeshWarpView;
import com.velradex.make.me.smart.views.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity holds the overlay resource tables and the editor state. It implements
 * OnSharedPreferenceChangeListener so it can be told about preference changes.
 */
public class SmartChangerActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This holds one Matrix, which starts as the identity. Entries in matrixHistory are instances
     * of this class.
     */
    class TransformState {

        Matrix matrix;

        TransformState() {
            matrix = new Matrix();
        }
    }

    /**
     * These static fields are shared across instances and outlive any single activity, so values
     * written by one instance are visible to the next.
     */
    public static int activeIndex;
    public static int screenHeight;
    public static float brightnessValue;
    public static float contrastValue;
    public static float brushHardness = 50.0f;
    public static int defaultProgress = 50;
    /**
     * These three parallel arrays are each sized 882 and must stay the same length, because an
     * index refers to the same point in each. Being static, they are shared by every instance and
     * keep their values for the life of the process, so a new instance of this screen starts with
     * the last values written.
     */
    public static float[] landmarkXs = new float[882];
    public static float[] landmarkYs = new float[882];
    public static float[] landmarkDepths = new float[882];
    public static double defaultSizeDp = 70.0;
    ImageButton cameraBtn;
    ImageButton resetBtn;
    ImageButton pickBtn;
    ImageButton captureButton;
    ImageButton mainButton;
    ImageButton mirrorBtn;
    ImageButton addStickerButton;
    ImageButton textButton2;
    public DrawingView drawingView;
    protected boolean isEditing;
    LinearLayout bottomLay;
    LinearLayout mainLay;
    LinearLayout layLayer;
    LinearLayout toolsLay;
    protected PreviewView previewView;
    private ImageButton overlayEraseBtn;
    private float redColor;
    private float greenColor;
    private float blueColor;
    private int currentPosition;
    private RelativeLayout faceLayout;
    private int offsetX;
    private boolean hairVisible;
    RelativeLayout fontLayout;
    RelativeLayout beardOptionsLayout;
    RelativeLayout colorLayout;
    DiscreteSeekBar seekBar1;
    DiscreteSeekBar seekBar2;
    DiscreteSeekBar seekBar3;
    private ImageButton effectsBtn;
    private ImageButton brightnessBtn;
    private ImageButton shadowBtn;
    private ImageButton strokeBtn;
    private ImageButton fontBtn;
    private ImageButton textButton1;
    private ImageButton beardButton;
    private ImageButton eraseButton;
    private ImageButton gotoFaceBtn;
    private ImageButton rotateBtn1;
    private ImageButton rotateBtn2;
    private ImageButton flipVBtn;
    private ImageButton flipHBtn;
    private ImageButton equalizerBtn;
    private ImageButton alphaBtn;
    private ImageButton saveBtn;
    protected int selectedTab;
    private LinearLayout eraseLayout;
    private LinearLayout beardSelectLay;
    private LinearLayout mustacheSelectLay;
    private LinearLayout hairSelectLay;
    private LinearLayout bottomLinearTwo;
    private LinearLayout eraserRadLay;
    private LinearLayout spectacleSelectLay;
    private ImageButton redBtn;
    private ImageButton greenBtn;
    private ImageButton blueBtn;
    private ImageButton shareBtn;
    private ImageButton mustacheTabBtn;
    private ImageButton beardTabBtn;
    private ImageButton hairTabBtn;
    private ImageButton spectacleTabBtn;
    private MeshWarpView meshWarpView;
    private RelativeLayout relativeLayout;
    private RelativeLayout mainRootLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout stickerLayout;
    private RelativeLayout textLayout;
    private RelativeLayout eraseRootLayout;
    private RelativeLayout colorPickerLayout;
    private RelativeLayout seekBarLayout;
    private RelativeLayout galleryLayout;
    private boolean beardVisible;
    private boolean mustacheVisible;
    private boolean spectacleVisible;
    private String imagePath;
    private ActivityHelper helper;
    private RelativeLayout.LayoutParams stickerLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams textLayoutParams;
    private RelativeLayout.LayoutParams eraseLayoutParams;
    private Bitmap sourceBitmap;
    /**
     * This is a list of TransformState objects, each holding its own Matrix.
     */
    private ArrayList<TransformState> matrixHistory;
    private ClassicView classicView;
    private ArrayList<ZoomImageView> zoomViews;
    private ArrayList<String> historyTags;
    private ImageView faceImageView;
    private ImageView beardImageView;
    private Bitmap imageBitmap;
    private LinearLayout fontSelectLay;
    private LinearLayout effectsSelectLay;
    private GridView beardGallery;
    private GridView hairGallery;
    private LinearLayout textOptionsLay;
    private LinearLayout colorOptionsLay;
    private boolean isRight;
    private Point displaySize;
    private int width;
    private int height;
    private int leftMargin;
    private int bottomMargin;
    private int rightMargin;
    private int topMargin;
    private Button applyBtn;
    private Animation bottomUpAnim;
    private Animation bottomUpAnimTwo;
    private Animation bottomDownAnim;
    private Animation topUpAnim;
    private Animation rightInAnim;
    private Animation leftInAnim;
    private DiscreteSeekBar seekBar4;
    private DiscreteSeekBar seekBar5;
    private DiscreteSeekBar seekBar6;
    private DiscreteSeekBar seekBar7;
    private DiscreteSeekBar seekBar8;
    private DiscreteSeekBar seekBar9;
    private GridView moustacheGallery;
    private GridView spectacleGallery;
    int currentColorTab;
    protected boolean isDrawing;
    protected boolean isDrawn;
    protected int drawCount;
    protected RelativeLayout.LayoutParams overlayLayoutParams;
    protected int colorRowIndex;
    Typeface currentFont;
    private float brightness = 50.0f;
    /**
     * -1 is not a valid index into fonts, so it marks that no font has been chosen yet.
     */
    int selectedFontIndex = -1;
    int shadowColor = 0;
    int strokeColor = 0;
    /**
     * The stroke width starts at 1 while the shadow width starts at 0.
     */
    private float strokeWidth = 1.0f;
    ArrayList<Typeface> fonts = new ArrayList<>();
    private float shadowWidth = 0.0f;
    private float alpha = 1.0f;
    private int editMode = 0;
    final int shadowButton = 2;
    final int strokeButton = 3;
    final int fontButton = 4;
    protected final int spectacleBtn = 5;
    private final int btnCount = 6;
    private final int columnCount = 9;
    private final int imageColumnCount = 10;
    private final int filterColumnCount = 11;
    private int maxHairIndex = 14;
    private int maxBeardIndex = 16;
    private int maxMustacheIndex = 24;
    private final int maxSpectacleIndex = 15;
    final int mustacheCount = 24;
    final int hairCount = 17;
    final int beardCount = 18;
    final int spectacleCount = 25;
    private int beardPadding = 20;
    private int hairPadding = 21;
    private int mustachePadding = 22;
    private int spectaclePadding = 23;
    protected boolean isSaved = false;
    private boolean isMustacheTurf = false;
    private boolean isBeardTurf = false;
    protected boolean isDirty = false;
    /**
     * These four matrices start as the identity, so an overlay drawn before any edit is left
     * untransformed.
     */
    private Matrix mustacheMatrix = new Matrix();
    private Matrix beardMatrix = new Matrix();
    private Matrix turfMatrix = new Matrix();
    private Matrix transformMatrix = new Matrix();
    private int turfSelection = 0;
    private boolean isImageMode = false;
    private Bitmap workingBitmap = null;
    private Bitmap originalImage = null;
    protected boolean useReflect = true;
    private boolean canSave = true;
    private boolean usePng = false;
    // Overlay drawables, in gallery order
    final int[] hairStyleIds = {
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
     * This array has 21 entries. beardIconIds must keep the same length and order, because a
     * gallery position indexes both arrays.
     */
    final int[] beardStyleIds = {
            R.drawable.beard1, R.drawable.beard2, R.drawable.beard3, R.drawable.beard4, R.drawable.beard5,
            R.drawable.beard6, R.drawable.beard7, R.drawable.beard8, R.drawable.beard9, R.drawable.beard10,
            R.drawable.beard11, R.drawable.beard12, R.drawable.beard13, R.drawable.beard14, R.drawable.beard15,
            R.drawable.beard16, R.drawable.beard17, R.drawable.beard18, R.drawable.beard19, R.drawable.beard20,
            R.drawable.beard21
    };
    /**
     * This array has 24 entries and is paired index for index with moustacheIconIds.
     */
    final int[] moustacheStyleIds = {
            R.drawable.mustache1, R.drawable.mustache2, R.drawable.mustache3, R.drawable.mustache4,
            R.drawable.mustache5, R.drawable.mustache6, R.drawable.mustache7, R.drawable.mustache8,
            R.drawable.mustache9, R.drawable.mustache10, R.drawable.mustache11, R.drawable.mustache12,
            R.drawable.mustache13, R.drawable.mustache14, R.drawable.mustache15, R.drawable.mustache16,
            R.drawable.mustache17, R.drawable.mustache18, R.drawable.mustache19, R.drawable.mustache20,
            R.drawable.mustache21, R.drawable.mustache22, R.drawable.mustache23, R.drawable.mustache24
    };
    /**
     * This array has 21 entries and is paired index for index with spectacleIconIds.
     */
    final int[] spectacleStyleIds = {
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
     * Thumbnails at each index belong to the overlay at the same index in beardStyleIds. Add,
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
     * This array pairs index for index with moustacheStyleIds, and both hold 24 entries.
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
     * This array pairs index for index with spectacleStyleIds, and both hold 21 entries.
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
     * Returns the clockwise rotation from the image's EXIF orientation tag as 0, 90, 180 or 270
     * degrees. The result is 0 for an upright image, a missing tag, a mirrored orientation and any
     * failure alike, so callers cannot tell an unreadable file from an upright one. The uri is
     * used only for the change notification; the orientation is read from imagePath.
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
            // If the tag is absent, ORIENTATION_NORMAL is returned, and it maps to 0 through the
            // default branch.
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
                // Mirrored values (flips, transpose, transverse) and undefined also land here, so
                // any mirroring in the image is dropped and only rotation is reported.
                default:
                    orientation = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

}
