package com.mimero.healthrecord.httpinterface;

/**
 * Result of a server request; type is the CustomApplication constant of the request.
 */
public interface HttpInterface {

	void onSuccess(String result, int type);

	void onError(Throwable ex);

	void onCancelled();
}
