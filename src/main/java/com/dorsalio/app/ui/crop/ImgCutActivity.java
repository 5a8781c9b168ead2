/*
 * Crops one image and hands it back to the caller. It decodes the image at the input URI, lets the
 * user crop and rotate it on a canvas sized to the requested output dimensions, and writes the
 * cropped JPEG to the caller's output URI. Success returns RESULT_OK with that URI; the back key
 * or any failure while saving returns RESULT_CANCELED.
 */
package com.dorsalio.app.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.three.R;

import lib.common.core.image.BitmapDecoder;
import lib.common.core.image.ImageUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ImgCutActivity extends Activity {
	int outputWidth;
	int outputHeight;
	Uri inputUri;
	Uri outputUri;
	Crop_Canvas cropCanvas;
	Button ensureButton, rotateButton;

	public void cancel() {
		Intent resultIntent = new Intent();
		this.setResult(RESULT_CANCELED, resultIntent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_cut);

		cropCanvas = findViewById(R.id.myCanvas);
		ensureButton = findViewById(R.id.cutEnsure);
		rotateButton = findViewById(R.id.cutRotate);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			// The caller supplies the target size under outputX/outputY, the source image under
			// resdata and the destination under output.
			outputWidth = data.getInt("outputX");
			outputHeight = data.getInt("outputY");
			inputUri = data.getParcelable("resdata");
			outputUri = data.getParcelable("output");
			Bitmap bitmap = BitmapDecoder.decode(ImageUtils.getImagePath(getApplication(), inputUri));
			// If decoding fails the canvas gets no bitmap, but both buttons are still wired.
			if (bitmap != null) {
				cropCanvas.setBitmap(ImageUtils.compressBitmap(bitmap, AppConfig.maxBitmapSize), outputWidth, outputHeight);
			}
		}
		ensureButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cutEnsure:
					OutputStream outStream = null;
					try {
						// The crop is reduced through compressBitmap with a limit of 200 before
						// being written at JPEG quality 100.
						Bitmap mapSave = ImageUtils.compressBitmap(cropCanvas.getCroppedBitmap(), 200L);
						outStream = getContentResolver().openOutputStream(outputUri);
						mapSave.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
						outStream.close();
						// The stream is closed before recycling, so the bitmap is no longer
						// needed; it must not be touched after this.
						mapSave.recycle();
						Intent resultIntent = new Intent();
						resultIntent.setData(outputUri);
						setResult(RESULT_OK, resultIntent);
						finish();
					} catch (Exception e) {
						// Any exception, from opening the output URI onward, closes the stream if
						// it was opened and ends the screen as cancelled.
						e.printStackTrace();
						if (outStream != null) {
							try {
								outStream.flush();
								outStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						cancel();
					}
					break;
				case R.id.cutRotate:
					cropCanvas.rotate();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and treated exactly like a cancel, so the caller always gets a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
