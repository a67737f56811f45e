/*
 * Supplies the OutputActivity pages' list through CategoryFragment's hooks: createAdapter builds
 * and sets up an OutputPageAdapter, attachAdapter binds it to the activity and layout manager, and
 * releaseAdapter lets it go.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.OutputActivity;

/**
 * CategoryFragment for OutputActivity, whose pages use OutputPageAdapter.
 */
public class OutputFragment extends CategoryFragment {

    public OutputPageAdapter adapter;

    public static OutputFragment newInstance(boolean isVideo, byte type, boolean showPathButton) {
        return withArgs(new OutputFragment(), isVideo, type, showPathButton);
    }

    @Override
    void createAdapter(boolean isVideo, byte type, boolean showPathButton) {
        adapter = new OutputPageAdapter();
        adapter.setMode(isVideo, type);
        adapter.setShowMore(showPathButton);
    }

    @Override
    RecyclerView.Adapter<?> attachAdapter(LinearLayoutManager layoutManager) {
        // This uses the adapter made in createAdapter, so that hook must run first. The cast means
        // this fragment only works inside an OutputActivity.
        adapter.attach((OutputActivity) getActivity(), layoutManager);
        return adapter;
    }

    @Override
    void releaseAdapter() {
        adapter.release();
    }
}
