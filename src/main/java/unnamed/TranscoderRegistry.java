package unnamed;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of {@link ResourceTranscoder}s capable of converting arbitrary resource types to
 * other arbitrary resource types.
 */
public class TranscoderRegistry {
  /**
   * Registration order is search order, and get returns the first match.
   */
  private final List<TranscoderEntry<?, ?>> entries = new ArrayList<>();

  /**
   * Add a new {@link ResourceTranscoder} from resourceClass to transcodedClass.
   *
   * @param resourceClass The class we wish to transcode from e.g. Bitmap.class.
   * @param transcodedClass The class we wish to transcode to e.g. Drawable.class.
   * @param transcoder The transcoder that converts from <code>resourceClass</code> to
   *     <code>transcodedClass</code>.
   */
  public synchronized <Z, R> void register(
          Class<Z> resourceClass,
          Class<R> transcodedClass,
          ResourceTranscoder<Z, R> transcoder) {
    // Duplicates are kept; an earlier registration for the same pair shadows a later one.
    entries.add(new TranscoderEntry<>(resourceClass, transcodedClass, transcoder));
  }

  /**
   * Returns the {@link ResourceTranscoder} registered to convert from resourceClass to
   * transcodeClass, or the {@link UnitTranscoder} if resourceClass is assignable to transcodeClass.
   *
   * @param resourceClass The class to transcode from e.g. Bitmap.class.
   * @param transcodeClass The class to transcode to e.g. Drawable.class.
   */
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> ResourceTranscoder<Z, R> get(
          Class<Z> resourceClass, Class<R> transcodeClass) {
    // When no conversion is needed, the unit transcoder is returned before registrations are
    // consulted. A registration for such a pair is never used here.
    if (transcodeClass.isAssignableFrom(resourceClass)) {
      return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
    }
    for (TranscoderEntry<?, ?> entry : entries) {
      if (entry.matches(resourceClass, transcodeClass)) {
        return (ResourceTranscoder<Z, R>) entry.transcoder;
      }
    }
    // Never returns null; an unknown pair throws.
    throw new IllegalArgumentException(
            "No transcoder registered to transcode from " + resourceClass + " to " + transcodeClass);
  }

  /**
   * Returns transcodeClass once for each registered transcoder that can convert resourceClass to it,
   * or just once if resourceClass is already assignable to it.
   */
  public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
          Class<Z> resourceClass, Class<R> transcodeClass) {
    // Holds one copy of transcodeClass per matching registration, so the size counts matches. It
    // is empty when nothing matches.
    List<Class<R>> transcodeClasses = new ArrayList<>();
    if (transcodeClass.isAssignableFrom(resourceClass)) {
      transcodeClasses.add(transcodeClass);
      return transcodeClasses;
    }
    for (TranscoderEntry<?, ?> entry : entries) {
      if (entry.matches(resourceClass, transcodeClass)) {
        transcodeClasses.add(transcodeClass);
      }
    }
    return transcodeClasses;
  }

  private static final class TranscoderEntry<Z, R> {
      private final Class<Z> sourceClass;
      /**
       * Holds the class the transcoder produces.
       */
      private final Class<R> resourceClass;
      final ResourceTranscoder<Z, R> transcoder;

      TranscoderEntry(
              Class<Z> sourceClass, Class<R> resourceClass, ResourceTranscoder<Z, R> transcoder) {
          this.sourceClass = sourceClass;
          this.resourceClass = resourceClass;
          this.transcoder = transcoder;
      }

      /**
       * A request matches when the registered source is the requested class or a supertype of it,
       * and the requested target is the produced class or a supertype of it. For example, Bitmap
       * to BitmapDrawable matches a Bitmap to Drawable request.
       */
      public boolean matches(
              Class<?> resourceClass, Class<?> transcodedClass) {
          return this.sourceClass.isAssignableFrom(resourceClass)
                  && transcodedClass.isAssignableFrom(this.resourceClass);
      }
  }
}
