// Stands in for the PDF library's content-URI filter (the library is not rebuilt here): reads the URI through
// the ContentResolver.
package com.soldebex.filters;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SecondaryFileFilter extends Filter {
	private final InputStream in;

	public SecondaryFileFilter(Context context, Uri uri) throws FileNotFoundException {
		in = context.getContentResolver().openInputStream(uri);
		if (in == null) throw new FileNotFoundException(uri.toString());
	}

	@Override
	public InputStream stream() {
		return in;
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
		}
	}
}
