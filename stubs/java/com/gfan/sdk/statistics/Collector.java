/*
 * Stand-in for the gfan statistics and feedback SDK, which can't be had. It keeps only the members
 * the app calls. Page statistics are dropped; comment really delivers the text, by appending it to
 * comments.txt in the app's files folder, and answers through IResponse.
 */
package com.gfan.sdk.statistics;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Collector {
	public static final String COMMENT_FILE = "comments.txt";

	public interface IResponse {
		void onSuccess(HttpResponse response);
		void onFailed(Exception e);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAppClickCount(String name) {
	}

	/**
	 * Appends one line with the comment; onSuccess gets a 200 response, onFailed the I/O error.
	 */
	public static void comment(Context context, String text, IResponse response) {
		File file = new File(context.getFilesDir(), COMMENT_FILE);
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				writer.write(text + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			response.onFailed(e);
			return;
		}
		response.onSuccess(new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK"));
	}
}
