package com.mimero.healthrecord.httpinterface;

/**
 * Result of a photo upload; position is the one given with the upload.
 */
public interface HttpInterface_Photo {

	void onSuccessPhoto(String result, int type, int position);

	void onErrorPhoto(Throwable ex);

	void onCancelledPhoto();
}
