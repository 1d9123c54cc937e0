package com.zalrinor.utils;

/**
 * Receives what a JsonFetecher call brings back.
 */
public interface ApiResultListener {

	/** No answer came from the server. */
	void onTimeOut();

	/** The answer, still on the background thread. */
	void onBackgroundProcess(String response);

	/** The answer, on the main thread. */
	void onApiResult(String response);
}
