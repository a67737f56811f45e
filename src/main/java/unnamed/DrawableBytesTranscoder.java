package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A {@link ResourceTranscoder} that converts {@link Drawable}s into byte arrays using one of two
 * delegate {@link ResourceTranscoder}s.
 *
 * <p>{@link BitmapDrawable}s are handed to the bitmap transcoder, {@link GifDrawable}s to the GIF
 * transcoder. Any other {@link Drawable} cannot be transcoded.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  private final BitmapPool pool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

  /**
   * Constructor for {@link DrawableBytesTranscoder} using the given delegate
   * {@link ResourceTranscoder}s.
   */
  public DrawableBytesTranscoder(
          BitmapPool bitmapPool,
          ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
          ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder) {
    this.pool = bitmapPool;
    bitmapTranscoder = bitmapBytesTranscoder;
    gifTranscoder = gifDrawableBytesTranscoder;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
    final Drawable toTranscodeDrawable = toTranscode.get();
    if (toTranscodeDrawable instanceof BitmapDrawable) {
      // The bitmap is wrapped in a pool-backed BitmapResource, the Resource type the bitmap
      // transcoder takes.
      return bitmapTranscoder.transcode(
              BitmapResource.obtain(((BitmapDrawable) toTranscodeDrawable).getBitmap(), pool), options);
    } else if (toTranscodeDrawable instanceof GifDrawable) {
      // The same resource is passed on, typed as holding a GifDrawable; the instanceof check above
      // makes that true.
      return gifTranscoder.transcode(castResource(toTranscode), options);
    }
    // Neither delegate can handle any other kind of drawable.
    return null;
  }

  @SuppressWarnings("unchecked")
  private static Resource<GifDrawable> castResource(Resource<Drawable> resource) {
    // Java rejects a direct cast between two parameterizations of Resource, hence the detour
    // through Resource<?>.
    return (Resource<GifDrawable>) (Resource<?>) resource;
  }
}
