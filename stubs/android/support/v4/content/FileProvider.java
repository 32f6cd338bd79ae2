// Stand-in for the support library's android.support.v4.content.FileProvider, written for this
// project from its callers and manifest: shares files under the root-path of the paths xml
// (meta-data android.support.FILE_PROVIDER_PATHS) as content://authority/<name>/<path>.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

	private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

	/** {name, canonical folder} of the root-path in the paths xml of authority's provider. */
	private static String[] root(Context context, String authority) {
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		try (XmlResourceParser xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
			while (xml.next() != XmlResourceParser.END_DOCUMENT) {
				// Only a root-path tag is read here, while the support library also maps
				// files-path, cache-path, external-path and its other path tags.
				if (xml.getEventType() == XmlResourceParser.START_TAG && "root-path".equals(xml.getName())) {
					return new String[]{xml.getAttributeValue(null, "name"),
							new File("/", xml.getAttributeValue(null, "path")).getCanonicalPath()};
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("No root-path for " + authority);
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		String[] root = root(context, authority);
		try {
			// No check that the file lies under the root, unlike the support library, which throws
			// IllegalArgumentException for a file outside every configured root.
			String path = file.getCanonicalPath().substring(root[1].length()).replaceFirst("^/", "");
			return new Uri.Builder().scheme("content").authority(authority)
					.encodedPath("/" + Uri.encode(root[0]) + "/" + Uri.encode(path, "/")).build();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private File file(Uri uri) {
		String[] root = root(getContext(), uri.getAuthority());
		return new File(root[1], uri.getPath().substring(root[0].length() + 2));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		String type = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = file(uri);
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		MatrixCursor.RowBuilder row = cursor.newRow();
		// Columns other than the two known ones get null here, while the support library leaves
		// them out of the cursor.
		for (String column : columns) {
			row.add(OpenableColumns.DISPLAY_NAME.equals(column) ? file.getName()
					: OpenableColumns.SIZE.equals(column) ? (Object) file.length() : null);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return file(uri).delete() ? 1 : 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No updates");
	}
}
