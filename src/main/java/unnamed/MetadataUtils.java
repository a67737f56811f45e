/*
 * Converts a metadata entry in name only: getPayload and toFormat return null for any entry, and
 * decodeInto leaves the builder unchanged.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;

public final class MetadataUtils {

	public static byte[] getPayload(Metadata.Entry metaEntry){
		return null;
	}

	public static Format toFormat(Metadata.Entry metaEntry){
		return null;
	}

	public static void decodeInto(Metadata.Entry metaEntry, MediaMetadata.Builder outputBuffer){

	}
}
