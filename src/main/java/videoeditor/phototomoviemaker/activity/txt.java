/*
 * Lets the user type text and returns it as a bitmap. The bitmap is passed back through the static
 * textBitmap and not through the result Intent, so the caller reads txt.textBitmap after
 * RESULT_OK. That field keeps the last rendered bitmap until the next render replaces it.
 */
package videoeditor.phototomoviemaker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import unnamed.BaseActivity;

import videoeditor.phototomoviemaker.R;

/**
 * The text screen: Done renders the typed text into textBitmap, just large enough for it, and
 * returns RESULT_OK; with no text it returns RESULT_CANCELED.
 */
public class txt extends BaseActivity {

    public static Bitmap textBitmap;

    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txt);
        textField = findViewById(R.id.et_text);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textField.getText().toString();
                // Only the empty string cancels; text made only of spaces is still rendered.
                if (text.isEmpty()) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    textBitmap = renderText(text);
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
    }

    private Bitmap renderText(String text) {
        // White with a dark shadow reads on light and dark photos; the shadow needs room on
        // every side.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, getResources().getDisplayMetrics()));
        paint.setColor(Color.WHITE);
        // The shadow radius is a tenth of the text size: 36sp at density 2 is 72 px, which gives a
        // 7.2 px blur.
        float shadow = paint.getTextSize() / 10;
        paint.setShadowLayer(shadow, 0, 0, Color.BLACK);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounded up so the padding covers the whole shadow radius: 7.2 becomes 8.
        int pad = (int) Math.ceil(shadow);
        // Ascent is negative, so descent - ascent is the full line height, and measureText gives
        // the text's advance width.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                metrics.descent - metrics.ascent + 2 * pad, Bitmap.Config.ARGB_8888);
        // The baseline sits -ascent below the top padding, so the tops of the tallest glyphs start
        // exactly at pad.
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        return bitmap;
    }
}
