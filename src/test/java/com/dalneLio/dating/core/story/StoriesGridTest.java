package com.dalneLio.dating.core.story;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import stub.StubServer;

/** T1: MainActivity opens the story grid; pages, title, pull to refresh, empty and error views. */
@RunWith(RobolectricTestRunner.class)
public class StoriesGridTest {

    static StoriesActivity openGrid() {
        MainActivity main = TestEnv.launchMain();
        main.findViewById(R.id.btn_stories).performClick();
        return TestEnv.follow(main, StoriesActivity.class);
    }

    static int count(StoriesActivity grid) {
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /** Pull to refresh, as the gesture's listener gets it. */
    static SwipeRefreshLayout pull(StoriesActivity grid) throws Exception {
        SwipeRefreshLayout refresh = grid.findViewById(R.id.swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @Test
    public void loadsPagesWithTheServersTitleAndRefreshes() throws Exception {
        StubServer server = TestEnv.startServer();
        try {
            StoriesActivity grid = openGrid();
            // Two stories a page: the second page brings the third.
            TestEnv.waitFor(() -> count(grid) == 3);
            assertEquals("قصص قصيرة", grid.getSupportActionBar().getTitle().toString());

            List<?> items = (List<?>) server.state().section("stories").get("items");
            items.remove(0);
            SwipeRefreshLayout refresh = pull(grid);
            TestEnv.waitFor(() -> count(grid) == 2 && !refresh.isRefreshing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void showsTheEmptyView() {
        StubServer server = TestEnv.startServer();
        try {
            ((List<?>) server.state().section("stories").get("items")).clear();
            StoriesActivity grid = openGrid();
            TestEnv.waitFor(() -> grid.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, grid.findViewById(R.id.recycler).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorViewRetryLoadsOnceTheServerAnswers() throws Exception {
        StubServer first = TestEnv.startServer();
        StoriesActivity grid;
        try {
            MainActivity main = TestEnv.launchMain();
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            TestEnv.pointAt(port);
            main.findViewById(R.id.btn_stories).performClick();
            grid = TestEnv.follow(main, StoriesActivity.class);
            TestEnv.waitFor(() -> grid.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);

            StubServer server = StubServer.start(port);
            try {
                grid.findViewById(R.id.btnRetry).performClick();
                // All three stories: no page answer is left to land after the refresh below.
                TestEnv.waitFor(() -> count(grid) == 3);
                assertEquals(View.GONE, grid.findViewById(R.id.errorView).getVisibility());
            } finally {
                server.stop();
            }
            // A pull to refresh while the server is gone ends on the error view, not a blank page.
            pull(grid);
            TestEnv.waitFor(() -> grid.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
            assertEquals(0, count(grid));
        } finally {
            first.stop();
        }
    }
}
