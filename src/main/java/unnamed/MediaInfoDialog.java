/*
 * Shows a dialog listing a finished media file's name, folder, size, date, format with codecs,
 * duration and resolution. show asks buildInfoRows for the rows. That method reads the output
 * path, codecs, duration and size from whichever of the five handled bean types it gets, checks
 * that the file exists and formats seven InfoItem rows. show then inflates the layout, shows the
 * dialog and hands the rows to InfoAdapter, whose InfoViewHolder binds each row's icon, title and
 * value. A null bean, another bean type or a missing output file means no dialog appears.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.CutterBean;
import com.torsavia.videotomp3.bean.FormatBean;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.bean.VideoCompressBean;
import com.torsavia.videotomp3.bean.VideoMergeBean;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class MediaInfoDialog {
    public static void show(Context context, BaseMediaBean baseMediaBean){
        if (baseMediaBean == null) {
            return;
        }
        List<InfoItem> infoList = buildInfoRows(context, baseMediaBean);
        // Null from buildInfoRows means an unhandled bean type or a missing output file; both end
        // here without a dialog.
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        View inflate = LayoutInflater.from(context).inflate(R.layout.by, null);
        // show() comes before the findViewById calls because the dialog's views are only reachable
        // once it has been shown; a click on the view found next dismisses it.
        AlertDialog create = new AlertDialog.Builder(context).setView(inflate).setCancelable(true).show();
        View viewById = create.findViewById(R.id.kx);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                create.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) create.findViewById(R.id.u_);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new InfoAdapter(context, infoList));
    }

    /**
     * Returns the seven display rows, or null when the bean is not one of the five handled types
     * or its output file does not exist; the branches differ only in which getters supply path,
     * codecs, duration and size.
     */
    private static List<InfoItem> buildInfoRows(Context context, BaseMediaBean baseMediaBean) {
        File file;
        String videoCodec;
        String audioCodec;
        long duration;
        int width;
        int height;
        List<InfoItem> arrayList = new ArrayList<>();
        if (baseMediaBean instanceof VideoMergeBean) {
            VideoMergeBean videoMergeBean = (VideoMergeBean) baseMediaBean;
            file = new File(videoMergeBean.getOutputPath());
            String outputVideoCodec = videoMergeBean.getOutputVideoCodec();
            audioCodec = videoMergeBean.getOutputAudioCodec();
            videoCodec = outputVideoCodec;
            duration = videoMergeBean.getDuration();
            width = videoMergeBean.getOutputWidth();
            height = videoMergeBean.getOutputHeight();
        } else if (baseMediaBean instanceof FormatBean) {
            FormatBean formatBean = (FormatBean) baseMediaBean;
            // For a video result, codecs are read back from the written file through
            // MediaConverter.getVideoInfo; if that gives null, both codecs become empty strings.
            if (formatBean.isVideo()) {
                Map<String, String> videoInfo = MediaConverter.getVideoInfo(formatBean.getOutputPath());
                if (videoInfo != null) {
                    videoCodec = videoInfo.get("DwOxyfPa");
                    audioCodec = videoInfo.get("wszr2sAQ");
                } else {
                    videoCodec = "";
                    audioCodec = videoCodec;
                }
            } else {
                // An audio-only result takes its codec from the fixed CodecTable by format index
                // and has no video codec; an index outside the table throws
                // ArrayIndexOutOfBoundsException.
                audioCodec = CodecTable.FORMAT_CODECS[formatBean.getFormatIndex()];
                videoCodec = "";
            }
            file = new File(formatBean.getOutputPath());
            duration = formatBean.getDuration();
            width = formatBean.getWidth();
            height = formatBean.getHeight();
        } else if (baseMediaBean instanceof CutterBean) {
            CutterBean cutterBean = (CutterBean) baseMediaBean;
            file = new File(cutterBean.getOutputPath());
            String cutterVideoCodec = cutterBean.getVideoCodec();
            audioCodec = cutterBean.getAudioCodec();
            videoCodec = cutterVideoCodec;
            duration = cutterBean.getDuration();
            width = cutterBean.getOutputWidth();
            height = cutterBean.getOutputHeight();
        } else if (baseMediaBean instanceof SpeedBean) {
            SpeedBean speedBean = (SpeedBean) baseMediaBean;
            file = new File(speedBean.getOutputPath());
            String sourcePath = speedBean.getVideoCodec();
            audioCodec = speedBean.getAudioCodec();
            videoCodec = sourcePath;
            duration = speedBean.getDuration();
            width = speedBean.getOutputWidth();
            height = speedBean.getOutputHeight();
        } else if (!(baseMediaBean instanceof VideoCompressBean)) {
            return null;
        } else {
            // Unlike the other beans, a compress result reports its target size rather than an
            // output size.
            VideoCompressBean videoCompressBean = (VideoCompressBean) baseMediaBean;
            file = new File(videoCompressBean.getOutputPath());
            String outputPath = videoCompressBean.getVideoCodec();
            audioCodec = videoCompressBean.getAudioCodec();
            videoCodec = outputPath;
            duration = videoCompressBean.getDuration();
            width = videoCompressBean.getTargetWidth();
            height = videoCompressBean.getTargetHeight();

        }
        // Checked after the branch so every bean type gets the same guard; the size and date rows
        // below are read from this file.
        if (!file.exists()) {
            return null;
        }
        // Locale.US keeps the numbers in the rows, such as 1280x720, in ASCII digits whatever the
        // device language; the date row still uses the default locale.
        Locale locale = Locale.US;
        arrayList.add(new InfoItem(R.drawable.m5, String.format(locale, "%s: ", context.getString(R.string.j2)), file.getName()));
        // This title comes from a format string filled with an empty argument, not from the "%s: "
        // pattern the other rows use.
        arrayList.add(new InfoItem(R.drawable.ng, String.format(locale, context.getString(R.string.mh), ""), file.getParent()));
        arrayList.add(new InfoItem(R.drawable.nu, String.format(locale, "%s: ", context.getString(R.string.nl)), MediaUtils2.formatSize(file.length())));
        // Style 0 is DateFormat.FULL, the longest date form of the default locale.
        arrayList.add(new InfoItem(R.drawable.k0, String.format(locale, "%s: ", context.getString(R.string.cv)), DateFormat.getDateInstance(0).format(new Date(file.lastModified()))));
        // The value is the extension followed by the video and audio codec in brackets; an empty
        // or null audio codec becomes an empty string, so extension e, video codec v and no audio
        // give "e (v, )".
        arrayList.add(new InfoItem(R.drawable.pg, String.format(locale, "%s: ", context.getString(R.string.f7)), String.format(locale, "%s (%s, %s)", FileUtils.getExtension(file.getName()), videoCodec, !TextUtils.isEmpty(audioCodec) ? audioCodec : "")));
        arrayList.add(new InfoItem(R.drawable.kb, String.format(locale, "%s: ", context.getString(R.string.d9)), TimeFormatUtil.formatDuration(duration, false)));
        // A width of 1280 and a height of 720 give "1280x720".
        arrayList.add(new InfoItem(R.drawable.pq, String.format(locale, "%s: ", context.getString(R.string.lz)), String.format(locale, "%dx%d", Integer.valueOf(width), Integer.valueOf(height))));
        return arrayList;
    }

    /**
     * Adapter over the fixed row list; a null list shows no rows, and binding then leaves the
     * holder unchanged.
     */
    private static class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder> {
        private final LayoutInflater inflater;
        private final List<InfoItem> items;

        public InfoAdapter(Context context, List<InfoItem> list) {
            this.items = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            List<InfoItem> list = this.items;
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(InfoViewHolder infoViewHolder, int position) {
            List<InfoItem> list = this.items;
            if (list != null) {
                InfoItem infoItem = list.get(position);
                infoViewHolder.titleView.setText(infoItem.getTitle());
                // Puts the icon to the left of the title; the zeros leave the top, right and
                // bottom empty.
                infoViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(infoItem.getIconRes(), 0, 0, 0);
                infoViewHolder.valueView.setText(infoItem.getValue());
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public InfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with the parent for its layout params but not attached, because
            // RecyclerView attaches the view itself.
            return new InfoViewHolder(this.inflater.inflate(R.layout.dc, viewGroup, false));
        }
    }

    /**
     * One row: an icon resource id, a label that already ends in its separator, and the display
     * value, all set only by the constructor.
     */
    private static class InfoItem {
        private int iconRes;
        private String title;
        private String value;

        public InfoItem(int iconRes, String title, String value) {
            this.iconRes = iconRes;
            this.title = title;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public String getTitle() {
            return this.title;
        }
    }

    /**
     * Looks up the title and value views once per holder, so binding a row does no view search.
     */
    private static class InfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView valueView;

        public InfoViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.a3t);
            this.valueView = (TextView) view.findViewById(R.id.a1k);
        }
    }
}
