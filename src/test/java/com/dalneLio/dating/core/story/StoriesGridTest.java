package com.dalneLio.dating.core.story;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stub.StubServer;

/** T1: MainActivity opens the story grid; pages, title, pull to refresh, empty and error views. */
@RunWith(RobolectricTestRunner.class)
public class StoriesGridTest extends ServerTest {

    static StoriesActivity openGrid() {
        MainActivity main = TestEnv.launchMain();
        main.findViewById(R.id.btn_stories).performClick();
        return TestEnv.follow(main, StoriesActivity.class);
    }

    static int count(StoriesActivity grid) {
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /** Pull to refresh, as the gesture's listener gets it. */
    static SwipeRefreshLayout pull(StoriesActivity grid) {
        SwipeRefreshLayout refresh = grid.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        return refresh;
    }

    @Test
    public void loadsPagesWithTheServersTitleAndRefreshes() {
        StoriesActivity grid = openGrid();
        // Two stories a page: the second page brings the third.
        TestEnv.waitFor(() -> count(grid) == 3);
        assertEquals("قصص قصيرة", grid.getSupportActionBar().getTitle().toString());

        List<?> items = (List<?>) server.state().section("stories").get("items");
        items.remove(0);
        SwipeRefreshLayout refresh = pull(grid);
        TestEnv.waitFor(() -> count(grid) == 2 && !refresh.isRefreshing());
    }

    @Test
    public void aRefreshDropsTheNextPageStillOnItsWay() {
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger secondPages = hold("story.getStories", f -> "2".equals(f.get("page")), answer);
        StoriesActivity grid = openGrid();
        TestEnv.waitFor(() -> count(grid) == 2 && secondPages.get() == 1);
        pull(grid);
        // The refresh's first page, then its own request for the second.
        TestEnv.waitFor(() -> count(grid) == 2 && secondPages.get() == 2);

        answer.countDown();
        TestEnv.waitFor(() -> count(grid) == 3);
        TestEnv.settle();
        assertEquals(3, count(grid));
    }

    @Test
    public void showsTheEmptyView() {
        ((List<?>) server.state().section("stories").get("items")).clear();
        StoriesActivity grid = openGrid();
        TestEnv.waitFor(() -> grid.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void errorViewRetryLoadsOnceTheServerAnswers() throws Exception {
        MainActivity main = TestEnv.launchMain();
        int port = server.port();
        server.stop();
        main.findViewById(R.id.btn_stories).performClick();
        StoriesActivity grid = TestEnv.follow(main, StoriesActivity.class);
        TestEnv.waitFor(() -> grid.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);

        server = StubServer.start(port);
        grid.findViewById(R.id.btnRetry).performClick();
        // All three stories: page 2's answer cannot land after the refresh below and move its page on.
        TestEnv.waitFor(() -> count(grid) == 3);
        assertEquals(View.GONE, grid.findViewById(R.id.errorView).getVisibility());
        server.stop();

        // A pull to refresh while the server is gone ends on the error view, not a blank page.
        pull(grid);
        TestEnv.waitFor(() -> grid.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(0, count(grid));
    }
}
