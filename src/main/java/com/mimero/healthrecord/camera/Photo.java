/*
 * Keeps one shared instance that drives getting a picture. A dialog offers camera or album, builds
 * the matching intent with an output file uri kept in a field, and hands the intent and its
 * request code to a shared TakeSubject rather than starting it. The caller then crops with
 * startPhotoZoom, reads the crop with getBitmapFromUri, and can turn a bitmap or an image file
 * into Base64 text. getInstance must run first, since it also creates the subject that
 * showPicturePicker notifies.
 */
package com.mimero.healthrecord.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.mimero.healthrecord.observer.camera.TakeSubject;
import com.mimero.healthrecord.tools.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Photo {
	private static Photo photo;
	private static TakeSubject takeSubject;
	public Uri imageUri_Camera;
	public Uri imageUri_Picture;
	public static final int TAKE_PICTURE = 0;
	public static final int CHOOSE_PICTURE = 1;
	public static final int REQUE_CODE_CROP_CAMERA = 2;
	public static final int REQUE_CODE_CROP_PICTURE = 3;

	private Photo() {

	}

	/**
	 * Creates the instance and the subject lazily; the subject is static, so every caller of
	 * getTakeSubject shares one.
	 */
	public  static Photo getInstance(){
		if(photo==null){
			photo = new Photo();
		}
		if(takeSubject==null){
			takeSubject = new TakeSubject();
		}
		return photo;
	}

	public TakeSubject getTakeSubject() {
		return takeSubject;
	}
	
	public Uri getImageUri_Camera(){
		return imageUri_Camera;
	}
	
	public Uri getImageUri_Picture(){
		return imageUri_Picture;
	}
	
	

	public void setImageUri_Picture(Uri imageUri_Picture) {
		this.imageUri_Picture = imageUri_Picture;
	}

	public void showPicturePicker(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[]{"拍照", "相册"},
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request codes double as item indexes: item 0 is the camera entry and item 1
				// the album entry, so which can be matched against them.
				switch (which) {
					case TAKE_PICTURE:

						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Both branches aim at the same file under NetUtils.FILE_PATH; the uri is
						// stored in a field because onActivityResult reads it back later through
						// the getters.
						imageUri_Camera = Uri.fromFile(new File(NetUtils.FILE_PATH, "image.jpg"));
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri_Camera);
						// The dialog never launches the intent itself; observers attached to
						// takeSubject receive it with its request code and start it for result.
						takeSubject.notifyObserverTakePhoto(openCameraIntent,TAKE_PICTURE);
						break;
					case CHOOSE_PICTURE:

						Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
						imageUri_Picture = Uri.fromFile(new File(NetUtils.FILE_PATH, "image.jpg"));
						openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri_Picture);
						openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						openAlbumIntent.setType("image/*");
						takeSubject.notifyObserverTakePic(openAlbumIntent,CHOOSE_PICTURE);
						break;
					default:
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Asks for a square 500x500 JPEG crop written back over the input uri (an album pick's crop goes
	 * to imageUri_Picture instead), with return-data false so the result is read from the uri rather
	 * than the intent extras.
	 */
	public void startPhotoZoom(Context context, Uri uri, int REQUE_CODE_CROP) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		int dp = 500;
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, REQUE_CODE_CROP == REQUE_CODE_CROP_PICTURE ? imageUri_Picture : uri);
		intent.putExtra("return-data", false);

		((Activity)context).startActivityForResult(intent, REQUE_CODE_CROP);
	}
	

	public Bitmap getBitmapFromUri(Uri uri, Context mContext) {
		Bitmap bitmap = null;
		try {
			// Returns null when the resolver can't load the uri, since the exception is only
			// printed; callers must check for null.
			bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public String getBase64(Bitmap photo) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		int options = 100;
		photo.compress(Bitmap.CompressFormat.JPEG, options, bStream);
		// With integer division the loop runs while the JPEG is at least 385 KB (394240 bytes);
		// each pass lowers quality by 3, so 100 becomes 97, then 94, until it fits.
		while (bStream.toByteArray().length/1024 > 384) {
			bStream.reset();
			options -= 3;
			photo.compress(Bitmap.CompressFormat.JPEG, options, bStream);
		}
		return Base64.encodeToString(bStream.toByteArray(),Base64.DEFAULT);
	}
	
	
	public String picToBase64FullPath(String imagePath) {
		String strBase64 = "";
		try {
			// If decodeFile yields null, compress throws and the empty catch leaves the result as
			// the empty string; otherwise the image is re-encoded as full-quality PNG.
			Bitmap bit = BitmapFactory.decodeFile(imagePath);
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			strBase64 = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
		}
		return strBase64;
	}
	

}
