package com.velradex.make.me.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.discreteseekbar.DiscreteSeekBar;
import java.util.ArrayList;

public class SmartChangerActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	// scale axis for pinch gestures: 0 both, 1 horizontal only, 2 vertical only
	public static int activeIndex;
	ImageButton flipButton;
	ImageButton beardTabButton;
	ImageButton mirrorButton;
	ImageButton resetButton;
	ImageButton fontButton;
	ImageButton colorButton;
	public com.velradex.make.me.smart.views.DrawingView eraserOverlay;
	protected boolean brightnessActive;
	LinearLayout borderOptionsLay;
	LinearLayout beardPanel;
	LinearLayout mustachePanel;
	LinearLayout bottomBar;
	protected PreviewView previewView;
	private ImageButton mirrorButton2;
	private RelativeLayout bottomBar2;
	RelativeLayout fontLayout;
	RelativeLayout toolOverlayLayout;
	RelativeLayout toolPreviewLayout;
	private ImageButton stickerToolButton;
	private ImageButton cropButton;
	private ImageButton textToolButton;
	private ImageButton filterMenuButton;
	private ImageButton beardsButton;
	private ImageButton frameMenuButton;
	private ImageButton brightButton;
	private ImageButton filterToggleButton;
	private ImageButton colorLayoutButton;
	private ImageButton brightenButton;
	private ImageButton adjustButton;
	private LinearLayout beardCategoryLayout;
	private LinearLayout mustacheCategoryLayout;
	private LinearLayout bottomLayoutTwo;
	private LinearLayout hairCategoryLayout;
	private LinearLayout colorLayout;
	private LinearLayout bottomLayoutFour;
	private LinearLayout filterLayout;
	private ImageButton fontMenuButton;
	private ImageButton stretchButton;
	private RelativeLayout canvasLayout;
	private RelativeLayout beardPreviewLayout;
	private RelativeLayout frameMenu;
	private RelativeLayout fontMenu;
	private RelativeLayout colorPreviewLayout;
	private RelativeLayout filterPreviewLayout;
	private RelativeLayout cropLayout;
	private RelativeLayout filterMenu;
	private RelativeLayout.LayoutParams beardLayoutParams;
	private ArrayList<com.velradex.make.me.smart.views.ZoomImageView> stickers;
	private ArrayList<String> historyTags;
	private LinearLayout eraseLayout;
	private LinearLayout beardListLayout;
	private LinearLayout bottomLayoutOne;
	private LinearLayout eraserSeekBarLay;
	private Button applyButton;
	private Animation fadeInAnim2;
	private Animation fadeOut;
	private Animation slideInAnim;
	private Animation slideDownAnim2;
	private DiscreteSeekBar cropSeekBar;
	private DiscreteSeekBar redSeekBar;
	private DiscreteSeekBar greenSeekBar;
	private DiscreteSeekBar blueSeekBar;
	private DiscreteSeekBar brightnessSeekBar;
	private DiscreteSeekBar alphaSeekBar;
	int currentTab;
	protected boolean colorActive;
	int currentPosition = -1;
	int borderColor = 0;
	int shadowColor = 0;
	private int currentTool = 0;
	final int beardType;
	private int beardsToolId;
	private int maxBeardIndex;
	private int maxMustacheIndex;
	private int hairPaddingX;
	private int beardPaddingX;
	private int mustachePaddingX;
	private int spectaclePaddingX;
	private boolean isSnapped;
	protected boolean isBusy;
	private Matrix baseMatrix;
	private Matrix beardMatrix;
	private Matrix currentMatrix;
	private int selectedIndex;
	private Bitmap cachedBitmap;
	protected boolean isReady;
	private boolean enabledFlag;
	int[] hairIconIds;
	int[] beardIconIds;
	int[] imageIds2;
	int[] imageIds3;

	@Override
	public void onBackPressed() {
		// Each tool value closes its own panels and steps back one level. Only tool 0 leaves the
		// activity, and a value that matches no branch does nothing. The literal values are tested
		// before the field-held ones, so a field equal to a literal never gets its own branch.
		if (currentTool == 0) {
			super.onBackPressed();
		} else if (currentTool == 5) {
			bottomLayoutFour.startAnimation(slideDownAnim2);
			bottomLayoutFour.setVisibility(View.INVISIBLE);
			bottomLayoutTwo.startAnimation(slideInAnim);
			bottomLayoutTwo.setVisibility(View.VISIBLE);
			colorPreviewLayout.startAnimation(fadeInAnim2);
			colorPreviewLayout.setVisibility(View.VISIBLE);
			stretchButton.getDrawable().clearColorFilter();
			activeIndex = 0;
			int size = stickers.size();
			// The last sticker goes back to baseMatrix and becomes the selection.
			if (size > 0) {
				stickers.get(size - 1).setImageMatrix(baseMatrix);
				stickers.get(size - 1).invalidate();
				selectedIndex = size - 1;
			} else {
				selectedIndex = 0;
			}
			currentTool = 2;
		} else if (currentTool == 3) {
			beardCategoryLayout.setVisibility(View.VISIBLE);
			beardCategoryLayout.startAnimation(fadeInAnim2);
			isSnapped = false;
			if (cropSeekBar.getVisibility() == View.VISIBLE) {
				cropSeekBar.startAnimation(slideDownAnim2);
				cropSeekBar.setVisibility(View.INVISIBLE);
			}
			cropLayout.removeAllViews();
			currentMatrix.reset();
			beardListLayout.startAnimation(slideDownAnim2);
			beardListLayout.setVisibility(View.INVISIBLE);
			cropButton.getDrawable().clearColorFilter();
			mustacheCategoryLayout.startAnimation(slideDownAnim2);
			mustacheCategoryLayout.setVisibility(View.INVISIBLE);
			bottomLayoutOne.startAnimation(slideInAnim);
			bottomLayoutOne.setVisibility(View.VISIBLE);
			cropButton.getDrawable().clearColorFilter();
			filterPreviewLayout.startAnimation(slideInAnim);
			filterPreviewLayout.setVisibility(View.INVISIBLE);
			int size = stickers.size();
			// Every sticker is added back to the canvas. A sticker that still has a parent makes
			// addView throw, and that exception is only printed.
			for (int i = 0; i < size; i++) {
				try {
					canvasLayout.addView(stickers.get(i));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Apply works only once history has entries. With none it is dimmed to half alpha and
			// made unclickable.
			if (historyTags.size() <= 0) {
				applyButton.setClickable(false);
				applyButton.setAlpha(0.5f);
			} else {
				applyButton.setClickable(true);
				applyButton.setAlpha(1.0f);
			}
			currentTool = 0;
		} else if (currentTool == 2) {
			filterMenuButton.setBackgroundColor(0);
			colorPreviewLayout.startAnimation(fadeInAnim2);
			colorPreviewLayout.setVisibility(View.VISIBLE);
			beardCategoryLayout.setVisibility(View.VISIBLE);
			beardCategoryLayout.startAnimation(fadeInAnim2);
			try {
				int size = stickers.size();
				if (size > 0) {
					// The newest sticker leaves both the list and the canvas, and the selection
					// moves to the new last sticker, or to 0.
					canvasLayout.removeView(stickers.remove(size - 1));
					int size1 = stickers.size();
					if (size1 > 0) {
						selectedIndex = size1 - 1;
					} else {
						selectedIndex = 0;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (colorLayout.getVisibility() == View.VISIBLE) {
					colorLayout.startAnimation(slideDownAnim2);
					colorLayout.setVisibility(View.INVISIBLE);
				}
				if (hairCategoryLayout.getVisibility() == View.VISIBLE) {
					hairCategoryLayout.startAnimation(slideDownAnim2);
					hairCategoryLayout.setVisibility(View.INVISIBLE);
				}
				if (filterLayout.getVisibility() == View.VISIBLE) {
					filterLayout.startAnimation(slideDownAnim2);
					filterLayout.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			filterPreviewLayout.startAnimation(slideInAnim);
			filterPreviewLayout.setVisibility(View.VISIBLE);
			bottomLayoutOne.startAnimation(slideInAnim);
			bottomLayoutOne.setVisibility(View.VISIBLE);
			colorPreviewLayout.startAnimation(fadeOut);
			colorPreviewLayout.setVisibility(View.INVISIBLE);
			bottomLayoutTwo.startAnimation(slideDownAnim2);
			bottomLayoutTwo.setVisibility(View.INVISIBLE);
			stickerToolButton.getDrawable().clearColorFilter();
			cropButton.getDrawable().clearColorFilter();
			filterMenuButton.getDrawable().clearColorFilter();
			beardsButton.getDrawable().clearColorFilter();
			frameMenuButton.getDrawable().clearColorFilter();
			fontMenuButton.getDrawable().clearColorFilter();
			textToolButton.getDrawable().clearColorFilter();
			if (historyTags.size() > 0) {
				applyButton.setAlpha(1.0f);
				applyButton.setClickable(true);
			} else {
				applyButton.setAlpha(0.5f);
				applyButton.setClickable(false);
			}
			cachedBitmap = null;
			currentTool = 0;
		} else if (currentTool == 4) {
			toolOverlayLayout.setVisibility(View.INVISIBLE);
			if (fontLayout.getVisibility() == View.VISIBLE) {
				fontLayout.startAnimation(slideDownAnim2);
				fontLayout.setVisibility(View.INVISIBLE);
			}
			if (borderOptionsLay.getVisibility() == View.VISIBLE) {
				borderOptionsLay.startAnimation(slideDownAnim2);
				borderOptionsLay.setVisibility(View.INVISIBLE);
			}
			if (beardPanel.getVisibility() == View.VISIBLE) {
				beardPanel.startAnimation(slideDownAnim2);
				beardPanel.setVisibility(View.INVISIBLE);
			}
			if (mustachePanel.getVisibility() == View.VISIBLE) {
				mustachePanel.startAnimation(slideDownAnim2);
				mustachePanel.setVisibility(View.INVISIBLE);
			}
			toolPreviewLayout.startAnimation(fadeOut);
			toolPreviewLayout.setVisibility(View.INVISIBLE);
			bottomBar.startAnimation(slideDownAnim2);
			bottomBar.setVisibility(View.INVISIBLE);
			bottomLayoutOne.startAnimation(slideInAnim);
			bottomLayoutOne.setVisibility(View.VISIBLE);
			filterPreviewLayout.startAnimation(slideInAnim);
			filterPreviewLayout.setVisibility(View.VISIBLE);
			beardCategoryLayout.setVisibility(View.VISIBLE);
			beardCategoryLayout.startAnimation(fadeInAnim2);
			textToolButton.getDrawable().clearColorFilter();
			flipButton.getDrawable().clearColorFilter();
			beardTabButton.getDrawable().clearColorFilter();
			resetButton.getDrawable().clearColorFilter();
			mirrorButton.getDrawable().clearColorFilter();
			fontButton.getDrawable().clearColorFilter();
			colorButton.getDrawable().clearColorFilter();
			activeIndex = -1;
			try {
				int size = stickers.size();
				if (size > 0) {
					canvasLayout.removeView(stickers.remove(size - 1));
					int size1 = stickers.size();
					if (size1 > 0) {
						selectedIndex = size1 - 1;
					} else {
						selectedIndex = 0;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// After the removal the remaining last sticker, if any, is disabled.
			enabledFlag = false;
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
				applyButton.setAlpha(1.0f);
				applyButton.setClickable(true);
			} else {
				applyButton.setAlpha(0.5f);
				applyButton.setClickable(false);
			}
			cachedBitmap = null;
			currentTool = 0;
		} else if (currentTool == 6) {
			currentTool = 2;
			colorPreviewLayout.startAnimation(fadeInAnim2);
			colorPreviewLayout.setVisibility(View.VISIBLE);
			try {
				bottomBar2.removeView(eraserOverlay);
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
				// With no stickers, selectedIndex is 0 and get throws, which the catch absorbs.
				stickers.get(selectedIndex).setVisibility(View.VISIBLE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (eraseLayout.getVisibility() == View.VISIBLE) {
				eraseLayout.startAnimation(slideDownAnim2);
				eraseLayout.setVisibility(View.INVISIBLE);
			}
			eraserSeekBarLay.setVisibility(View.INVISIBLE);
			// Controls are restored only from INVISIBLE. A control that is GONE stays hidden.
			if (alphaSeekBar.getVisibility() == View.INVISIBLE) {
				alphaSeekBar.setVisibility(View.VISIBLE);
			}
			if (brightnessSeekBar.getVisibility() == View.INVISIBLE) {
				brightnessSeekBar.setVisibility(View.VISIBLE);
			}
			if (adjustButton.getVisibility() == View.INVISIBLE) {
				adjustButton.setVisibility(View.VISIBLE);
			}
			if (mirrorButton2.getVisibility() == View.INVISIBLE) {
				mirrorButton2.setVisibility(View.VISIBLE);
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
			bottomLayoutTwo.startAnimation(slideInAnim);
			bottomLayoutTwo.setVisibility(View.VISIBLE);
			brightenButton.getDrawable().clearColorFilter();
			try {
				canvasLayout.removeView(bottomBar2);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (currentTool == 15) {
			filterMenu.startAnimation(slideDownAnim2);
			filterMenu.setVisibility(View.INVISIBLE);
			filterPreviewLayout.setVisibility(View.VISIBLE);
			filterPreviewLayout.startAnimation(slideInAnim);
			filterMenuButton.getDrawable().clearColorFilter();
			currentTool = 0;
		} else if (currentTool == beardsToolId) {
			beardPreviewLayout.startAnimation(slideDownAnim2);
			beardPreviewLayout.setVisibility(View.INVISIBLE);
			beardsButton.getDrawable().clearColorFilter();
			filterPreviewLayout.setVisibility(View.VISIBLE);
			filterPreviewLayout.startAnimation(slideInAnim);
			currentTool = 0;
		} else if (currentTool == maxBeardIndex) {
			frameMenu.startAnimation(slideDownAnim2);
			frameMenu.setVisibility(View.INVISIBLE);
			frameMenuButton.getDrawable().clearColorFilter();
			filterPreviewLayout.setVisibility(View.VISIBLE);
			filterPreviewLayout.startAnimation(slideInAnim);
			currentTool = 0;
		} else if (currentTool == maxMustacheIndex) {
			fontMenu.startAnimation(slideDownAnim2);
			fontMenu.setVisibility(View.INVISIBLE);
			fontMenuButton.getDrawable().clearColorFilter();
			filterPreviewLayout.setVisibility(View.VISIBLE);
			filterPreviewLayout.startAnimation(slideInAnim);
			currentTool = 0;
		} else if (currentTool == 11) {
			isBusy = false;
			colorLayout.startAnimation(slideDownAnim2);
			colorLayout.setVisibility(View.INVISIBLE);
			colorLayoutButton.getDrawable().clearColorFilter();
			try {
				// The saved layout params are put back on the selected sticker. An out-of-range
				// index is caught and printed.
				stickers.get(selectedIndex).setLayoutParams(beardLayoutParams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			currentTool = 2;
		} else if (currentTool == 9) {
			brightnessActive = false;
			hairCategoryLayout.startAnimation(slideDownAnim2);
			hairCategoryLayout.setVisibility(View.INVISIBLE);
			brightButton.getDrawable().clearColorFilter();
			try {
				stickers.get(selectedIndex).setLayoutParams(beardLayoutParams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			currentTool = 2;
		} else if (currentTool == 10) {
			colorActive = false;

			if (filterLayout.getVisibility() == View.VISIBLE) {

				filterLayout.startAnimation(slideDownAnim2);
				filterLayout.setVisibility(View.INVISIBLE);
				filterToggleButton.getDrawable().clearColorFilter();
			}
			currentTool = 2;
		} else if (currentTool == hairPaddingX) {
			// Back steps to tool 4 only while this sub-panel is visible. Otherwise currentTool
			// keeps its value and this press changes nothing.
			if (fontLayout.getVisibility() == View.VISIBLE) {
				fontLayout.startAnimation(slideDownAnim2);
				fontLayout.setVisibility(View.INVISIBLE);
				beardTabButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		} else if (currentTool == beardPaddingX) {
			if (borderOptionsLay.getVisibility() == View.VISIBLE) {
				borderOptionsLay.startAnimation(slideDownAnim2);
				borderOptionsLay.setVisibility(View.INVISIBLE);
				mirrorButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		} else if (currentTool == mustachePaddingX) {
			if (beardPanel.getVisibility() == View.VISIBLE) {
				beardPanel.startAnimation(slideDownAnim2);
				beardPanel.setVisibility(View.INVISIBLE);
				fontButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		} else if (currentTool == spectaclePaddingX) {
			if (mustachePanel.getVisibility() == View.VISIBLE) {
				mustachePanel.startAnimation(slideDownAnim2);
				mustachePanel.setVisibility(View.INVISIBLE);
				colorButton.getDrawable().clearColorFilter();
				currentTool = 4;
			}
		}
		// This only asks the VM for a collection, and the VM may ignore it.
		System.gc();
	}

	// when the preference changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	// unregister preferences listener
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release listener object
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Shared by every PreviewView and read at draw time, so a change shows on the next invalidate.
	 */
	public static int defaultProgress = 50;
	public static float brushHardness = 50.0f;

	/**
	 * Brush preview, centred in the view and redrawn from the static brush size and hardness on
	 * every draw.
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
			// Opaque black replaces whatever colour the caller set, and each call installs a new
			// mask filter.
			blurPaint.setColor(0xff000000);
			blurPaint.setMaskFilter(new BlurMaskFilter(radius,
					BlurMaskFilter.Blur.INNER));
		}

		// set the gradient for the filled brush
		void setGlowGradient(float size) {
			int darkPercent = 80;
			// The stops keep the fill solid white to half the radius, 50% alpha at 80% and clear
			// at the edge. A 130 px radius gives 65, 104 and 130. CLAMP keeps it clear beyond
			// that. The centre uses the size from the last onDraw.
			RadialGradient grad = new RadialGradient(viewWidth / 2,
					viewHeight / 2, (float) size, new int[] { 0xffffffff,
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
			int dimension = viewWidth > viewHeight ? viewWidth : viewHeight;
			// brush circle radius = (larger dimension / 2 - 5) * size / 100
			float circleSize = (float) ((dimension / 2) - 5)
					* (float) defaultProgress / 100.0f;
			// get the softness (inverse of hardness)
			float softness = 100.0f - brushHardness;

			// calculate fill circle size from hardness
			float fillSize = softness * circleSize / 150.0f + circleSize;
			// RadialGradient rejects a radius of zero or less, which a hardness far above 100
			// would produce, so the radius is held at 1.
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
	 * Cached in the row's tag so a recycled row skips findViewById.
	 */
	class ItemHolder {
		TextView label;
		ImageView imageView;
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		int kind;

		public GridAdapter(Context context, int type) {
			inflater = LayoutInflater.from(context);
			kind = type;
		}

		@Override
		public int getCount() {
			// Kinds 0 to 2 pick their own arrays. Any other kind falls through to imageIds3.
			if (kind == 0) {
				return hairIconIds.length;
			} else if (kind == 1) {
				return beardIconIds.length;
			} else if (kind == 2) {
				return imageIds2.length;
			} else {
				return imageIds3.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ItemHolder holder;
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
			// These are set on every bind because a recycled row keeps its holder and the last
			// item's image.
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (kind == 0) {
				holder.imageView.setImageResource(hairIconIds[pos]);
			} else if (kind == 1) {
				holder.imageView.setImageResource(beardIconIds[pos]);

			} else if (kind == 2) {
				holder.imageView.setImageResource(imageIds2[pos]);

			} else {
				holder.imageView.setImageResource(imageIds3[pos]);

			}
			return convertView;
		}

	}

	public class FontAdapter extends BaseAdapter {

		class FontViewHolder {
			TextView sampleText;
		}

		/**
		 * The constructor swaps this empty list for the caller's list itself, so changes the
		 * caller makes show up in the adapter.
		 */
		ArrayList<Typeface> fonts = new ArrayList<Typeface>();

		public FontAdapter(Context context, ArrayList<Typeface> fonts) {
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
				holder.sampleText.setTypeface(fonts.get(position));
				convertView.setTag(holder);
			}
			return convertView;
		}
	}

	/**
	 * Drags, pinch-scales and twist-rotates one ImageView through its image matrix. It shares
	 * beardMatrix and currentMatrix with the activity, so all listeners act on one transform.
	 */
	public class ImageTouchListener implements View.OnTouchListener {
		int mode;
		float[] startCoords;
		float startAngle;
		float currentAngle;
		float startSpacing;
		PointF startPoint;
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
			// Every sticker sees the event before this view does, and the selection always jumps
			// to the last sticker, or to 0 when there are none.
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
			// The mask 255 strips the pointer index from the action, so 0 is down, 2 is move, 5 is
			// a second finger down and 6 is a finger up, whichever finger it is.
			switch (action & 255) {
			// Each move rebuilds currentMatrix from the beardMatrix snapshot, so steps never
			// compound. Mode 1 drags. Mode 2 with exactly two pointers scales and rotates.
			case 2:
				if (mode != 1) {
					if (mode == 2 && event.getPointerCount() == 2) {
						float f = spacing(event);
						currentMatrix.set(beardMatrix);
						// Below 10 px of finger spacing the scale step is skipped. Otherwise the
						// scale is current over starting spacing: fingers 100 px apart at the
						// start and 150 now give 1.5.
						if (f > 10f) {
							f /= startSpacing;

							// Only activeIndex 0, 1 or 2 scales. Any other value, such as the -1
							// set on leaving tool 4, leaves the size alone but still rotates.
							if (activeIndex == 0) {
								currentMatrix.postScale(f, f, midPoint.x,
										midPoint.y);
							} else if (activeIndex == 1) {
								currentMatrix.postScale(f, 1, midPoint.x,
										midPoint.y);
							} else if (activeIndex == 2) {
								currentMatrix.postScale(1, f, midPoint.x,
										midPoint.y);
							}

						}
						if (startCoords != null) {
							currentAngle = angleBetween(event);
							// The rotation is the change in finger angle: 30 degrees at the start
							// and 75 now turn the image 45 degrees. The pivot is the view's
							// measured centre, not the finger midpoint.
							float f2 = currentAngle - startAngle;
							currentMatrix.postRotate(f2,
									img.getMeasuredWidth() / 2,
									img.getMeasuredHeight() / 2);
						}
					}
				} else {
					currentMatrix.set(beardMatrix);
					currentMatrix.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);
				}
				break;

			// A second finger snapshots the current matrix as the new base and records the
			// spacing, midpoint and angle that later moves compare against.
			case 5:
				startSpacing = spacing(event);
				beardMatrix.set(currentMatrix);
				midPoint(midPoint, event);
				mode = 2;
				startCoords = new float[4];
				startCoords[0] = event.getX(0);
				startCoords[1] = event.getX(1);
				startCoords[2] = event.getY(0);
				startCoords[3] = event.getY(1);
				startAngle = angleBetween(event);
				break;

			// Lifting any finger drops to mode 0, so moves do nothing until the next first-finger
			// down, even while one finger stays on screen.
			case 6:
				mode = 0;

				startCoords = null;
				break;

			// A first finger commits the matrix so far as the base and records where the drag
			// starts.
			case 0:
				beardMatrix.set(currentMatrix);
				startPoint.set(event.getX(), event.getY());
				mode = 1;

				startCoords = null;
			}

			// The matrix is applied on every event, including actions that no case handles.
			img.setImageMatrix(currentMatrix);
			// Returning true claims the gesture, so later move and up events keep arriving here.
			return true;
		}

		private float angleBetween(MotionEvent event) {
			double x = event.getX(0) - event.getX(1);
			double y = event.getY(0) - event.getY(1);
			return (float) Math.toDegrees(Math.atan2(y, x));
		}

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	class TransformState {
		Matrix matrix;

		TransformState() {
			matrix = new Matrix();
		}
	}

}
