/*
 * Shows a two-column grid of stories fetched page by page from the server, and a tap opens the
 * reader activity with that story's id. onViewCreated wires views and listeners and starts the
 * first load. The first load, retry, pull to refresh and the end-of-list scroll listener all fetch
 * through loadStories. The fields page, hasMore and isLoading are shared: the response handler
 * advances page and clears hasMore, and the scroll listener reads them to decide whether another
 * page is due.
 */
package com.dalneLio.dating.core.story;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.story.adapter.StoriesAdapter;
import com.dalneLio.dating.core.story.models.StoryListResponse;
import com.dalneLio.dating.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

public class StoriesFragment extends Fragment {

    private RecyclerView recycler;
    private View loadingView;
    private View errorView;
    private Button btnRetry;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;

    private StoriesAdapter adapter;
    /**
     * Holds the next page to request. It starts at 1, is reset to 1 by retry and refresh, and
     * advances only after a page that brought stories.
     */
    private int page = 1;
    /**
     * Set while a request is in flight, so repeated scroll events don't queue the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Holds the most recent request handed to the queue, kept so pull to refresh can cancel it.
     */
    private CustomRequest pageRequest;
    /**
     * Cleared once the server returns an empty page, which stops end-of-list loading until retry
     * or refresh resets it.
     */
    private boolean hasMore = true;
    /**
     * Sent as the category parameter and never changed from 0 in this class.
     */
    private int categoryId = 0;

    public static StoriesFragment newInstance() {
        return new StoriesFragment();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_stories, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycler = view.findViewById(R.id.recycler);
        loadingView = view.findViewById(R.id.loadingView);
        errorView = view.findViewById(R.id.errorView);
        btnRetry = view.findViewById(R.id.btnRetry);
        emptyView = view.findViewById(R.id.emptyView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        adapter = new StoriesAdapter(requireContext());
        // Passes the tapped story's id under "story_id", the key StoryReaderActivity reads.
        adapter.setListener(item ->
                startActivity(new Intent(requireContext(), StoryReaderActivity.class)
                        .putExtra("story_id", item.id))
        );
        recycler.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        // Offsets are raw pixels, not dp: each cell gets 2 on both sides, so neighbouring columns
        // sit 4 apart, plus 4 above every cell.
        recycler.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(
                            @NonNull Rect outRect,
                            @NonNull View view,
                            @NonNull RecyclerView parent,
                            @NonNull RecyclerView.State state
                    ) {
                        outRect.left = 2;
                        outRect.right = 2;
                        outRect.top = 4;
                    }
                }
        );
        recycler.setAdapter(adapter);
        btnRetry.setOnClickListener(v -> retry());

        recycler.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // canScrollVertically(1) turns false once the grid can't move further
                        // down, meaning the last row is in view. This runs on every scroll event,
                        // so isLoading is what keeps it to one request.
                        if (!recyclerView.canScrollVertically(1)
                                && !isLoading
                                && hasMore) {
                            loadStories(false); // no fullscreen loader
                        }
                    }
                });

        swipeRefresh.setOnRefreshListener(() -> {
            // A later page still on its way is dropped, or it would land after the clear.
            if (pageRequest != null) pageRequest.cancel();
            page = 1;
            hasMore = true;
            adapter.clear();
            loadStories(false); // no fullscreen loader
        });
        // The refresh gesture only starts when the grid is at its top; anywhere else a downward
        // swipe scrolls the list.
        swipeRefresh.setOnChildScrollUpCallback(
                (parent, child) -> recycler.canScrollVertically(-1)
        );

        loadStories(true); // fullscreen loader on first load
    }

    private void retry() {
        // Does the same reset as pull to refresh, but with the fullscreen loader, because it runs
        // from the error view's button.
        page = 1;
        hasMore = true;
        adapter.clear();
        loadStories(true);
    }

    private void loadStories(boolean showLoading) {

        // Skips the load once the fragment is detached, when requireContext and the views can't be
        // used.
        if (!isAdded()) return;

        // Only the first load and retry hide the grid behind the loader; refresh and paging keep
        // the list on screen.
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        isLoading = true;

        CustomRequest request = new CustomRequest(
                com.android.volley.Request.Method.POST,
                "https://stories.example/api/android/v1/method/story.getStories.inc.php",
                null,
                response -> {
                    // Responses can arrive after the fragment has left its activity, and touching
                    // views or requireActivity then would fail.
                    if (!isAdded()) return;
                    loadingView.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);

                    StoryListResponse data =
                            new com.google.gson.Gson()
                                    .fromJson(response.toString(), StoryListResponse.class);
                    // ================= DYNAMIC TITLE =================
                    if (data != null
                            && data.title != null
                            && !data.title.trim().isEmpty()) {

                        if (isAdded() && requireActivity() instanceof StoriesActivity) {
                            StoriesActivity activity =
                                    (StoriesActivity) requireActivity();

                            if (activity.getSupportActionBar() != null) {
                                activity.getSupportActionBar().setTitle(data.title);
                            }
                        }
                    }

                    // An empty or unparseable page ends paging. On page 1 it also swaps the grid
                    // for the empty view, while an empty page 3 just leaves the loaded list in
                    // place.
                    if (data == null || data.stories == null || data.stories.isEmpty()) {
                        hasMore = false;
                        if (page == 1) {
                            recycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        isLoading = false;
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    adapter.addItems(data.stories);
                    // Page is advanced only here, so the next request asks for the following page;
                    // after page 1 arrives, page becomes 2.
                    page++;
                    isLoading = false;
                },

                error -> {
                    if (!isAdded()) return;
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                    // A failed first page (the first load or a pull to refresh, which emptied the
                    // list) shows the error view. A failed later page keeps the list and clears
                    // isLoading, so reaching the end again retries.
                    if (showLoading || page == 1) {
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("clientId", "1");
                p.put("accountId", Long.toString(App.getInstance().getId()));
                p.put("accessToken", App.getInstance().getAccessToken());
                p.put("page", String.valueOf(page));
                p.put("category", String.valueOf(categoryId));
                p.put("api_version", Integer.toString(1));
                return p;
            }
        };

        pageRequest = request;
        App.getInstance().addToRequestQueue(request);
    }
}
