package com.velradex.make.me.smart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velradex.make.me.smart.AppConstants;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.ads.AdManager;
import com.velradex.make.me.smart.discreteseekbar.DiscreteSeekBar;
import com.velradex.make.me.smart.views.ClassicView;
import com.velradex.make.me.smart.views.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SmartChangerActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static int					activeIndex;
	public static float					contrastValue, brushHardness = 50.0F;
	public static int					defaultProgress				= 50;

	private LinearLayout				bottomLayoutOne, bottomLayoutTwo, beardCategoryLayout;
	LinearLayout						bottomBar;
	RelativeLayout						beardOptionsLayout, layoutC;
	private RelativeLayout				canvasLayout, fontMenu, beardPreviewLayout, filterMenu, frameMenu,
			colorPreviewLayout, filterPreviewLayout;
	private Bitmap						cachedBitmap, beardBitmapUnused;
	private int							activeTab, offsetX;

	protected PreviewView				previewView;
	private float						redFactor, greenFactor, blueFactor;
	private ArrayList<ZoomImageView>	stickers;

	private Point						canvasSize;

	private ImageView					faceImageView, handleRight;

	private int							selectedIndex;
	private boolean						isHistoryEnabled;

	private boolean						enabledFlag;
	DiscreteSeekBar						hairSeekBar;
	private DiscreteSeekBar				alphaSeekBar;

	private int							canvasHeight, controlsHeight;

	private float						brightness					= 50.0F;

	private Bitmap						originalBitmap, sourceBitmap, capturedBackground;
	private boolean						isCropping;

	ClassicView							classicView;
	int									currentPosition				= -1;
	int									currentTab, borderColor		= 0, shadowColor = 0;
	Typeface							currentTypeface;
	private float						borderWidth					= 1F, shadowOffset = 0, textAlpha = 1;
	ArrayList<Typeface>					fontList					= new ArrayList<Typeface>();
	private int							currentTool					= 0;
	final int							hairCount;
	final int							beardType;
	private DiscreteSeekBar				blueSeekBar, greenSeekBar, redSeekBar, brightnessSeekBar;
	private boolean						isRecording;
	private String						currentImagePath;
	private RelativeLayout.LayoutParams	beardLayoutParams;
	private Animation					fadeOut, fadeInAnim, fadeInAnim2, slideInAnim, slideDownAnim2;
	protected boolean					isReady;
	private boolean						captureNeeded;

	public class FontAdapter extends BaseAdapter {

		ArrayList<Typeface>	fonts	= new ArrayList<Typeface>();

		public FontAdapter(Context c, ArrayList<Typeface> fontList2) {
			fonts = fontList2;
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
			FontViewHolder mH = null;
			if (convertView == null) {

				LayoutInflater li = getLayoutInflater();
				convertView = li.inflate(R.layout.text_type, parent, false);
				mH = new FontViewHolder();

				mH.sampleText = (TextView) convertView.findViewById(R.id.textView1);
				mH.sampleText.setText("ABC");
				mH.sampleText.setTypeface(fonts.get(position));
				convertView.setTag(mH);
			}
			return convertView;
		}

		class FontViewHolder {
			TextView	sampleText;
		}
	}

	class ItemHolder {
		TextView	label;
		ImageView	imageView;
	}

	class TransformState {
		Matrix	matrix	= new Matrix();
	}

	private void shareCreation() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				return prepareShareImage(params);
			}

			@Override
			protected void onPostExecute(String result) {
				startShare(result);
			}

			protected String prepareShareImage(String... s) {

				Bitmap bitmap = captureView(canvasLayout);
				try {
					if (!isCropping) {
						// Center the capture on a canvas of the full size
						Bitmap outputBitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(outputBitmap);
						// A 1080 × 1500 capture on a 1080 × 1920 canvas is drawn at y = 210, which
						// leaves transparent bands above and below.
						canvas.drawBitmap(bitmap,
								canvas.getWidth() / 2 - bitmap.getWidth() / 2,
								canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);
						AppConstants.resultBitmap = outputBitmap;
					} else {
						AppConstants.resultBitmap = bitmap;
					}

					currentImagePath = saveBitmap(AppConstants.resultBitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// This always returns null. The saved path reaches ShareActivity through
				// currentImagePath instead.
				return null;
			}

			protected void startShare(String s) {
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
	 * Returns the absolute path of the written JPEG, or null if writing failed. Each name carries
	 * the current time in milliseconds, so every save makes a new file. JPEG has no alpha channel,
	 * so transparency is not kept.
	 */
	protected String saveBitmap(Bitmap bitmap) {
		String fullPathImg = null;

		try {
			String CurrentDate = "creations_" + System.currentTimeMillis() + ".jpg";
			String PathHolder = Environment.getExternalStorageDirectory() + "/" + AppConstants.folderName + "/";
			File direct = new File(PathHolder);

			direct.mkdirs();

			File file1 = new File(direct, CurrentDate);

			if (file1.exists()) {
				file1.delete();
			}
			try {
				FileOutputStream stream = new FileOutputStream(file1);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.flush();
				stream.close();

				// Asks the media scanner to index the new file so that galleries can list it.
				Intent localIntent3 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						Uri.parse("file://" + file1.toString()));
				sendBroadcast(localIntent3);
				fullPathImg = file1.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fullPathImg;
	}

	public void resetEditor() {

		// reset the text settings
		classicView.resetTransform();

		currentPosition = -1;
		borderColor = 0;
		shadowColor = 0;
		shadowOffset = 0;
		borderWidth = 1;
		textAlpha = 1;

		int size = stickers.size();
		// selectedIndex moves to the last sticker only when enabledFlag is set; otherwise it is
		// left as it was.
		if (enabledFlag) {
			if (size > 0) {
				selectedIndex = size - 1;
			} else {
				selectedIndex = 0;
			}
		}
		// The final border width comes from hairSeekBar's progress and replaces the 1 set above.
		borderWidth = hairSeekBar.getProgress();

		beardCategoryLayout.setVisibility(View.INVISIBLE);
		beardCategoryLayout.startAnimation(fadeOut);
		bottomLayoutOne.startAnimation(slideDownAnim2);
		bottomLayoutOne.setVisibility(View.INVISIBLE);
		filterPreviewLayout.startAnimation(slideDownAnim2);
		filterPreviewLayout.setVisibility(View.INVISIBLE);
		beardOptionsLayout.setVisibility(View.VISIBLE);
		bottomBar.startAnimation(slideInAnim);
		bottomBar.setVisibility(View.VISIBLE);
		layoutC.startAnimation(fadeInAnim2);
		layoutC.setVisibility(View.VISIBLE);

		showTextInputDialog();
	}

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
		// Only OK copies the entered text and redraws. Cancel or a touch outside leaves the text
		// unchanged.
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

	private void redrawText() {
		// Does nothing until some text has been entered.
		if (classicView != null && classicView.text != null) {
			classicView.setLabel(classicView.text, currentTypeface, currentPosition, shadowColor, borderColor,
					borderWidth, shadowOffset, textAlpha);
			classicView.invalidate();
		}

	}

	private void applyFont(int index) {

		if (classicView != null && classicView.text != null) {
			// Does nothing when there is no text. An index outside 0–13 keeps the current typeface
			// but still redraws.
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

	private void openPanel(int selectedOffsetX, int tab) {
		activeTab = tab;
		offsetX = selectedOffsetX;

		// isRecording blocks a second panel switch until addStickerView clears it at its end.
		if (!isRecording) {
			isRecording = true;

			if (fontMenu.getVisibility() == View.VISIBLE) {
				fontMenu.startAnimation(fadeInAnim);
				fontMenu.setVisibility(View.INVISIBLE);
				currentTool = 2;
			}
			if (beardPreviewLayout.getVisibility() == View.VISIBLE) {
				beardPreviewLayout.startAnimation(fadeInAnim);
				beardPreviewLayout.setVisibility(View.INVISIBLE);
				currentTool = 2;
			}
			if (filterMenu.getVisibility() == View.VISIBLE) {
				filterMenu.startAnimation(fadeInAnim);
				filterMenu.setVisibility(View.INVISIBLE);

				currentTool = 2;
			}

			if (frameMenu.getVisibility() == View.VISIBLE) {
				frameMenu.startAnimation(fadeInAnim);
				frameMenu.setVisibility(View.INVISIBLE);
				currentTool = 2;
			}

			addStickerView();
		}
	}

	private void addStickerView() {
		activeIndex = 0;
		isHistoryEnabled = true;

		ZoomImageView imageView = new ZoomImageView(getApplicationContext());
		imageView.setImageBitmap(originalBitmap);
		imageView.setEnabled(true);

		if (beardLayoutParams != null)
			imageView.setLayoutParams(beardLayoutParams);

		imageView.dirty = true;
		imageView.selectedIndex = offsetX;
		imageView.fitMode = activeTab;
		// Centers the sticker horizontally on the canvas and vertically within the area above the
		// controls.
		imageView.setCenter(
				canvasLayout.getWidth() / 2 - imageView.getWidth() / 2,
				(canvasHeight - controlsHeight) / 2 - imageView.getHeight() / 2);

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

		// The new sticker must be in stickers before loadStickerSettings runs, because that method
		// reads the last element.
		canvasLayout.addView(imageView);
		stickers.add(imageView);

		// load, update and show the settings of the new sticker
		loadStickerSettings();

		faceImageView.setOnTouchListener(null);
		handleRight.setOnTouchListener(null);

		// The background is captured only once, for the first sticker added after captureNeeded is
		// set.
		if (captureNeeded) {
			capturedBackground = captureView(canvasLayout);
			captureNeeded = false;
		}

		bottomLayoutTwo.startAnimation(slideInAnim);
		bottomLayoutTwo.setVisibility(View.VISIBLE);

		bottomLayoutOne.startAnimation(slideDownAnim2);
		bottomLayoutOne.setVisibility(View.INVISIBLE);

		filterPreviewLayout.startAnimation(slideDownAnim2);
		filterPreviewLayout.setVisibility(View.INVISIBLE);

		colorPreviewLayout.startAnimation(fadeInAnim2);
		colorPreviewLayout.setVisibility(View.VISIBLE);

		filterPreviewLayout.setAlpha(1f);
		filterPreviewLayout.setClickable(true);

		isRecording = false;
		beardCategoryLayout.setVisibility(View.INVISIBLE);
		beardCategoryLayout.startAnimation(fadeOut);
	}

	private void loadStickerSettings() {

		int size = stickers.size();
		// The last sticker in the list is always the one edited. With no stickers, selectedIndex
		// falls back to 0 and nothing is drawn.
		if (size > 0) {
			selectedIndex = size - 1;

			ZoomImageView v = stickers.get(selectedIndex);

			// Only a sticker marked dirty gets its settings loaded and its filter reapplied;
			// addStickerView marks each new one.
			if (!v.dirty) {
				return;
			}
			// addStickerView sets this flag, so a freshly added sticker starts once from default
			// seekbars. The flag is then cleared so later loads keep the user's positions.
			if (isHistoryEnabled) {
				// reset the seekbars to their defaults
				redSeekBar.setProgress(50);
				greenSeekBar.setProgress(50);
				blueSeekBar.setProgress(50);
				brightnessSeekBar.setProgress(50);
				alphaSeekBar.setProgress(100);

				isHistoryEnabled = false;
			}

			if (enabledFlag) {

				// In this mode the sticker's saved values drive the seekbars. The red, green and
				// blue factors, brightness and alpha are kept in its scaleX, scaleY, maxScale,
				// zoomLimit and alignMode fields.
				redFactor = v.scaleX;
				greenFactor = v.scaleY;
				blueFactor = v.maxScale;
				brightness = v.zoomLimit;

				int index = v.alignMode;

				alphaSeekBar.setProgress(index);

				float brightnessIndex;
				// A stored offset maps back to progress by adding 64, so -14 gives 50. Offsets
				// above 36 would need progress beyond 100, so progress is pinned to 100 and the
				// offset is set to 100.
				if (brightness > 36)
				{
					brightnessIndex = 100;
					brightness = 100;
				} else
				{
					brightnessIndex = brightness + 64;
				}

				brightnessSeekBar.setProgress((int) (brightnessIndex));
				// A stored factor of 1.0 becomes progress 50.
				redSeekBar.setProgress((int) (redFactor * 50));
				greenSeekBar.setProgress((int) (greenFactor * 50));
				blueSeekBar.setProgress((int) (blueFactor * 50));

			} else {

				// The brightness offset is progress minus 64: progress 64 adds nothing, 0 darkens
				// by 64 and 100 brightens by 36.
				brightness = (float) brightnessSeekBar.getProgress() - 64;
				// Progress 50 gives 50 * 2.55 / 128 ≈ 0.996, so the middle position leaves the
				// channel nearly unchanged; progress 100 gives about 1.99.
				redFactor = (float) (redSeekBar.getProgress() * 2.55 / 128);
				greenFactor = (float) (greenSeekBar.getProgress() * 2.55 / 128);
				blueFactor = (float) (blueSeekBar.getProgress() * 2.55 / 128);

				int index = (int) (alphaSeekBar.getProgress() * 2.55f);

				// Otherwise the seekbars drive the sticker, and their converted positions are
				// saved into the same fields.
				v.scaleX = redFactor;
				v.scaleY = greenFactor;
				v.maxScale = blueFactor;
				v.zoomLimit = brightness;
				v.alignMode = index;

			}
			applyColorFilter();
			return;
		}
		selectedIndex = 0;

	}

	private void applyColorFilter() {

		// The mutable copy lets the Canvas draw into it. The filter is always applied to the
		// untouched original, so repeated adjustments never compound.
		cachedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		ColorMatrixColorFilter filter;

		Canvas canvas = new Canvas(cachedBitmap);

		// Each channel is scaled by its factor and then shifted by brightness in 0–255 units. The
		// alpha row is identity, so the sticker's own transparency survives.
		float[] mat = new float[] {
				redFactor, 0, 0, 0, brightness,
				0, greenFactor, 0, 0, brightness,
				0, 0, blueFactor, 0, brightness,
				0, 0, 0, 1f, 0
		};

		new ColorMatrix().set(mat);

		filter = new ColorMatrixColorFilter(mat);

		paint.setColorFilter(filter);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(originalBitmap, new Matrix(), paint);

		int index = (int) (alphaSeekBar.getProgress() * 2.55f);
		// Keeps each pixel's color and multiplies its alpha by index / 255, since DST_IN uses only
		// the source alpha; the mask leaves just that byte. Progress 100 gives 255 and leaves the
		// sticker unchanged, while progress 50 gives 127, about half opacity.
		canvas.drawColor(((index) << 24) & 0xFF000000, PorterDuff.Mode.DST_IN);

		// Relies on selectedIndex, so it needs at least one sticker; loadStickerSettings calls it
		// only in that case.
		stickers.get(selectedIndex).setImageBitmap(cachedBitmap);

		System.gc();
	}

	public Bitmap flipBitmap(Bitmap source, int type) {
		Matrix matrix = new Matrix();
		switch (type) {
			// Types other than 1 and 2 return null, so callers must check the result.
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

	private void scaleGridHeight(GridView g, int rows, int multiplier) {
		ViewGroup.LayoutParams layoutParams = g.getLayoutParams();
		// rows / multiplier is integer division: 5 rows with multiplier 2 doubles the height, and
		// rows below multiplier give a height of 0.
		layoutParams.height = (g.getHeight() * (rows / multiplier));
		g.setLayoutParams(layoutParams);
	}

	private void removeStickerViews(ViewGroup layout_ContainerTop) {
		boolean flag = false;
		// Each removal shifts the child indices, so the scan restarts from index 0 after every
		// removal. The loop ends after a full pass finds no ImageView other than faceImageView and
		// handleRight.
		while (!flag) {
			int count = layout_ContainerTop.getChildCount();
			int index = 0;
			for (; index < count; index++) {
				View child = layout_ContainerTop.getChildAt(index);
				if (child instanceof ImageView && child != faceImageView && child != handleRight) {
					layout_ContainerTop.removeView(child);
					break;
				}
			}

			if (index == count)
				flag = true;
		}
	}

	public static Bitmap captureView(View view) {
		Bitmap screenshot = null;
		// Returns null for a null view or when the bitmap cannot be created, for example when the
		// view has zero measured size.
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

	private void loadPhoto(String mImagePicturePath) {
		int angle = getExifRotation(this,
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getData(),
				mImagePicturePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImagePicturePath, options);
		int thumb_width = options.outWidth;
		int thumb_height = options.outHeight;

		options.inJustDecodeBounds = false;
		int k;

		// smallest sample size that keeps both sides at most 2000 pixels
		for (k = 1; (thumb_width / k > 2000) || (thumb_height / k > 2000); k++) {
		}
		options.inSampleSize = k;

		try {
			sourceBitmap = BitmapFactory.decodeFile(mImagePicturePath, options);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		if (sourceBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// If rotation fails, the unrotated decode is kept.
			try {
				sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight(), matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
