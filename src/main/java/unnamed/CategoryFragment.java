/*
 * Shows the output_page layout: a RecyclerView list and an empty view, backed by an
 * OutputListAdapter built from (isVideo, type, showPathButton). The factory stores these three
 * values in the arguments and builds the adapter at once, so the host can fill it before any view
 * exists. When the system recreates the fragment, onCreate rebuilds the adapter from the
 * arguments. showEmpty and showContent record a flag that is applied whenever the views exist.
 * createAdapter, attachAdapter and releaseAdapter are the steps a subclass can replace.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.MainActivity;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * One page of MainActivity's outputs: the list of one output type (5: all types), or a short
 * text when it has nothing. The hosting page fills the adapter; showEmpty and showContent pick
 * what is shown. OutputFragment is the same page for OutputActivity.
 */
public class CategoryFragment extends Fragment {

    public OutputListAdapter adapter;
    private View listView;
    private View emptyView;
    private boolean empty;

    public static CategoryFragment newInstance(boolean isVideo, byte type, boolean showPathButton) {
        return withArgs(new CategoryFragment(), isVideo, type, showPathButton);
    }

    /**
     * The method is generic so a subclass gets the same arguments and adapter setup and still
     * receives its own type back.
     */
    static <T extends CategoryFragment> T withArgs(T fragment, boolean isVideo, byte type, boolean showPathButton) {
        Bundle args = new Bundle();
        args.putBoolean("isVideo", isVideo);
        args.putByte("type", type);
        args.putBoolean("showPathButton", showPathButton);
        fragment.setArguments(args);
        // The adapter is built here, not in onCreate, so the caller can use the adapter field
        // right after newInstance.
        fragment.createAdapter(isVideo, type, showPathButton);
        return fragment;
    }

    void createAdapter(boolean isVideo, byte type, boolean showPathButton) {
        adapter = new OutputListAdapter();
        adapter.setOutputMode(isVideo, type);
        adapter.setShowFooter(showPathButton);
    }

    RecyclerView.Adapter<?> attachAdapter(LinearLayoutManager layoutManager) {
        // The host is cast to MainActivity, so any other host activity makes this throw a
        // ClassCastException.
        adapter.attachActivity((MainActivity) getActivity());
        return adapter;
    }

    void releaseAdapter() {
        adapter.releaseResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system recreates gets its adapter back from its arguments.
        Bundle args = getArguments();
        // This runs only when the fragment is restored from saved state. A fresh fragment already
        // has its adapter from withArgs, and rebuilding here would replace the adapter the host
        // filled.
        if (savedInstanceState != null && args != null) {
            createAdapter(args.getBoolean("isVideo"), args.getByte("type"), args.getBoolean("showPathButton"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.output_page, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.output_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(attachAdapter(layoutManager));
        listView = recyclerView;
        emptyView = view.findViewById(R.id.output_empty);
        // Applies an empty or content state that was requested before the view existed.
        updateViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's resources go with the view, but the adapter itself is kept, so a new view
        // reattaches it. Clearing listView makes updateViews skip until the next onCreateView.
        releaseAdapter();
        listView = null;
    }

    public boolean isAlive() {
        // Callers can check this before touching the page. It is true only while the fragment is
        // added to a host activity that is not finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void showEmpty() {
        empty = true;
        updateViews();
    }

    public void showContent() {
        empty = false;
        updateViews();
    }

    private void updateViews() {
        // This guard lets showEmpty and showContent run before the view exists or after it is
        // destroyed; the flag is kept and applied later.
        if (listView != null) {
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
