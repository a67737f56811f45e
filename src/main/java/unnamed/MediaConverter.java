/*
 * Wraps the native conversion calls inherited from VideoLib in one static entry point per media
 * job: converting to audio, compressing, merging, changing speed, cutting, reformatting and
 * probing media. Most job methods follow the same sequence. They validate the bean with checkInput
 * or checkMultiInput, build FFmpeg-style filter and option strings from its fields, and call one
 * static VideoLib native method. On a nonzero result they delete a zero-length output, replace the
 * result with 834050 when FileUtils.getAvailableSpace reports under 10, and most of them send a
 * comma-separated description to Analytics.reportError. State shared across calls is limited to
 * the native cancel flag set by cancel and resetConverter, and the ConvertManager progress fields
 * written by runCommandBatch.
 */
package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.AudioMergerBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.CommandBean;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.bean.CutterBean;
import com.torsavia.videotomp3.bean.FormatBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.bean.VideoCompressBean;
import com.torsavia.videotomp3.bean.VideoMergeBean;
import com.torsavia.videotomp3.service.ConvertManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static; subclassing VideoLib gives access to its native entry points, which are
 * still called through the VideoLib class name.
 */
public class MediaConverter extends VideoLib {

    /**
     * Returns 0 on success, the checkInput code when validation fails, or the native or
     * substituted error code; cover art is embedded only after a successful run that used the
     * "mp3" encoder and has a cover path.
     */
    public static int convertToMp3(ConvertBean convertBean) {
        int i = checkInput(convertBean);
        if (i != 0) {
            return i;
        }
        // Bean times are in milliseconds and the native call takes seconds, so start 2500 and end
        // 12500 give start 2.5 and duration 10.0.
        float startTime = ((float) convertBean.getStartTime()) / 1000.0f;
        float duration = ((float) (convertBean.getEndTime() - convertBean.getStartTime())) / 1000.0f;
        int sampleRate = getSampleRate(convertBean);
        // Audio filter chain: volume, fade in, fade out
        StringBuilder sb = new StringBuilder();
        // Commas are appended only when a later part follows, so volume 1.5, fade in 3000, fade
        // out 2000 on a 2000–12000 clip yields
        // "volume=1.5,afade=in:st=2.0:d=3.0,afade=out:st=10.0:d=2.0", and a volume of exactly 1.0
        // with no fades yields an empty filter.
        if (convertBean.getVolume() != 1.0f) {
            sb.append("volume=");
            sb.append(convertBean.getVolume());
            if (convertBean.getFadeIn() > 0 || convertBean.getFadeOut() > 0) {
                sb.append(",");
            }
        }
        if (convertBean.getFadeIn() > 0) {
            sb.append("afade=in:st=");
            sb.append(startTime);
            sb.append(":d=");
            sb.append(((float) convertBean.getFadeIn()) / 1000.0f);
            if (convertBean.getFadeOut() > 0) {
                sb.append(",");
            }
        }
        if (convertBean.getFadeOut() > 0) {
            sb.append("afade=out:st=");
            // The fade-out start is the end time minus the fade length, in seconds on the input
            // timeline: end 12000 with fade 2000 gives st=10.0.
            sb.append(((float) (convertBean.getEndTime() - convertBean.getFadeOut())) / 1000.0f);
            sb.append(":d=");
            sb.append(((float) convertBean.getFadeOut()) / 1000.0f);
        }
        String filter = sb.toString();
        String inputPath = convertBean.getInputPath();
        String outputPath = convertBean.getOutputPath();
        String start = String.valueOf(startTime);
        String length = String.valueOf(duration);
        String format = convertBean.getEncoder();
        String bitrate = convertBean.getBitrate();
        String frequency = String.valueOf(sampleRate);
        // getChannels and getGenreIndex are indexes into the CodecTable arrays, not literal
        // values, so they must stay within those arrays' bounds.
        int[] channelCounts = CodecTable.channelCounts;
        String channels = String.valueOf(channelCounts[convertBean.getChannels()]);
        String title = convertBean.getTitle();
        String artist = convertBean.getArtist();
        String album = convertBean.getAlbum();
        String[] genres = CodecTable.genres;
        // VideoLib.toMp3 receives every argument as text, with start, length, sample rate and
        // channel count turned into strings above.
        int mp3 = VideoLib.toMp3(inputPath, outputPath, start, length, format, bitrate, frequency, channels, filter, title, artist, album, genres[convertBean.getGenreIndex()], convertBean.getTrack(), convertBean.getYear());
        // The failure path runs the cleanup here; the success branch below adds only the cover, so
        // a successful result is returned unchanged.
        if (mp3 != 0) {
            deleteIfEmpty(convertBean.getOutputPath());
            // The space check runs after the empty output has been deleted, and it overrides
            // whatever code the native call gave.
            if (FileUtils.getAvailableSpace(convertBean.getOutputPath()) < 10.0f) {
                mp3 = 834050;
            }
            // The final argument 1 is passed with this report; the other job methods pass their
            // own numbers (5 for compression, 3 for merging and so on).
            Analytics.reportError(FileUtils.getFileName(convertBean.getInputPath()) + ",type=VideoToMP3,result=" + mp3 + ",acodec=" + convertBean.getAudioCodec() + ",startTime=" + startTime + ",length=" + duration + ",format=" + convertBean.getEncoder() + ",channel=" + channelCounts[convertBean.getChannels()] + ",bitrate=" + convertBean.getBitrate() + ",frequency=" + sampleRate + ",volume=" + filter + ",title=" + convertBean.getTitle() + ",artist=" + convertBean.getArtist() + ",album=" + convertBean.getAlbum() + ",genre=" + genres[convertBean.getGenreIndex()] + ",track=" + convertBean.getTrack() + ",year=" + convertBean.getYear(), 1);
        } else if (!TextUtils.isEmpty(convertBean.getCoverPath()) && "mp3".equals(convertBean.getEncoder())) {
            addThumbnail(convertBean, convertBean.getCoverPath());
        }
        return mp3;
    }

    /**
     * Re-encodes video as h264 at the bean's video bitrate and scales it to the target size; the
     * audio is copied or re-encoded depending on the source codec and container.
     */
    public static int shrinkVideo(VideoCompressBean compressBean) {
        int i = checkInput(compressBean);
        if (i != 0) {
            return i;
        }
        boolean fixTsAudio;
        boolean fixTsTimestamps;
        String audioCodec = "aac";
        // Source audio already in AAC or AC-3 is copied, and every other audio codec is re-encoded
        // to AAC.
        if ("aac".equalsIgnoreCase(compressBean.getAudioCodec()) || "ac3".equalsIgnoreCase(compressBean.getAudioCodec())) {
            audioCodec = "copy";
        }
        String extension = FileUtils.getExtension(compressBean.getInputPath());
        if ("m2ts".equalsIgnoreCase(extension) || "mts".equalsIgnoreCase(extension) || "ts".equalsIgnoreCase(extension)) {
            // Transport streams re-encode AAC audio
            if ("aac".equalsIgnoreCase(compressBean.getAudioCodec())) {
                audioCodec = "aac";
            }
            // The two native flags are set together only for AC-3 or MP2 audio inside an m2ts, mts
            // or ts input; the mp2 match is case-sensitive, unlike the others.
            if (!"ac3".equalsIgnoreCase(compressBean.getAudioCodec()) && !"mp2".equals(compressBean.getAudioCodec())) {
                fixTsAudio = false;
                fixTsTimestamps = false;
            } else {
                fixTsAudio = true;
                fixTsTimestamps = true;
            }
        } else {
            fixTsAudio = false;
            fixTsTimestamps = false;
        }
        // The scale filter takes target width and height as given, e.g. "scale=1280:720".
        String scale = "scale=" + compressBean.getTargetWidth() + ":" + compressBean.getTargetHeight();
        // Target sizes up to 10485760 use "10M"; larger sizes are formatted by
        // MediaUtils2.formatBitrate, and an empty formatted value also falls back to "10M".
        String maxBitrate = compressBean.getTargetSize() > 10485760 ? MediaUtils2.formatBitrate(compressBean.getTargetSize()) : "10M";
        if (TextUtils.isEmpty(maxBitrate)) {
            maxBitrate = "10M";
        }
        // The boolean passed as false and the two flags are positional native arguments, so their
        // order must match VideoLib.compressVideo.
        int compressVideo = VideoLib.compressVideo(compressBean.getInputPath(), compressBean.getOutputPath(), audioCodec, "h264", compressBean.getVideoBitrate(), maxBitrate, scale, false, fixTsAudio, fixTsTimestamps);
        if (compressVideo != 0) {
            deleteIfEmpty(compressBean.getOutputPath());
            if (FileUtils.getAvailableSpace(compressBean.getOutputPath()) < 10.0f) {
                compressVideo = 834050;
            }
            // The report carries the computed audio codec and scale rather than the bean's raw
            // audio codec.
            Analytics.reportError(FileUtils.getFileName(compressBean.getInputPath()) + ",type=VideoCompress,result=" + compressVideo + ",aCodec=" + audioCodec + ",vCodec=" + "h264" + ",vBitrate=" + compressBean.getVideoBitrate() + ",duration=" + compressBean.getDuration() + ",w*h=" + compressBean.getWidth() + "*" + compressBean.getHeight() + ",fileSize=" + compressBean.getSize() + ",scale=" + scale, 5);
        }
        return compressVideo;
    }

    /**
     * Merges the listed clips either one after another (merge style 1) or the first two side by
     * side or split-screen (styles 2 and 3), building a single filter graph for
     * VideoLib.mergeVideo.
     */
    public static int joinVideos(VideoMergeBean bean) {
        int size = bean.getVideoList().size();
        String[] paths = new String[size];
        for (int i = 0; i < bean.getVideoList().size(); i++) {
            paths[i] = ((MultiSelectVideoInfo) bean.getVideoList().get(i)).getFilePath();
        }
        // Paths are collected before validation, so each list entry must already carry a file
        // path; checkMultiInput rejects the job if any of them is not a valid file.
        int result = checkMultiInput(bean, paths);
        if (result != 0) {
            return result;
        }
        // A zero output dimension is rejected before any filter is built, because the pad and
        // layout steps divide the output area.
        if (bean.getOutputWidth() == 0 || bean.getOutputHeight() == 0) {
            return 834054;
        }
        StringBuilder audioFilter = new StringBuilder();
        StringBuilder videoFilter = new StringBuilder();
        StringBuilder audioInputs = new StringBuilder();
        StringBuilder videoLabels = new StringBuilder();
        int count = bean.getVideoList().size();
        boolean hasMuteVideo = false;
        // Each clip is checked for a zero width or height; the first such clip stops the loop and
        // the job returns 834054 after it.
        for (int i = 0; i < bean.getVideoList().size(); i++) {
            MultiSelectVideoInfo multiSelectVideoInfo = (MultiSelectVideoInfo) bean.getVideoList().get(i);
            if (multiSelectVideoInfo.getWidth() == 0 || multiSelectVideoInfo.getHeight() == 0) {
                result = 834054;
                break;
            }
            // An empty album name marks a clip without audio: no atrim/volume chain is written for
            // it and the mute-audio path is requested for the native call.
            if (TextUtils.isEmpty(multiSelectVideoInfo.getAlbumName())) {
                hasMuteVideo = true;
            } else {
                float volume = multiSelectVideoInfo.getVolume();
                // With play order 4 each clip's volume is multiplied by the clip count, so 0.8
                // with two clips becomes 1.6.
                if (bean.getPlayOrder() == 4) {
                    volume *= (float) count;
                }
                // Input streams are numbered from 0 but output labels from 1, so clip 0 produces
                // "[0:a]atrim=duration=5.0,volume=1.0[a1];".
                audioFilter.append("[");
                audioFilter.append(i);
                audioFilter.append(":a]");
                audioFilter.append("atrim=duration=");
                audioFilter.append(multiSelectVideoInfo.getClipDuration());
                audioFilter.append(",volume=");
                audioFilter.append(volume);
                audioFilter.append("[a");
                audioFilter.append(i + 1);
                audioFilter.append("];");
            }
            // Only style 1 writes per-clip video chains here: each clip is trimmed, scaled to the
            // size from FilterBuilder.fitLayout, padded to the full output at the layout's offset
            // and given the requested display aspect.
            if (bean.getMergeStyle() == 1) {
                VideoLayoutInfo layoutInfo = FilterBuilder.fitLayout(multiSelectVideoInfo.getWidth(), multiSelectVideoInfo.getHeight(), bean.getOutputWidth(), bean.getOutputHeight());
                videoFilter.append("[");
                videoFilter.append(i);
                videoFilter.append(":v]");
                videoFilter.append("trim=duration=");
                videoFilter.append(multiSelectVideoInfo.getClipDuration());
                videoFilter.append(",scale=");
                videoFilter.append(layoutInfo.getWidth());
                videoFilter.append(":");
                videoFilter.append(layoutInfo.getHeight());
                videoFilter.append(",pad=");
                videoFilter.append(bean.getOutputWidth());
                videoFilter.append(":");
                videoFilter.append(bean.getOutputHeight());
                videoFilter.append(":");
                videoFilter.append(layoutInfo.getX());
                videoFilter.append(":");
                videoFilter.append(layoutInfo.getY());
                videoFilter.append(",setdar=dar=");
                videoFilter.append(bean.getRatioWidth());
                videoFilter.append("/");
                videoFilter.append(bean.getRatioHeight());
                videoFilter.append("[v");
                // The same 1-based label ties the video chain to its entry in videoLabels and its
                // audio input, in list order, which is the order the concat filters join them.
                int label = i + 1;
                videoFilter.append(label);
                videoFilter.append("];");
                videoLabels.append("[v");
                videoLabels.append(label);
                videoLabels.append("]");
                // FilterBuilder.buildAudioInput receives the clip's album name and the clip count
                // as well as its audio label, and its output becomes the audio concat's input
                // list.
                audioInputs.append(FilterBuilder.buildAudioInput(multiSelectVideoInfo.getAlbumName(), count, "[a" + label + "]"));
            }
        }
        // This only catches the 834054 set by the dimension check; the validation result is
        // already 0 at this point.
        if (result == 834054) {
            return result;
        }
        StringBuilder filter = new StringBuilder();
        // For style 1 the graph is the audio chains, the audio concat into [a], then the video
        // chains and the video concat into [v]; count must equal the number of labels listed or
        // the concat filters will not match.
        if (bean.getMergeStyle() == 1) {
            filter.append(audioFilter);
            filter.append(audioInputs);
            filter.append("concat=n=");
            filter.append(count);
            filter.append(":v=0:a=1[a];");
            filter.append(videoFilter);
            filter.append(videoLabels);
            filter.append("concat=n=");
            filter.append(count);
            filter.append(":v=1:a=0[v]");
        }
        // Styles 2 and 3 read list entries 0 and 1, so they need at least two clips; entries after
        // the second are not placed in the graph.
        if (bean.getMergeStyle() == 2 || bean.getMergeStyle() == 3) {
            // The two layouts come from FilterBuilder, left-right for style 2 and split-screen for
            // style 3; index 0 belongs to the first clip and index 1 to the second.
            MultiSelectVideoInfo firstInfo = (MultiSelectVideoInfo) bean.getVideoList().get(0);
            MultiSelectVideoInfo secondInfo = (MultiSelectVideoInfo) bean.getVideoList().get(1);
            List<VideoLayoutInfo> layouts;
            if (bean.getMergeStyle() == 2) {
                layouts = FilterBuilder.getLeftRightLayouts(firstInfo.getWidth(), firstInfo.getHeight(), secondInfo.getWidth(), secondInfo.getHeight(), bean.getOutputWidth(), bean.getOutputHeight());
            } else if (bean.getMergeStyle() == 3) {
                layouts = FilterBuilder.getSplitScreenLayouts(firstInfo.getWidth(), firstInfo.getHeight(), secondInfo.getWidth(), secondInfo.getHeight(), bean.getOutputWidth(), bean.getOutputHeight());
            } else {
                layouts = null;
            }
            if (bean.getPlayOrder() == 4) {
                // Both clips play at once: mix the audio, overlay the second video on the first
                audioFilter.append(FilterBuilder.buildAudioInput(firstInfo.getAlbumName(), count, "[a1]"));
                audioFilter.append(FilterBuilder.buildAudioInput(secondInfo.getAlbumName(), count, "[a2]"));
                audioFilter.append("amix=inputs=2:duration=longest:dropout_transition=");
                audioFilter.append(bean.getTransitionDuration());
                audioFilter.append("[a];");
                for (int i = 0; i < 2; i++) {
                    videoFilter.append("[");
                    videoFilter.append(i);
                    videoFilter.append(":v]");
                    videoFilter.append("trim=duration=");
                    videoFilter.append(((MultiSelectVideoInfo) bean.getVideoList().get(i)).getClipDuration());
                    videoFilter.append(",scale=");
                    videoFilter.append(layouts.get(i).getWidth());
                    videoFilter.append(":");
                    videoFilter.append(layouts.get(i).getHeight());
                    // Only the first clip is padded to the full output size; the second keeps its
                    // scaled size and is placed by the overlay's x and y below.
                    if (i == 0) {
                        videoFilter.append(",pad=");
                        videoFilter.append(bean.getOutputWidth());
                        videoFilter.append(":");
                        videoFilter.append(bean.getOutputHeight());
                        videoFilter.append(":");
                        videoFilter.append(layouts.get(i).getX());
                        videoFilter.append(":");
                        videoFilter.append(layouts.get(i).getY());
                    }
                    videoFilter.append(",setdar=dar=");
                    videoFilter.append(bean.getRatioWidth());
                    videoFilter.append("/");
                    videoFilter.append(bean.getRatioHeight());
                    videoFilter.append("[v");
                    videoFilter.append(i + 1);
                    videoFilter.append("];");
                }
                // The overlay puts [v2] on top of the padded [v1] at the second layout's position,
                // producing the final [v].
                videoFilter.append("[v1][v2]overlay=");
                videoFilter.append(layouts.get(1).getX());
                videoFilter.append(":");
                videoFilter.append(layouts.get(1).getY());
                videoFilter.append("[v]");
            } else if (bean.getPlayOrder() == 5) {
                for (int i = 0; i < 2; i++) {
                    videoFilter.append("[");
                    videoFilter.append(i);
                    videoFilter.append(":v]");
                    videoFilter.append("trim=duration=");
                    videoFilter.append(((MultiSelectVideoInfo) bean.getVideoList().get(i)).getClipDuration());
                    videoFilter.append(",scale=");
                    videoFilter.append(layouts.get(i).getWidth());
                    videoFilter.append(":");
                    videoFilter.append(layouts.get(i).getHeight());
                    videoFilter.append(",pad=");
                    videoFilter.append(bean.getOutputWidth());
                    videoFilter.append(":");
                    videoFilter.append(bean.getOutputHeight());
                    videoFilter.append(":");
                    videoFilter.append(layouts.get(i).getX());
                    videoFilter.append(":");
                    videoFilter.append(layouts.get(i).getY());
                    videoFilter.append(",setdar=dar=");
                    videoFilter.append(bean.getRatioWidth());
                    videoFilter.append("/");
                    videoFilter.append(bean.getRatioHeight());
                    videoFilter.append("[v");
                    videoFilter.append(i + 1);
                    videoFilter.append("];");
                }
                // The audio concat inputs are appended after any per-clip atrim chains already in
                // audioFilter, so their labels exist before they are used.
                videoFilter.append("[v1][v2]concat=n=2:v=1:a=0[v]");
                audioFilter.append(FilterBuilder.buildAudioInput(firstInfo.getAlbumName(), count, "[a1]"));
                audioFilter.append(FilterBuilder.buildAudioInput(secondInfo.getAlbumName(), count, "[a2]"));
                audioFilter.append("concat=n=2:v=0:a=1[a];");
            }
            filter.append(audioFilter);
            filter.append(videoFilter);
        }
        File silentFile;
        String mutePath;
        // The mute audio path is passed only when a clip lacks audio and FilterBuilder supplies an
        // existing file; otherwise it is null, while hasMuteVideo is still passed as computed.
        if (hasMuteVideo && (silentFile = FilterBuilder.getMuteAudioFile()) != null && silentFile.exists()) {
            mutePath = silentFile.getAbsolutePath();
        } else {
            mutePath = null;
        }
        // A play order other than 4 or 5 with style 2 or 3 leaves both video strings without a [v]
        // output, and the graph is passed as built.
        result = VideoLib.mergeVideo(paths, bean.getOutputPath(), hasMuteVideo, filter.toString(), bean.getOutputAudioCodec(), bean.getOutputAudioFrequency(), bean.getOutputAudioBitrate(), bean.getOutputVideoCodec(), mutePath);
        if (result == 0) {
            return result;
        }
        deleteIfEmpty(bean.getOutputPath());
        if (FileUtils.getAvailableSpace(bean.getOutputPath()) < 10.0f) {
            result = 834050;
        }
        StringBuilder report = new StringBuilder();
        // The report starts with each input's file name followed by a comma, so the type field is
        // preceded by an extra comma.
        for (int i = 0; i < size; i++) {
            report.append(FileUtils.getFileName(paths[i]));
            report.append(",");
        }
        Analytics.reportError(report.append(",type=VideoMerge").append(",result=").append(result).append(",merge=").append(bean.getMergeStyle()).append(",hasMuteVideo=").append(hasMuteVideo).append(",aCodec=").append(bean.getOutputAudioCodec()).append(",aFrequency=").append(bean.getOutputAudioFrequency()).append(",aBitrate=").append(bean.getOutputAudioBitrate()).append(",vCodec=").append(bean.getOutputVideoCodec()).append(",mutePath=").append(FileUtils.getFileName(mutePath)).append(",filter=").append(filter).toString(), 3);
        return result;
    }

    /**
     * Changes playback speed of a video: timestamps are rescaled by setpts and, when the source
     * has audio, tempo is changed by atempo so both stay in step.
     */
    public static int applyVideoSpeed(SpeedBean speedBean) {
        int i = checkInput(speedBean);
        if (i != 0) {
            return i;
        }
        String videoBitrate;
        int bitrate = speedBean.getVideoBitrate();
        // A positive bitrate in bits per second becomes kilobits with rounding: 2500000 gives
        // "2500k"; otherwise MediaUtils.clampBitrate chooses a value from the output and source
        // dimensions.
        if (bitrate > 0) {
            videoBitrate = Math.round(((float) bitrate) / 1000.0f) + "k";
        } else {
            videoBitrate = MediaUtils.clampBitrate(speedBean.getOutputWidth(), speedBean.getOutputHeight(), speedBean.getVideoBitrate(), speedBean.getWidth(), speedBean.getHeight()) + "k";
        }
        // Integer division truncates: 128000 gives "128k", and anything under 1000 gives "0k".
        String audioBitrate = (speedBean.getAudioBitrate() / 1000) + "k";
        boolean isEmpty = TextUtils.isEmpty(speedBean.getAudioCodec());
        StringBuilder stringBuilder = new StringBuilder();
        // setpts divides timestamps by the speed, so speed 2.0 gives "[0:v]setpts=(1/2.0)*PTS[v]"
        // and halves the running time.
        stringBuilder.append("[0:v]setpts=(1/");
        stringBuilder.append(speedBean.getSpeed());
        stringBuilder.append(")*PTS[v]");
        if (!isEmpty) {
            // The audio branch is added only when the bean has an audio codec, and ends with the
            // [a] label so the native call can map it.
            stringBuilder.append(";[0:a]");
            float speed = speedBean.getSpeed();
            // atempo only accepts factors between 0.5 and 2, so chain two of them outside that range
            if (((double) speed) < 0.5d) {
                stringBuilder.append("atempo=0.5,atempo=");
                stringBuilder.append(AspectRatioUtils.divide(speed, 0.5f, 2));
            } else if (speed > 2.0f) {
                stringBuilder.append("atempo=2,atempo=");
                stringBuilder.append(AspectRatioUtils.divide(speed, 2.0f, 2));
            } else {
                stringBuilder.append("atempo=");
                stringBuilder.append(speed);
            }
            // Volume is appended to the same audio chain after the tempo filters and only when it
            // differs from 1.0.
            if (speedBean.getVolume() != 1.0f) {
                stringBuilder.append(",volume=");
                stringBuilder.append(speedBean.getVolume());
            }
            stringBuilder.append("[a]");
        }
        if (!(isEmpty || !TextUtils.isEmpty(stringBuilder) || speedBean.getVolume() == 1.0f)) {
            stringBuilder.append("volume=");
            stringBuilder.append(speedBean.getVolume());
        }
        String filter = stringBuilder.toString();
        int speedVideo = VideoLib.speedVideo(speedBean.getInputPath(), speedBean.getOutputPath(), speedBean.getVideoCodec(), videoBitrate, speedBean.getAudioCodec(), audioBitrate, String.valueOf(speedBean.getSampleRate()), filter);
        if (speedVideo != 0) {
            deleteIfEmpty(speedBean.getOutputPath());
            if (FileUtils.getAvailableSpace(speedBean.getOutputPath()) < 10.0f) {
                speedVideo = 834050;
            }
            Analytics.reportError(FileUtils.getFileName(speedBean.getInputPath()) + ",type=VideoSpeed,result=" + speedVideo + ",vCodec=" + speedBean.getVideoCodec() + ",vBitrate=" + videoBitrate + ",aCodec=" + speedBean.getAudioCodec() + ",filter=" + filter, 4);
        }
        return speedVideo;
    }

    /**
     * Returns true only when the native call writes the cover into a temporary copy and that copy
     * then replaces the output file, by rename or by copy.
     */
    public static boolean addThumbnail(BaseMediaBean baseMediaBean, String coverPath) {
        File file;
        try {
            // The result of mkdirs is not checked; if the directory still does not exist,
            // createTempFile throws and the method returns false.
            File dir = new File(OutputPathUtils.getTempDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The temporary file keeps the output's extension, so the native call can write the
            // same container format.
            file = File.createTempFile("thumb", "." + FileUtils.getExtension(baseMediaBean.getOutputPath()), dir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The native call reads the existing output and writes the version with the cover to the
        // temporary path; the output is replaced only after it returns 0.
        if (VideoLib.addMp3Thumbnail(baseMediaBean.getOutputPath(), file.getAbsolutePath(), coverPath) == 0) {
            File target = new File(baseMediaBean.getOutputPath());
            // Renaming can fail when source and target are on different file systems, so copying
            // is the fallback, and the temporary file is deleted after copying whatever the copy's
            // outcome.
            boolean renamed = file.renameTo(target);
            if (!renamed) {
                renamed = FileUtils.copyFile(file, target);
                file.delete();
            }
            return renamed;
        }
        // On native failure the original output is left as it was and only the temporary file is
        // removed.
        file.delete();
        return false;
    }

    /**
     * Format indexes 1 and 2 both map to "aac"; any other index is looked up in
     * CodecTable.audioFormats and must be within that array.
     */
    private static String getAudioCodecName(int i) {
        if (i == 1 || i == 2) {
            return "aac";
        }
        return CodecTable.audioFormats[i];
    }

    /**
     * Parses the requested rate, falling back to sampleRates[3] when it cannot be parsed, then
     * clamps it: mp3 and ac3 are capped at sampleRates[3], other formats at 192000, and all
     * results are raised to at least sampleRates[0].
     */
    public static int computeAudioBitrate(String rate, String format) {
        int[] sampleRates = CodecTable.sampleRates;
        int fallback = sampleRates[3];
        int value = MediaUtils2.parseInt(rate, fallback);
        if ("mp3".equals(format) || "ac3".equals(format)) {
            value = Math.min(value, fallback);
        } else {
            value = Math.min(value, 192000);
        }
        return Math.max(value, sampleRates[0]);
    }

    /**
     * Trims an audio range and changes its tempo in one native call; on success, mp3 and flac
     * outputs get the input's embedded cover copied in.
     */
    public static int applyAudioSpeed(SpeedBean speedBean) {
        int i = checkInput(speedBean);
        if (i != 0) {
            return i;
        }
        // The bean's sample rate is clamped by computeAudioBitrate according to the output format
        // before it is passed to the native call.
        int frequency = computeAudioBitrate(String.valueOf(speedBean.getSampleRate()), speedBean.getOutputFormat());
        // The start is raised to at least 100 ms, so a start of 0 becomes 0.1 s; the length below
        // uses the unclamped start.
        float startTime = ((float) Math.max(speedBean.getStartTime(), 100)) / 1000.0f;
        float length = AspectRatioUtils.divide((((float) speedBean.getEndTime()) * 1.0f) - ((float) speedBean.getStartTime()), 1000.0f, 3);
        StringBuilder sb = new StringBuilder();
        // Start and length are passed through AspectRatioUtils.divide with the speed at three
        // digits, so they are measured on the sped-up timeline; at speed 1.0 they stay as
        // computed.
        if (speedBean.getSpeed() != 1.0f) {
            startTime = AspectRatioUtils.divide(startTime, speedBean.getSpeed(), 3);
        }
        if (speedBean.getSpeed() != 1.0f) {
            length = AspectRatioUtils.divide(length, speedBean.getSpeed(), 3);
        }
        float speed = speedBean.getSpeed();
        if (((double) speed) < 0.5d) {
            sb.append("atempo=0.5,atempo=");
            sb.append(AspectRatioUtils.divide(speed, 0.5f, 2));
        } else if (speed > 2.0f) {
            sb.append("atempo=2,atempo=");
            sb.append(AspectRatioUtils.divide(speed, 2.0f, 2));
        } else {
            sb.append("atempo=");
            sb.append(speed);
        }
        // The audio bitrate is passed as the raw number from the bean, not converted to a "k"
        // string as applyVideoSpeed does.
        i = VideoLib.speedAudio(speedBean.getInputPath(), speedBean.getOutputPath(), String.valueOf(startTime), String.valueOf(length), speedBean.getAudioCodec(), String.valueOf(speedBean.getAudioBitrate()), String.valueOf(frequency), sb.toString());
        if (i != 0) {
            deleteIfEmpty(speedBean.getOutputPath());
            if (FileUtils.getAvailableSpace(speedBean.getOutputPath()) < 10.0f) {
                i = 834050;
            }
            Analytics.reportError(FileUtils.getFileName(speedBean.getInputPath()) + ",type=AudioSpeed" + ",result=" + i + ",startTime=" + startTime + ",length=" + length + ",aCodec=" + speedBean.getAudioCodec() + ",aBitrate=" + speedBean.getAudioBitrate() + ",aFrequency=" + frequency + ",filter=" + sb, 14);
        } else if ("mp3".equals(speedBean.getOutputFormat()) || "flac".equals(speedBean.getOutputFormat())) {
            String cover = MediaUtils.extractCover(speedBean.getInputPath());
            if (!TextUtils.isEmpty(cover)) {
                addThumbnail(speedBean, cover);
            }
        }
        return i;
    }

    /**
     * Does nothing when the native library is not loaded. resetConverter sets the flag back to 0.
     */
    public static void cancel() {
        if (isLibLoaded()) {
            VideoLib.setCancelFlag(9527);
        }
    }

    /**
     * Must be called before starting a new job after cancel, or the flag value 9527 stays set in
     * the native library.
     */
    public static void resetConverter() {
        if (isLibLoaded()) {
            VideoLib.setCancelFlag(0);
        }
    }

    /**
     * Validation order is: the paths array exists, every path is a valid file, then the output's
     * parent directory exists or can be made, and only then whether the native library is loaded.
     * An empty array passes the path checks.
     */
    private static int checkMultiInput(BaseMediaBean baseMediaBean, String[] paths) {
        if (paths == null) {
            return 834053;
        }
        for (String path : paths) {
            if (!FileUtils.isValidFile(path, false)) {
                return 834053;
            }
        }
        File file = new File(baseMediaBean.getOutputPath());
        File parentFile = file.getParentFile();
        // The library check comes last, so a job with valid paths but no native library returns
        // 834049, and a parent directory that cannot be created returns 834051.
        if (parentFile.exists() || parentFile.mkdirs()) {
            return isLibLoaded() ? 0 : 834049;
        } else {
            return 834051;
        }
    }

    /**
     * The single-input counterpart of checkMultiInput, with the same result codes in the same
     * order.
     */
    private static int checkInput(BaseMediaBean baseMediaBean) {
        if (!FileUtils.isValidFile(baseMediaBean.getInputPath(), false)) {
            return 834053;
        }
        File file = new File(baseMediaBean.getOutputPath());
        File parentFile = file.getParentFile();
        if (parentFile.exists() || parentFile.mkdirs()) {
            return isLibLoaded() ? 0 : 834049;
        } else {
            return 834051;
        }
    }

    /**
     * Keeps one range of an audio file, applying volume, tempo and fades in a single filter chain,
     * and tags the output with the bean's metadata.
     */
    public static int cutAudio(AudioCutterBean cutterBean) {
        int i = checkInput(cutterBean);
        if (i != 0) {
            return i;
        }
        int frequency = computeAudioBitrate(cutterBean.getSampleRate(), cutterBean.getOutputFormat());
        // As in applyAudioSpeed, the start is at least 0.1 s while the length is taken from the
        // raw start and end.
        float startTime = ((float) Math.max(cutterBean.getStartTime(), 100)) / 1000.0f;
        float length = AspectRatioUtils.divide((((float) cutterBean.getEndTime()) * 1.0f) - ((float) cutterBean.getStartTime()), 1000.0f, 3);
        StringBuilder filter = new StringBuilder();
        // The parts are ordered volume, tempo, fade in, fade out; volume 0.5 with fade in 2000
        // from start 0 gives "volume=0.5,afade=in:st=0.1:d=2.0".
        if (cutterBean.getVolume() != 1.0f) {
            filter.append("volume=");
            filter.append(cutterBean.getVolume());
            if (cutterBean.getFadeIn() > 0 || cutterBean.getFadeOut() > 0 || cutterBean.getSpeed() != 1.0f) {
                filter.append(",");
            }
        }
        // The speed is appended directly as one atempo factor, and start and length are rescaled
        // first so the fade-in below starts at the rescaled start.
        if (cutterBean.getSpeed() != 1.0f) {
            startTime = AspectRatioUtils.divide(startTime, cutterBean.getSpeed(), 3);
            length = AspectRatioUtils.divide(length, cutterBean.getSpeed(), 3);
            filter.append("atempo=");
            filter.append(cutterBean.getSpeed());
            if (cutterBean.getFadeIn() > 0 || cutterBean.getFadeOut() > 0) {
                filter.append(",");
            }
        }
        if (cutterBean.getFadeIn() > 0) {
            filter.append("afade=in:st=");
            filter.append(startTime);
            filter.append(":d=");
            filter.append(((float) cutterBean.getFadeIn()) / 1000.0f);
            if (cutterBean.getFadeOut() > 0) {
                filter.append(",");
            }
        }
        // The fade-out start is the end time passed through AspectRatioUtils.divide with the
        // speed, minus the fade length, via AspectRatioUtils.subtract at three digits.
        if (cutterBean.getFadeOut() > 0) {
            float end = AspectRatioUtils.divide(((float) cutterBean.getEndTime()) / 1000.0f, cutterBean.getSpeed(), 3);
            float fadeOut = ((float) cutterBean.getFadeOut()) / 1000.0f;
            filter.append("afade=out:st=");
            filter.append(AspectRatioUtils.subtract(end, fadeOut, 3));
            filter.append(":d=");
            filter.append(fadeOut);
        }
        // The codec name comes from getAudioCodecName for the bean's format index, while the cover
        // check below uses the output format string.
        int result = VideoLib.cutAudio(cutterBean.getInputPath(), cutterBean.getOutputPath(), String.valueOf(startTime), String.valueOf(length), cutterBean.getBitrate(), String.valueOf(frequency), getAudioCodecName(cutterBean.getFormatIndex()), cutterBean.getChannels(), filter.toString(), cutterBean.getExtraOptions(), cutterBean.getTitle(), cutterBean.getArtist(), cutterBean.getAlbum(), cutterBean.getGenre(), cutterBean.getTrack(), cutterBean.getYear());
        if (result != 0) {
            deleteIfEmpty(cutterBean.getOutputPath());
            if (FileUtils.getAvailableSpace(cutterBean.getOutputPath()) < 10.0f) {
                result = 834050;
            }
            Analytics.reportError(FileUtils.getFileName(cutterBean.getInputPath()) + ",type=AudioCutSide" + ",result=" + result + ",startTime=" + startTime + ",length=" + length + ",bitrate=" + cutterBean.getBitrate() + ",frequency=" + frequency + ",format=" + getAudioCodecName(cutterBean.getFormatIndex()) + ",filter=" + filter, 12);
        } else if ("mp3".equals(cutterBean.getOutputFormat()) || "flac".equals(cutterBean.getOutputFormat())) {
            String cover = MediaUtils.extractCover(cutterBean.getInputPath());
            if (!TextUtils.isEmpty(cover)) {
                addThumbnail(cutterBean, cover);
            }
        }
        return result;
    }

    /**
     * Cuts a video range, copying the video stream when the bean allows it and it is not
     * stabilized, and otherwise re-encoding at a bitrate from MediaUtils.getCutterBitrate.
     */
    public static int cut(CutterBean cutterBean) {
        int i = checkInput(cutterBean);
        if (i != 0) {
            return i;
        }
        boolean videoCopy;
        // Stabilization needs a re-encode, so it overrides the copy permission.
        if (!cutterBean.isStabilized() && cutterBean.isCopyAllowed()) {
            videoCopy = true;
        } else {
            videoCopy = false;
        }
        float start = ((float) cutterBean.getStartTime()) / 1000.0f;
        float length = ((float) (cutterBean.getEndTime() - cutterBean.getStartTime())) / 1000.0f;
        float volume = cutterBean.getVolume();
        // An empty volume filter is passed when the volume is exactly 1.0.
        String volumeFilter = volume != 1.0f ? String.format("volume=%s", Float.valueOf(volume)) : "";
        // Seek the input to shortly before the start, then trim from that offset
        float offset = videoCopy ? 30 : 15;
        String inputStartTime;
        // Seeking uses a lead of 30 s when copying and 15 s when re-encoding: a start of 100 s
        // while copying gives an input start of "70.0" and an offset of 30.0, while a start of 10
        // s gives no input seek and an offset of 10.0.
        if (start > offset) {
            inputStartTime = String.valueOf(start - offset);
        } else {
            offset = start;
            inputStartTime = null;
        }
        String resolution;
        // The bean is changed in place, so after this call its output width and height are the
        // even values, e.g. 1081 becomes 1080.
        if (cutterBean.getOutputWidth() > 0 && cutterBean.getOutputHeight() > 0) {
            // Encoders need even dimensions
            if (cutterBean.getOutputHeight() % 2 == 1) {
                cutterBean.setOutputHeight(cutterBean.getOutputHeight() - 1);
            }
            if (cutterBean.getOutputWidth() % 2 == 1) {
                cutterBean.setOutputWidth(cutterBean.getOutputWidth() - 1);
            }
            resolution = cutterBean.getOutputWidth() + "x" + cutterBean.getOutputHeight();
        } else {
            resolution = null;
        }
        // The bitrate is null when video is copied, since no encoder runs.
        String bitrate = !videoCopy ? MediaUtils.getCutterBitrate(cutterBean) + "k" : null;
        // Seek start and offset are separate arguments: the input is seeked to inputStartTime and
        // the cut then begins offset seconds later for length seconds.
        int result = VideoLib.cutVideo(cutterBean.getInputPath(), cutterBean.getOutputPath(), inputStartTime, String.valueOf(offset), String.valueOf(length), resolution, videoCopy, cutterBean.isAudioCopy(), bitrate, volumeFilter, cutterBean.getAudioCodec());
        if (result != 0) {
            deleteIfEmpty(cutterBean.getOutputPath());
            if (FileUtils.getAvailableSpace(cutterBean.getOutputPath()) < 10.0f) {
                result = 834050;
            }
            Analytics.reportError(FileUtils.getFileName(cutterBean.getInputPath()) + ",type=videoCut,result=" + result + ",inputStartTime=" + inputStartTime + ",startTime=" + offset + ",length=" + length + ",aCodec=" + cutterBean.getAudioCodec() + ",vCodec=" + cutterBean.getVideoCodec() + ",resolution=" + resolution + ",videoCopy=" + videoCopy + ",audioCopy=" + cutterBean.isAudioCopy() + ",bitrate=" + bitrate + ",volume=" + volumeFilter, 2);
        }
        return result;
    }

    /**
     * Removes the range between start and end from an audio file and keeps what is before and
     * after it, passing the total duration so the native code can locate the tail.
     */
    public static int cutAudioAlternate(AudioCutterBean cutterBean) {
        int i = checkInput(cutterBean);
        if (i != 0) {
            return i;
        }
        long duration = cutterBean.getDuration();
        float total = ((float) duration) / 1000.0f;
        float start = ((float) cutterBean.getStartTime()) / 1000.0f;
        float end = ((float) cutterBean.getEndTime()) / 1000.0f;
        // Removing the whole file would leave nothing, so keep the first half second
        if (end - start == total && duration > 500) {
            start = 0.5f;
        }
        int frequency = computeAudioBitrate(cutterBean.getSampleRate(), cutterBean.getOutputFormat());
        // Volume and speed are sent as null when they are exactly 1.0, so the native call receives
        // no value for them.
        String volume = cutterBean.getVolume() != 1.0f ? String.valueOf(cutterBean.getVolume()) : null;
        String speed = cutterBean.getSpeed() != 1.0f ? String.valueOf(cutterBean.getSpeed()) : null;
        StringBuilder fadeInBuilder = new StringBuilder();
        StringBuilder fadeOutBuilder = new StringBuilder();
        // The fade-out starts fadeOut before the end of what remains: duration 60000, start 10000,
        // end 20000 and fade-out 3000 give (10000 + 60000 - 20000 - 3000) / 1000 = 47.0 on a 50 s
        // result.
        float fadeOutStart = ((float) (cutterBean.getStartTime() + duration - cutterBean.getEndTime() - cutterBean.getFadeOut())) / 1000.0f;
        // The fade-in always starts at 0.0, the beginning of the output, and uses "t=in" syntax
        // unlike cutAudio's chain.
        if (cutterBean.getFadeIn() > 0) {
            fadeInBuilder.append("afade=t=in:st=");
            fadeInBuilder.append(0.0f);
            fadeInBuilder.append(":d=");
            fadeInBuilder.append(((float) cutterBean.getFadeIn()) / 1000.0f);
        }
        if (cutterBean.getFadeOut() > 0) {
            fadeOutBuilder.append("afade=t=out:st=");
            fadeOutBuilder.append(fadeOutStart);
            fadeOutBuilder.append(":d=");
            fadeOutBuilder.append(((float) cutterBean.getFadeOut()) / 1000.0f);
        }
        String fadeIn = fadeInBuilder.toString();
        String fadeOut = fadeOutBuilder.toString();
        // Start, end and total are sent as seconds; the fade strings are empty when their length
        // is 0.
        int cutMiddleAudio = VideoLib.cutMiddleAudio(cutterBean.getInputPath(), cutterBean.getOutputPath(), String.valueOf(start), String.valueOf(end), String.valueOf(total), cutterBean.getBitrate(), String.valueOf(frequency), getAudioCodecName(cutterBean.getFormatIndex()), cutterBean.getChannels(), volume, speed, fadeIn, fadeOut, cutterBean.getTitle(), cutterBean.getArtist(), cutterBean.getAlbum(), cutterBean.getGenre(), cutterBean.getTrack(), cutterBean.getYear());
        if (cutMiddleAudio != 0) {
            deleteIfEmpty(cutterBean.getOutputPath());
            if (FileUtils.getAvailableSpace(cutterBean.getOutputPath()) < 10.0f) {
                cutMiddleAudio = 834050;
            }
            Analytics.reportError(FileUtils.getFileName(cutterBean.getInputPath()) + ",type=AudioCutMiddle" + ",result=" + cutMiddleAudio + ",startTime=" + start + ",endTime=" + end + ",bitrate=" + cutterBean.getBitrate() + ",frequency=" + frequency + ",format=" + getAudioCodecName(cutterBean.getFormatIndex()) + ",volume=" + volume + ",speed=" + cutterBean.getSpeed() + ",fadeIn=" + fadeIn + ",fadeOut=" + fadeOut, 11);
        } else if ("mp3".equals(cutterBean.getOutputFormat()) || "flac".equals(cutterBean.getOutputFormat())) {
            String cover = MediaUtils.extractCover(cutterBean.getInputPath());
            if (!TextUtils.isEmpty(cover)) {
                addThumbnail(cutterBean, cover);
            }
        }
        return cutMiddleAudio;
    }

    /**
     * Deletes each listed temporary file that exists and logs the delete result under the "FFLib"
     * tag; a null or empty list does nothing, and any exception is printed and ignored.
     */
    private static void deleteTempFiles(MultiCommandBean multiCommandBean) {
        try {
            String[] tempFiles = multiCommandBean.getTempFiles();
            if (tempFiles != null && tempFiles.length > 0) {
                for (String path : tempFiles) {
                    File file = new File(path);
                    if (file.exists()) {
                        Logger.log("FFLib", path + " delete result=" + file.delete());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only a zero-length file, so failed jobs that wrote partial data keep their output; a
     * null or empty path, or a missing file, does nothing.
     */
    public static void deleteIfEmpty(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    if (file.length() == 0) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts audio to the codec at CodecTable.audioCodecs for the bean's format index, recording
     * start, failure or success with ConversionTracker instead of Analytics.
     */
    public static int convertSpecialFormat(FormatBean formatBean) {
        int i = checkInput(formatBean);
        if (i != 0) {
            return i;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String codec = CodecTable.audioCodecs[formatBean.getFormatIndex()];
        int frequency = computeAudioBitrate(formatBean.getSampleRate(), formatBean.getOutputFormat());
        String channels = formatBean.getChannels();
        // A vorbis codec always gets "2" channels; other codecs use the bean's channel string.
        String channelArg = "vorbis".equals(codec) ? "2" : channels;
        // The tracking parameters have the form "orgAc=<source codec>&ac=<target codec>".
        StringBuilder append = stringBuilder.append("orgAc=");
        append.append(formatBean.getAudioCodec());
        append.append("&");
        stringBuilder.append("ac=");
        stringBuilder.append(codec);
        // The tracking key joins input extension and output format, e.g. "wavTomp3"; the same key
        // is used for the start and for the failure or success event.
        String key = String.format("%sTo%s", FileUtils.getExtension(formatBean.getInputPath()), formatBean.getOutputFormat());
        ConversionTracker.trackStart("Audio", key, stringBuilder.toString());
        i = VideoLib.formatAudio(formatBean.getInputPath(), formatBean.getOutputPath(), codec, formatBean.getBitrate(), String.valueOf(frequency), channelArg, formatBean.getTitle(), formatBean.getArtist(), formatBean.getAlbum(), formatBean.getGenre(), formatBean.getTrack(), formatBean.getYear());
        if (i != 0) {
            deleteIfEmpty(formatBean.getOutputPath());
            // The failure is tracked before the space check, so it is recorded even when the
            // returned code is then replaced by 834050.
            ConversionTracker.trackFailure(key);
            if (FileUtils.getAvailableSpace(formatBean.getOutputPath()) < 10.0f) {
                i = 834050;
            }
        } else {
            if ("mp3".equals(formatBean.getOutputFormat()) || "flac".equals(formatBean.getOutputFormat())) {
                String cover = MediaUtils.extractCover(formatBean.getInputPath());
                if (!TextUtils.isEmpty(cover)) {
                    addThumbnail(formatBean, cover);
                }
            }
            EventTracker.logEvent("FormatConverter", "Audio_" + formatBean.getOutputFormat());
            ConversionTracker.trackSuccess(key);
        }
        return i;
    }

    /**
     * Remuxes or re-encodes a video into the output container, copying each stream whose codec the
     * container accepts and otherwise switching to the container's first listed codec.
     */
    public static int convertFormat(FormatBean formatBean) {
        int i = checkInput(formatBean);
        if (i != 0) {
            return i;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String videoCodec = formatBean.getVideoCodec();
        String audioCodec = formatBean.getAudioCodec();
        // An empty audio codec becomes the literal "null", which goes into the tracking text and
        // into the codec lookup below.
        if (TextUtils.isEmpty(audioCodec)) {
            audioCodec = "null";
        }
        // The tracking parameters are built from the source codecs before they are mapped, so they
        // show what the input held.
        StringBuilder append = stringBuilder.append("vc=");
        append.append(videoCodec);
        append.append("&");
        stringBuilder.append("ac=");
        stringBuilder.append(audioCodec);
        String format = formatBean.getOutputFormat();
        String extension = FileUtils.getExtension(formatBean.getInputPath());
        // An mp3 source sets the frequency to "44100" and, when the target accepts mp3, the audio
        // is re-encoded as mp3 at that rate instead of copied.
        String frequency = "mp3".equals(audioCodec) ? "44100" : null;
        // Index 0 holds the video codecs the target container accepts, index 1 the audio codecs
        List<List<String>> list = (List) CodecTable.getCodecMap().get(format);
        if (list != null) {
            List<String> videoCodecs = list.get(0);
            // h264 inside an avi input keeps the name "h264", so it is re-encoded rather than
            // copied even when the target accepts h264.
            if ("avi".equals(extension) && "h264".equals(videoCodec)) {
                videoCodec = "h264";
            } else if (videoCodecs.contains(videoCodec)) {
                videoCodec = "copy";
            } else {
                videoCodec = videoCodecs.get(0);
            }
            List<String> audioCodecs = list.get(1);
            // When the format has no entry in the codec map, both codecs are passed through
            // unchanged, including the "null" placeholder.
            if (audioCodecs.contains(audioCodec)) {
                audioCodec = !TextUtils.isEmpty(frequency) ? "mp3" : "copy";
            } else {
                audioCodec = audioCodecs.get(0);
            }
        }
        String key = String.format("%sTo%s", extension, format);
        ConversionTracker.trackStart("Video", key, stringBuilder.toString());
        // The preset is chosen by the bean's format index from CodecTable.videoPresets,
        // independently of the codec mapping.
        i = VideoLib.formatVideo(formatBean.getInputPath(), formatBean.getOutputPath(), CodecTable.videoPresets[formatBean.getFormatIndex()], videoCodec, audioCodec, format, frequency);
        if (i != 0) {
            deleteIfEmpty(formatBean.getOutputPath());
            ConversionTracker.trackFailure(key);
            if (FileUtils.getAvailableSpace(formatBean.getOutputPath()) < 10.0f) {
                i = 834050;
            }
        } else {
            EventTracker.logEvent("FormatConverter", "Video_" + formatBean.getOutputFormat());
            ConversionTracker.trackSuccess(key);
        }
        return i;
    }

    /**
     * Returns null without the native library; otherwise returns whatever the native waveform call
     * produces for the path and the integer argument.
     */
    public static byte[] getWaveform(String path, int i) {
        if (!isLibLoaded()) {
            return null;
        }
        return VideoLib.nativeGenerateWaveformData(path, i);
    }

    public static Map<String, String> getAudioInfo(String path) {
        return getMediaInfo(path, true);
    }

    /**
     * Returns null when the native library is not loaded, so callers must handle a missing
     * message.
     */
    public static String getErrorText(int i) {
        if (isLibLoaded()) {
            return VideoLib.nativeErrorMessage(i);
        }
        return null;
    }

    /**
     * Picks an output sample rate from the table index, adjusting it to the requested bitrate
     * unless the encoder is "copy".
     */
    public static int getSampleRate(ConvertBean convertBean) {
        int sampleRateIndex = convertBean.getSampleRateIndex();
        String bitrate = convertBean.getBitrate();
        String format = convertBean.getEncoder();
        int channels = CodecTable.channelCounts[convertBean.getChannels()];
        int sampleRate = CodecTable.sampleRates[sampleRateIndex];
        // With stream copy the table rate is returned without looking at the bitrate string.
        if ("copy".equals(format)) {
            return sampleRate;
        }
        try {
            // Bitrate is given as e.g. "128k"
            int parseInt = Integer.parseInt(bitrate.substring(0, bitrate.length() - 1));
            // The bitrate's last character is dropped before parsing: "192k" gives 192 and a floor
            // of 44100, "128k" gives 128 and a floor of 16000.
            if (parseInt > 130) {
                return Math.max(sampleRate, 44100);
            }
            if (parseInt > 100) {
                return Math.max(sampleRate, 16000);
            }
            // Stereo AC-3 below 64 kbit/s is lowered to 22050 when the table rate is 44100 or
            // more, e.g. "48k" with 48000 becomes 22050.
            if ("ac3".equalsIgnoreCase(format) && channels == 2 && parseInt < 64 && sampleRate >= 44100) {
                return 22050;
            }
            return sampleRate;
        } catch (NumberFormatException e) {
            return sampleRate;
        }
    }

    private static Map<String, String> getMediaInfo(String path, boolean audio) {
        return parseInfoMap(queryMediaInfo(path, audio));
    }

    /**
     * Returns null for a null path, a missing or empty file, or an unloaded library; otherwise the
     * native info string, with any Throwable from the native call printed and turned into null.
     */
    public static String queryMediaInfo(String path, boolean audio) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        if (!isLibLoaded()) {
            return null;
        }
        try {
            if (audio) {
                return VideoLib.nativeGetAudioInfo(path);
            }
            return VideoLib.nativeGetVideoInfo(path);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static Map<String, String> getVideoInfo(String path) {
        return getMediaInfo(path, false);
    }

    /**
     * Every native call in this class is guarded by this check, either directly or through
     * checkInput and checkMultiInput.
     */
    private static boolean isLibLoaded() {
        return NativeLoader.isLoaded();
    }

    /**
     * Merges the input files in the bean's order using its filter, passing the input count as text
     * to the native call.
     */
    public static int mergeAudio(AudioMergerBean audioMergerBean) {
        String[] inputPaths = audioMergerBean.getInputPaths();
        int checkMultiInput = checkMultiInput(audioMergerBean, inputPaths);
        if (checkMultiInput != 0) {
            return checkMultiInput;
        }
        int length = inputPaths.length;
        // The count passed to the native call is the length of the array validated above, so it
        // matches the number of inputs the filter receives.
        checkMultiInput = VideoLib.mergerToMp3(audioMergerBean.getInputPaths(), audioMergerBean.getOutputPath(), audioMergerBean.getFilter(), Integer.toString(length), String.valueOf(audioMergerBean.getSampleRate()), audioMergerBean.getBitrate());
        if (checkMultiInput != 0) {
            deleteIfEmpty(audioMergerBean.getOutputPath());
            if (FileUtils.getAvailableSpace(audioMergerBean.getOutputPath()) < 10.0f) {
                checkMultiInput = 834050;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                stringBuilder.append(FileUtils.getFileName(audioMergerBean.getInputPaths()[i]));
                stringBuilder.append(",");
            }
            stringBuilder.append(",type=AudioMerge").append(",result=").append(checkMultiInput).append(",size=").append(length).append(",filter=").append(audioMergerBean.getFilter()).append(",bitrate=").append(audioMergerBean.getBitrate()).append(",frequency=").append(audioMergerBean.getSampleRate());
            Analytics.reportError(stringBuilder.toString(), 13);
        }
        return checkMultiInput;
    }

    /**
     * Parses "key=value" pairs separated by commas: "a=1,b=x=y,c" gives a→"1" and b→"x=y", drops
     * "c", and a repeated key keeps its last value; null input gives null.
     */
    public static Map<String, String> parseInfoMap(String info) {
        if (info == null) {
            return null;
        }
        Map<String, String> hashMap = new HashMap<>();
        for (String entry : info.split(",")) {
            // Splitting at the first '=' only lets values contain '=' but not ',', since commas
            // already separate the entries.
            String[] split = entry.split("=", 2);
            if (split.length == 2) {
                hashMap.put(split[0], split[1]);
            }
        }
        return hashMap;
    }

    /**
     * Runs a list of native commands in order, stopping at the first nonzero result, while
     * publishing per-command progress to the ConvertManager singleton.
     */
    public static int runCommandBatch(MultiCommandBean multiCommandBean) {
        int checkMultiInput = checkMultiInput(multiCommandBean, multiCommandBean.getInputPaths());
        if (checkMultiInput != 0) {
            return checkMultiInput;
        }
        float f = 0.0f;
        // An empty command list runs nothing and returns the validation result of 0.
        for (CommandBean commandBean : multiCommandBean.getCommands()) {
            ConvertManager.getInstance().setMultiTotalTime((int) commandBean.getTotalTime());
            ConvertManager.getInstance().setMultiCurrentPercent(commandBean.getPercent());
            // The last percent is the sum of earlier commands' percents, so with shares 30 and 70
            // the second command starts from 30; the progress fields are set before each command
            // runs.
            ConvertManager.getInstance().setMultiLastPercent(f);
            f += commandBean.getPercent();
            checkMultiInput = VideoLib.runMultiCommands(commandBean.getCommand());
            if (checkMultiInput != 0) {
                break;
            }
        }
        // Temporary files are removed after the loop whether the batch succeeded or failed.
        deleteTempFiles(multiCommandBean);
        if (checkMultiInput != 0) {
            deleteIfEmpty(multiCommandBean.getOutputPath());
            // A failure with low space returns 834050 directly; unlike the other jobs, no
            // Analytics report is sent here.
            if (FileUtils.getAvailableSpace(multiCommandBean.getOutputPath()) < 10.0f) {
                return 834050;
            }
        }
        return checkMultiInput;
    }
}
