package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsavia.videotomp3.AudioCutterActivity;
import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.application.BaseFragment;
import com.torsavia.videotomp3.compress.VideoCompressActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.speed.VideoSpeedActivity;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * MainActivity's tools page: one button per tool. A tool starts at the picker, with the pick type,
 * media type (1 video, 3 audio), merge flag (the picker's multi-select lists) and target screen its
 * code expects. Without storage access the tool waits for MainActivity's permission request and
 * goes on in onPermissionGranted.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final int[] BUTTONS = {R.id.home_vtm, R.id.home_batch, R.id.home_audio_merge,
            R.id.home_audio_format, R.id.home_video_format, R.id.home_video_cut, R.id.home_audio_cut,
            R.id.home_video_merge, R.id.home_video_speed, R.id.home_audio_speed, R.id.home_compress,
            R.id.home_feedback};

    /** The picker of the tool that waits for the storage permission. */
    private Intent pendingTool;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page, container, false);
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (!isActive()) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        if (view.getId() == R.id.home_feedback) {
            activity.openFeedback();
            return;
        }
        pendingTool = toolIntent(view.getId());
        // Any action but 2 (the output tab) comes back here once granted.
        if (activity.requestStoragePermission(1)) {
            onPermissionGranted();
        }
    }

    public void onPermissionGranted() {
        if (pendingTool != null && isActive()) {
            startActivity(pendingTool);
            pendingTool = null;
        }
    }

    /** Batch conversion is the video-to-audio picker's batch button, so both start the same way. */
    private Intent toolIntent(int id) {
        switch (id) {
            case R.id.home_vtm:
            case R.id.home_batch:
                return picker(7, 1, false, ConvertActivity.class);
            case R.id.home_audio_merge:
                return picker(10, 3, true, null);
            case R.id.home_audio_format:
                return picker(4, 3, true, null);
            case R.id.home_video_format:
                return picker(5, 1, true, null);
            case R.id.home_video_cut:
                return picker(8, 1, false, CutterActivity.class);
            case R.id.home_audio_cut:
                return picker(9, 3, false, AudioCutterActivity.class);
            case R.id.home_video_merge:
                return picker(6, 1, true, null);
            case R.id.home_video_speed:
                return picker(12, 1, false, VideoSpeedActivity.class);
            case R.id.home_audio_speed:
                return picker(13, 3, false, null);
            default:
                return picker(14, 1, false, VideoCompressActivity.class);
        }
    }

    /** Pick types without a target hand their selection to their own screens. */
    private Intent picker(int pickType, int mediaType, boolean merge, Class<?> target) {
        Intent intent = new Intent(getActivity(), PickerActivity.class);
        if (target != null) {
            intent.putExtra("r6hXyxYb", target.getName());
        }
        intent.putExtra("YilIilI", mediaType);
        intent.putExtra("Yhl96ilI0", pickType);
        intent.putExtra("x3saYvD2", merge);
        return intent;
    }
}
