/*
 * Lets the user edit one image file and save the edited result as a JPEG. The image path arrives
 * in an ImageData intent extra. That bitmap is decoded into mainImageView, and the surrounding
 * mainFrame is sized to the bitmap's pixel dimensions. Tool buttons open panels, and onClick keeps
 * only one marked open: a crop view that can replace the shown bitmap, an effect list, and seek
 * bars that set color-matrix filters on mainImageView. Text-tool results come back as stickers
 * added to mainFrame. On done, the frame is drawn into a bitmap, trimmed of transparent margins on
 * a background task, and written to the app's temp image folder, and the activity finishes with
 * the path left in savedImagePath.
 */
package videoeditor.phototomoviemaker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AppFolders;
import unnamed.BaseActivity;
import unnamed.ColorHelper;
import unnamed.EditModeListener;
import unnamed.EffectAdapter;
import unnamed.ImageData;
import unnamed.ImageEffects;
import unnamed.PermissionHelper;
import unnamed.StickerView;
import unnamed.TextStickerView;
import unnamed.ViewStyler;

import videoeditor.phototomoviemaker.R;
import videoeditor.phototomoviemaker.view.HorizontalListView;

/**
 * Implements OnClickListener so that a single onClick switch handles every toolbar, tool,
 * crop-header and ratio button that initViews registers.
 */
public class OneImageEditAct extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private FrameLayout mainFrame;
    private ImageView mainImageView;
    /**
     * Shown instead of mainImageView while the crop panel is open. Each effect is applied to both
     * views, so the two look alike.
     */
    private CropImageView cropView;
    private FrameLayout stickerFrame;
    private TextView doneTextView;

    private LinearLayout toolsLayout;
    /**
     * The six tool buttons in the bottom row. Each one toggles its own panel in onClick.
     */
    private LinearLayout cropToolButton, effectToolButton, textToolButton, brightnessToolButton, saturationToolButton, contrastToolButton;

    private LinearLayout cropHeaderLayout;
    private ImageView backButton, doneButton, rotateLeftButton, rotateRightButton;
    private LinearLayout cropLayout;
    private ImageView fitImageButton, ratio1x1Button, ratio3x4Button, ratio4x3Button, ratio9x16Button, ratio16x9Button, freeCropButton;
    /**
     * The frame capture made in saveEditedImage. SaveImageTask.doInBackground replaces it with its
     * trimmed copy, and that copy is what gets written. It becomes null when the capture has no
     * visible pixel.
     */
    private Bitmap resultBitmap;

    private HorizontalListView effectListView;
    /**
     * Filled by setupEffectList with 18 copies of one drawable, so the effect list shows 18 items
     * at positions 0 to 17.
     */
    private ArrayList<Integer> effectThumbs = new ArrayList<Integer>();
    private EffectAdapter effectAdapter;

    private StickerView activeSticker;
    private TextStickerView textStickerView;
    /**
     * Holds the stickers added from text results. Deleting a sticker removes its entry, and onTop
     * moves an entry to the end.
     */
    private ArrayList<View> stickerViews;
    private LinearLayout brightnessSeekLayout, saturationSeekLayout, contrastSeekLayout;
    private SeekBar brightnessSeekBar, saturationSeekBar, contrastSeekBar;
    /**
     * A row-major 4x5 color matrix that starts as identity and holds the brightness state. Indices
     * 4, 9 and 14 are the constant offsets added to red, green and blue, and applyBrightness
     * rewrites only those three.
     */
    public float[] colorMatrix = new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    /**
     * Each flag is true while its panel is hidden. onClick toggles the chosen flag and forces the
     * others back to true, so at most one panel is ever marked open.
     */
    private boolean effectPanelHidden = true, cropPanelHidden = true, brightnessPanelHidden = true, saturationPanelHidden = true, contrastPanelHidden = true;

    private ImageData imageData;
    /**
     * The bitmap shown in mainImageView. It is decoded from imageData.imagePath at start and
     * replaced by the cropped bitmap when a crop is confirmed with icDone1.
     */
    private Bitmap editedBitmap;
    public static String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txtlay);
        // All view lookups and wiring happen in initViews, after setContentView has made the
        // layout's views findable.
        initViews();
    }

    private void initViews() {
        // Runs before any view setup, so that showEditedImage near the end already has imageData.
        loadImageData();
        stickerViews = new ArrayList<View>();
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        doneTextView = toolbar.findViewById(R.id.tv_done);
        doneTextView.setOnClickListener(this);
        title.setText(getString(R.string.image_edit));

        getTitleBar().setTitleShown(false);
        ViewStyler.styleTitle(this, title);
        // The navigation tap finishes without saving. No result is set on this path, and Android
        // delivers that as RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainFrame = findViewById(R.id.mainFrame);
        mainImageView = findViewById(R.id.ivMainImage);
        cropView = findViewById(R.id.cropImageView);
        stickerFrame = findViewById(R.id.frmSticker);
        toolsLayout = findViewById(R.id.llTools);

        cropToolButton = findViewById(R.id.llCrop);
        cropToolButton.setOnClickListener(this);
        effectToolButton = findViewById(R.id.llEffect);
        effectToolButton.setOnClickListener(this);
        textToolButton = findViewById(R.id.llText);
        textToolButton.setOnClickListener(this);
        brightnessToolButton = findViewById(R.id.llBrightness);
        brightnessToolButton.setOnClickListener(this);
        saturationToolButton = findViewById(R.id.llSaturation);
        saturationToolButton.setOnClickListener(this);
        contrastToolButton = findViewById(R.id.llContrast);
        contrastToolButton.setOnClickListener(this);

        effectListView = findViewById(R.id.hlv_effect);
        cropHeaderLayout = findViewById(R.id.llCropHeader);
        backButton = findViewById(R.id.icBack1);
        backButton.setOnClickListener(this);
        doneButton = findViewById(R.id.icDone1);
        doneButton.setOnClickListener(this);
        rotateLeftButton = findViewById(R.id.icRotateLeft);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = findViewById(R.id.icRotateRight);
        rotateRightButton.setOnClickListener(this);
        cropLayout = findViewById(R.id.crop_layout);
        fitImageButton = findViewById(R.id.buttonFitImage);
        fitImageButton.setOnClickListener(this);
        ratio1x1Button = findViewById(R.id.button1_1);
        ratio1x1Button.setOnClickListener(this);
        ratio3x4Button = findViewById(R.id.button3_4);
        ratio3x4Button.setOnClickListener(this);
        ratio4x3Button = findViewById(R.id.button4_3);
        ratio4x3Button.setOnClickListener(this);
        ratio9x16Button = findViewById(R.id.button9_16);
        ratio9x16Button.setOnClickListener(this);
        ratio16x9Button = findViewById(R.id.button16_9);
        ratio16x9Button.setOnClickListener(this);
        freeCropButton = findViewById(R.id.buttonFree);
        freeCropButton.setOnClickListener(this);

        brightnessSeekLayout = findViewById(R.id.ll_seek_b);
        brightnessSeekBar = findViewById(R.id.sbBrightness);
        saturationSeekLayout = findViewById(R.id.ll_seek_sat);
        saturationSeekBar = findViewById(R.id.sbSaturation);
        contrastSeekLayout = findViewById(R.id.ll_seek_con);
        contrastSeekBar = findViewById(R.id.sbContrast);

        // Android calls a ViewGroup's touch listener only when no child handled the touch, so
        // touching the frame outside a sticker ends sticker editing. Returning false leaves the
        // event unconsumed.
        mainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editModeListener.exitEditMode();
                return false;
            }
        });
        // These calls come after every findViewById above because each one uses views found here.
        showEditedImage();
        setupEffectList();
        setDefaultCropMode();
        setupBrightnessSeekBar();
        setupSaturationSeekBar();
        setupContrastSeekBar();
    }

    private void loadImageData() {
        // Null when the extra is missing. showEditedImage and the crop panel then skip decoding,
        // and the image view stays empty.
        imageData = (ImageData) getIntent().getSerializableExtra("imagedataobject");
    }

    private void showEditedImage() {
        if (imageData != null) {
            editedBitmap = BitmapFactory.decodeFile(imageData.imagePath);
            // The frame is given the decoded bitmap's exact pixel width and height. The later
            // frame capture therefore has this size, and stickers are placed over the same area.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(editedBitmap.getWidth(), editedBitmap.getHeight());
            mainFrame.setLayoutParams(lp);
            mainImageView.setImageBitmap(editedBitmap);
        }
    }

    /**
     * Fills the effect list and maps each tapped position to one ImageEffects call. That call is
     * made on both mainImageView and cropView, so the crop panel shows the same effect as the main
     * view.
     */
    private void setupEffectList() {
        for (int i = 0; i < 18; i++) {
            effectThumbs.add(R.drawable.effect_thumb);
        }
        effectAdapter = new EffectAdapter(this, effectThumbs);
        effectListView.setAdapter(effectAdapter);
        effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Stores the tapped position in the adapter and redraws the list so that it can
                // mark the chosen item.
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();

                // Branches by list position. Each branch passes both views to the same
                // ImageEffects method.
                if (position == 0) {
                    ImageEffects.applyFirstEffect(mainImageView);
                    ImageEffects.applyFirstEffect(cropView);
                } else if (position == 1) {
                    ImageEffects.applySecondEffect(mainImageView);
                    ImageEffects.applySecondEffect(cropView);
                } else if (position == 2) {
                    ImageEffects.applyThirdEffect(mainImageView);
                    ImageEffects.applyThirdEffect(cropView);
                } else if (position == 3) {
                    ImageEffects.applyFourthEffect(mainImageView);
                    ImageEffects.applyFourthEffect(cropView);
                } else if (position == 4) {
                    ImageEffects.applyFifthEffect(mainImageView);
                    ImageEffects.applyFifthEffect(cropView);
                } else if (position == 5) {
                    ImageEffects.applySixthEffect(mainImageView);
                    ImageEffects.applySixthEffect(cropView);
                } else if (position == 6) {
                    ImageEffects.applySeventhEffect(mainImageView);
                    ImageEffects.applySeventhEffect(cropView);
                } else if (position == 7) {
                    ImageEffects.applyEighthEffect(mainImageView);
                    ImageEffects.applyEighthEffect(cropView);
                } else if (position == 8) {
                    ImageEffects.applyNinthEffect(mainImageView);
                    ImageEffects.applyNinthEffect(cropView);
                } else if (position == 9) {
                    ImageEffects.applyTenthEffect(mainImageView);
                    ImageEffects.applyTenthEffect(cropView);
                } else if (position == 10) {
                    ImageEffects.applyEleventhEffect(mainImageView);
                    ImageEffects.applyEleventhEffect(cropView);
                } else if (position == 11) {
                    ImageEffects.applyTwelfthEffect(mainImageView);
                    ImageEffects.applyTwelfthEffect(cropView);
                } else if (position == 12) {
                    ImageEffects.applyThirteenthEffect(mainImageView);
                    ImageEffects.applyThirteenthEffect(cropView);
                } else if (position == 13) {
                    ImageEffects.applyFourteenthEffect(mainImageView);
                    ImageEffects.applyFourteenthEffect(cropView);
                } else if (position == 14) {
                    ImageEffects.applyFifteenthEffect(mainImageView);
                    ImageEffects.applyFifteenthEffect(cropView);
                } else if (position == 15) {
                    ImageEffects.applySixteenthEffect(mainImageView);
                    ImageEffects.applySixteenthEffect(cropView);
                } else if (position == 16) {
                    ImageEffects.applySeventeenthEffect(mainImageView);
                    ImageEffects.applySeventeenthEffect(cropView);
                } else if (position == 17) {
                    ImageEffects.applyEighteenthEffect(mainImageView);
                    ImageEffects.applyEighteenthEffect(cropView);
                } else if (position == 18) {
                    ImageEffects.applyNineteenthEffect(mainImageView);
                    ImageEffects.applyNineteenthEffect(cropView);
                }
            }
        });
    }

    /**
     * Starts the crop frame in FIT_IMAGE, the same mode that buttonFitImage selects later.
     */
    private void setDefaultCropMode() {
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
    }

    private void setupBrightnessSeekBar() {
        // Progress is set before the listener is attached, so no brightness filter is applied at
        // startup.
        brightnessSeekBar.setProgress(150);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts progress up by 60 before applyBrightness subtracts 255. Progress 150
                // gives 210, an offset of -45. Progress 195 gives an offset of 0, the unchanged
                // image.
                applyBrightness(mainImageView, progress + 60);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Writes progress minus 255 into the red, green and blue offset slots of the shared
     * colorMatrix, then sets a new filter built from it. Each 0 to 255 channel value is shifted by
     * that amount, so negative offsets darken and positive ones brighten.
     */
    private void applyBrightness(ImageView imageView, int progress) {
        float brightness = progress - 255;
        colorMatrix[4] = brightness;
        colorMatrix[9] = brightness;
        colorMatrix[14] = brightness;

        // The view holds one color filter, so this replaces whatever filter the saturation or
        // contrast handler set last.
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    private void setupSaturationSeekBar() {
        // An initial progress of 150 becomes saturation 0.5 after the division by 300. It is set
        // before the listener exists, so nothing is applied yet.
        saturationSeekBar.setProgress(150);

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dividing by 300 makes progress 300 give 1.0, the unchanged image, and progress 0
                // give 0.0, full gray.
                applySaturation(mainImageView, ((float) progress / 300));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds a saturation matrix from per-channel luminance weights. Each output channel is the
     * weighted gray value scaled by (1 - s), plus s times its own channel. With s = 0.5, red's row
     * reads 0.6543, 0.3047, 0.041, so half of each channel is replaced by gray.
     */
    private void applySaturation(ImageView imageView, float progress) {
        float inverseProgress = 1.0f - progress;
        float r = .3086f * inverseProgress;
        float g = .6094f * inverseProgress;
        float b = .0820f * inverseProgress;

        // Starts as identity so that the alpha row and the offset column stay untouched. Only the
        // nine RGB-to-RGB slots are overwritten below.
        float[] colorMat = new float[]{1.0f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 1.0f, 0};
        colorMat[0] = r + progress;
        colorMat[1] = g;
        colorMat[2] = b;
        colorMat[5] = r;
        colorMat[6] = g + progress;
        colorMat[7] = b;
        colorMat[10] = r;
        colorMat[11] = g;
        colorMat[12] = b + progress;

        imageView.setColorFilter(new ColorMatrixColorFilter(colorMat));
    }

    private void setupContrastSeekBar() {
        // Progress 5 gives a multiplier of 6 in setContrast. As with the other bars, it is set
        // before the listener is attached.
        contrastSeekBar.setProgress(5);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setContrast(mainImageView, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Scales each RGB channel by progress + 1 around mid-gray, and the offset (0.5 - m/2) * 255
     * keeps 127.5 fixed. For progress 5, m = 6 and the offset is -637.5, so 127.5 maps to 765 -
     * 637.5 = 127.5, while 150 maps to 262.5 and is clamped to 255. Progress 0 gives m = 1 and
     * offset 0, the identity.
     */
    private void setContrast(ImageView imageView, int progress) {
        float multiplier = progress + 1;
        float constant = ((0.5f - multiplier * 0.5f) * 255f);

        // The alpha row passes alpha through unchanged.
        float[] mat = new float[]{
                multiplier, 0, 0, 0, constant,
                0, multiplier, 0, 0, constant,
                0, 0, multiplier, 0, constant,
                0, 0, 0, 1f, 0};

        imageView.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(mat)));
    }

    /**
     * From Build.VERSION_CODES.M on, storage write access is checked at runtime. If it is already
     * granted, the save runs at once. Otherwise a request with code 112 is sent and the save waits
     * for onRequestPermissionsResult. Older versions save directly.
     */
    private void checkPermissionAndSave() {
        int version = Build.VERSION.SDK_INT;

        if (version >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveEditedImage();
            } else {
                if (version >= Build.VERSION_CODES.M) {
                    int writeExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        // Returns without saving. Code 112 routes the answer to the matching case
                        // in onRequestPermissionsResult.
                        requestPermissions(permissions, 112);
                        return;
                    }
                }
            }
        } else {
            saveEditedImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 112:
                // An empty grantResults array means the request was interrupted. It is treated
                // like a denial and asked again with the same code, while the system still shows
                // the request; once it answers at once, the editor stays open without saving.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant leads to the same save that checkPermissionAndSave performs when the
                    // permission is already held.
                    saveEditedImage();
                }
                else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    PermissionHelper.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },112);
                }
                break;

        }
    }

    private void saveEditedImage() {
        // Captures what the frame draws rather than editedBitmap, so color filters and stickers
        // are part of the result. The capture runs here, on the UI thread; the save task then
        // cuts away fully transparent margins and writes the file.
        resultBitmap = captureView(mainFrame);
        // execute runs onPreExecute on this thread and doInBackground off it, then runs
        // onPostExecute back on this thread, where the activity finishes.
        new SaveImageTask().execute();
    }

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size.
     * Areas the view does not paint keep alpha 0, and trimTransparentBorders later removes them.
     * The view must already be laid out, because createBitmap throws for a zero width or height.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // Cuts away fully transparent borders; returns null when every pixel is transparent.
    Bitmap trimTransparentBorders(Bitmap originalBitmap) {
        // The bounds start inverted, with top at the height and bottom at -1. The first visible
        // pixel therefore sets all four, and a bitmap with no visible pixel leaves right below
        // left.
        int top = originalBitmap.getHeight(), left = originalBitmap.getWidth(), bottom = -1, right = -1;

        for (int y = 0; y < originalBitmap.getHeight(); y++) {
            for (int x = 0; x < originalBitmap.getWidth(); x++) {
                // Shifting the ARGB color right by 24 and masking with 0xFF yields the alpha. Any
                // alpha above 0 counts as content, however faint.
                if ((originalBitmap.getPixel(x, y) >> 24 & 0xFF) > 0) {
                    if (x < left)
                        left = x;
                    if (x > right)
                        right = x;
                    if (y < top)
                        top = y;
                    if (y > bottom)
                        bottom = y;
                }
            }
        }

        // The bounds are inclusive, hence the +1. Visible columns 10 to 89 of a 100-pixel-wide
        // capture give a width of 80.
        if (right >= left && bottom >= top)
            return Bitmap.createBitmap(originalBitmap, left, top, right - left + 1, bottom - top + 1);
        else
            return null;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, named by the current time to the second, into a
     * .temp_image folder under AppFolders.appDir. It then asks the media scanner to index the
     * file. It runs on the SaveImageTask worker thread.
     */
    private void saveBitmap(Bitmap bitmap) {
        // mkdir creates only appDir itself. The mkdirs call below also creates any missing parents
        // of the temp folder.
        if (!AppFolders.appDir.exists()) {
            AppFolders.appDir.mkdir();
        }
        File storeDirectory = new File(AppFolders.appDir + "/.temp_image");
        if (!storeDirectory.exists()) {
            storeDirectory.mkdirs();
        }
        // Formats the time in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String formattedDate = sdf.format(new Date());

        String fileName = formattedDate + ".jpg";
        File imageFile = new File(storeDirectory, fileName);
        // Static, so it outlives this activity and holds the latest save. It is set before the
        // write and cleared when writing fails.
        savedImagePath = storeDirectory.getAbsolutePath() + "/" + fileName;

        try (FileOutputStream fout = new FileOutputStream(imageFile)) {
            // compress returns false when it cannot encode. Turning that into an IOException sends
            // it to the same catch as a failed open. A null bitmap, which trimTransparentBorders
            // returns for an all-transparent capture, also throws here and is caught the same way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout))
                throw new IOException("JPEG not written: " + imageFile);
            fout.flush();
            fout.close();
            // The media scan is requested only after the write has succeeded.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } catch (Exception e) {
            e.printStackTrace();
            savedImagePath = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ends sticker editing before the permission check, so the capture in saveEditedImage
            // sees no sticker in edit state.
            case R.id.tv_done:
                editModeListener.exitEditMode();
                checkPermissionAndSave();
                break;
            // Leaves crop mode without applying the crop, and mainImageView keeps editedBitmap.
            // The next crop reloads the image from its file anyway.
            case R.id.icBack1:
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                break;
            // Rotations act only on the crop view's image. They reach mainImageView only when
            // icDone1 takes the cropped bitmap.
            case R.id.icRotateLeft:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.icRotateRight:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            // Applies the crop: editedBitmap becomes the cropped bitmap and mainFrame is resized
            // to its pixel size, so the later capture matches the crop. Any color filter set on
            // mainImageView stays on the view across the bitmap change.
            case R.id.icDone1:
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                editedBitmap = cropView.getCroppedBitmap();
                mainImageView.setImageResource(0);
                mainImageView.setImageBitmap(editedBitmap);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(editedBitmap.getWidth(), editedBitmap.getHeight());
                mainFrame.setLayoutParams(lp);
                break;
            // Each ratio case first resets all seven ratio icons to white, then tints its own icon
            // and sets the matching crop mode. Only the chosen mode is left highlighted.
            case R.id.buttonFitImage:
                resetFilterColors();
                fitImageButton.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.button1_1:
                resetFilterColors();
                ratio1x1Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.button3_4:
                resetFilterColors();
                ratio3x4Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.button4_3:
                resetFilterColors();
                ratio4x3Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.button9_16:
                resetFilterColors();
                ratio9x16Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.button16_9:
                resetFilterColors();
                ratio16x9Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.buttonFree:
                resetFilterColors();
                freeCropButton.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.buttonbackground));
                cropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            // Opening the crop panel reloads the file at imageData.imagePath, so cropping starts
            // from the file on disk rather than from an earlier crop. The toolbar and tool row
            // stay hidden until back, done or another tap on this button.
            case R.id.llCrop:
                editModeListener.exitEditMode();
                if (cropPanelHidden) {
                    if (imageData != null) {
                        Bitmap originalCropBitmap = BitmapFactory.decodeFile(imageData.imagePath);
                        cropView.setImageBitmap(originalCropBitmap);
                    }
                    toolbar.setVisibility(View.GONE);
                    cropHeaderLayout.setVisibility(View.VISIBLE);
                    cropLayout.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.VISIBLE);
                    mainImageView.setVisibility(View.GONE);
                    toolsLayout.setVisibility(View.GONE);
                    cropPanelHidden = false;
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    cropHeaderLayout.setVisibility(View.GONE);
                    cropLayout.setVisibility(View.GONE);
                    cropView.setVisibility(View.GONE);
                    mainImageView.setVisibility(View.VISIBLE);
                    toolsLayout.setVisibility(View.VISIBLE);
                    cropPanelHidden = true;
                }
                // Whether the crop panel opened or closed, every other panel is closed and marked
                // hidden.
                effectListView.setVisibility(View.GONE);
                effectPanelHidden = true;
                brightnessSeekLayout.setVisibility(View.GONE);
                brightnessPanelHidden = true;
                saturationSeekLayout.setVisibility(View.GONE);
                saturationPanelHidden = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastPanelHidden = true;
                break;
            // Toggles the effect list and returns the screen to the main image with the toolbar
            // and tool row showing. Crop and all seek-bar panels are closed.
            case R.id.llEffect:
                editModeListener.exitEditMode();
                if (effectPanelHidden) {
                    effectListView.setVisibility(View.VISIBLE);
                    effectPanelHidden = false;
                } else {
                    effectListView.setVisibility(View.GONE);
                    effectPanelHidden = true;
                }
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                brightnessSeekLayout.setVisibility(View.GONE);
                brightnessPanelHidden = true;
                saturationSeekLayout.setVisibility(View.GONE);
                saturationPanelHidden = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastPanelHidden = true;
                break;
            // Closes every panel, then starts txt with request code 114. The returned sticker is
            // added in onActivityResult.
            case R.id.llText:
                effectListView.setVisibility(View.GONE);
                effectPanelHidden = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                brightnessSeekLayout.setVisibility(View.GONE);
                brightnessPanelHidden = true;
                saturationSeekLayout.setVisibility(View.GONE);
                saturationPanelHidden = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastPanelHidden = true;
                editModeListener.exitEditMode();
                startActivityForResult(new Intent(this, txt.class), 114);
                break;
            // Brightness, saturation and contrast share one pattern: close effects and crop,
            // toggle this seek-bar panel, and close the other two.
            case R.id.llBrightness:
                effectListView.setVisibility(View.GONE);
                effectPanelHidden = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                editModeListener.exitEditMode();
                if (brightnessPanelHidden) {
                    brightnessSeekLayout.setVisibility(View.VISIBLE);
                    brightnessPanelHidden = false;
                } else {
                    brightnessSeekLayout.setVisibility(View.GONE);
                    brightnessPanelHidden = true;
                }
                saturationSeekLayout.setVisibility(View.GONE);
                saturationPanelHidden = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastPanelHidden = true;
                break;
            case R.id.llSaturation:
                effectListView.setVisibility(View.GONE);
                effectPanelHidden = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                editModeListener.exitEditMode();
                if (saturationPanelHidden) {
                    saturationSeekLayout.setVisibility(View.VISIBLE);
                    saturationPanelHidden = false;
                } else {
                    saturationSeekLayout.setVisibility(View.GONE);
                    saturationPanelHidden = true;
                }
                brightnessSeekLayout.setVisibility(View.GONE);
                brightnessPanelHidden = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastPanelHidden = true;
                break;
            case R.id.llContrast:
                effectListView.setVisibility(View.GONE);
                effectPanelHidden = true;
                toolbar.setVisibility(View.VISIBLE);
                cropHeaderLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.GONE);
                cropView.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                cropPanelHidden = true;
                editModeListener.exitEditMode();
                if (contrastPanelHidden) {
                    contrastSeekLayout.setVisibility(View.VISIBLE);
                    contrastPanelHidden = false;
                } else {
                    contrastSeekLayout.setVisibility(View.GONE);
                    contrastPanelHidden = true;
                }
                brightnessSeekLayout.setVisibility(View.GONE);
                brightnessPanelHidden = true;
                saturationSeekLayout.setVisibility(View.GONE);
                saturationPanelHidden = true;
                break;
            default:
                break;
        }
    }

    /**
     * Tints all seven crop-ratio icons white. Each ratio case in onClick calls this before tinting
     * its own icon.
     */
    private void resetFilterColors() {
        fitImageButton.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
        ratio1x1Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
        ratio3x4Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
        ratio4x3Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
        ratio9x16Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
        ratio16x9Button.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
        freeCropButton.setColorFilter(ColorHelper.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Moves edit state to the given sticker after taking it from the previous active one, so at
     * most one sticker is in edit state through this method. The argument must be non-null.
     */
    private void setActiveSticker(StickerView newActiveSticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = newActiveSticker;
        activeSticker.setInEdit(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 114:
                // Only an OK result for request 114 adds a sticker. Its bitmap is read from the
                // static txt.textBitmap, not from the returned intent.
                if (resultCode == Activity.RESULT_OK) {
                    final StickerView sticker = new StickerView(this);
                    sticker.setBitmap(txt.textBitmap);
                    // Added last as a child of mainFrame, so it is drawn above the image and
                    // included in the frame capture.
                    mainFrame.addView(sticker);
                    stickerViews.add(sticker);
                    sticker.setInEdit(true);
                    // Repeats the setInEdit(true) above, and also takes edit state away from the
                    // previously active sticker.
                    setActiveSticker(sticker);

                    sticker.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDeleteClick() {
                            // Removes the sticker from both the list and the frame, so it no
                            // longer appears in a later capture.
                            stickerViews.remove(sticker);
                            mainFrame.removeView(sticker);
                        }

                        @Override
                        public void onEdit(StickerView sticker) {
                            // Performs the same swap as setActiveSticker, inline.
                            activeSticker.setInEdit(false);
                            activeSticker = sticker;
                            activeSticker.setInEdit(true);
                        }

                        @Override
                        public void onTop(StickerView sticker) {
                            // Moves the sticker to the end of stickerViews. For [a, b, c],
                            // onTop(a) gives [b, c, a], and onTop(c) returns early with no change.
                            int position = stickerViews.indexOf(sticker);
                            if (position == stickerViews.size() - 1) {
                                return;
                            }
                            stickerViews.add(stickerViews.remove(position));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Initialized as a field, so it exists before onCreate and is ready for the touch listener and
     * onClick. It clears edit state on whichever of textStickerView and activeSticker is set.
     */
    EditModeListener editModeListener = new EditModeListener() {
        @Override
        public void exitEditMode() {
            if (textStickerView != null) {
                textStickerView.setInEdit(false);
            }
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
        }
    };

    /**
     * Shows a non-cancelable dialog while doInBackground trims and saves the captured frame.
     * Afterwards it sets RESULT_OK if the file was written, else RESULT_CANCELED, and finishes.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         * Being non-cancelable, it blocks input until the save ends.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OneImageEditAct.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. It reads and replaces the shared resultBitmap, which becomes
            // null when nothing in the capture is visible.
            resultBitmap = trimTransparentBorders(resultBitmap);
            saveBitmap(resultBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // saveBitmap sets savedImagePath on every call and clears it only on failure, so it
            // reflects this save and selects the result code.
            setResult(savedImagePath != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }
    }
}
