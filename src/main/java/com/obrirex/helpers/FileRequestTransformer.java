package com.obrirex.helpers;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.File;

/**
 * Lets Picasso load a plain path: a Uri without scheme is taken as a local file.
 */
public class FileRequestTransformer implements Picasso.RequestTransformer {

	@Override
	public Request transformRequest(Request request) {
		if (request.uri != null && request.uri.getScheme() == null) {
			return request.buildUpon()
					.setUri(Uri.fromFile(new File(request.uri.getPath()))).build();
		}
		return request;
	}
}
