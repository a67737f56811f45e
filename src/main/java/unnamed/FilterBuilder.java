package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.application.App;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Pieces of the video merge filter graph: clip layouts in the output frame, and the audio input
 * of a clip, which for a clip without audio is the silent track added after the clips.
 */
public class FilterBuilder {

    /** The clip's own audio label, or the silent input (index count, after the count clips). */
    public static String buildAudioInput(String codec, int count, String label) {
        return TextUtils.isEmpty(codec) ? "[" + count + ":a]" : label;
    }

    public static File getMuteAudioFile() {
        return new File(App.getAppContext().getFilesDir(), "muteAudio.mp3");
    }

    /** The clip scaled to fit the frame, centred; sizes and offsets even. */
    public static VideoLayoutInfo fitLayout(int width, int height, int frameWidth, int frameHeight) {
        float scale = Math.min((float) frameWidth / width, (float) frameHeight / height);
        int w = even(width * scale), h = even(height * scale);
        return new VideoLayoutInfo(w, h, even((frameWidth - w) / 2f), even((frameHeight - h) / 2f));
    }

    /** Two clips side by side, each fitted into its half of the frame. */
    public static List<VideoLayoutInfo> getLeftRightLayouts(int w1, int h1, int w2, int h2, int frameWidth, int frameHeight) {
        VideoLayoutInfo left = fitLayout(w1, h1, frameWidth / 2, frameHeight);
        VideoLayoutInfo right = fitLayout(w2, h2, frameWidth / 2, frameHeight);
        return Arrays.asList(left, new VideoLayoutInfo(right.getWidth(), right.getHeight(), right.getX() + even(frameWidth / 2f), right.getY()));
    }

    /** Two clips one above the other, each fitted into its half of the frame. */
    public static List<VideoLayoutInfo> getSplitScreenLayouts(int w1, int h1, int w2, int h2, int frameWidth, int frameHeight) {
        VideoLayoutInfo top = fitLayout(w1, h1, frameWidth, frameHeight / 2);
        VideoLayoutInfo bottom = fitLayout(w2, h2, frameWidth, frameHeight / 2);
        return Arrays.asList(top, new VideoLayoutInfo(bottom.getWidth(), bottom.getHeight(), bottom.getX(), bottom.getY() + even(frameHeight / 2f)));
    }

    public static String getPlayOrderName(int playOrder) {
        return playOrder == 4 ? "together" : playOrder == 5 ? "sequential" : String.valueOf(playOrder);
    }

    public static String getMergeStyleName(int mergeStyle) {
        switch (mergeStyle) {
            case 1:
                return "sequence";
            case 2:
                return "leftRight";
            case 3:
                return "upDown";
            default:
                return String.valueOf(mergeStyle);
        }
    }

    private static int even(float value) {
        return ((int) value) & ~1;
    }
}
