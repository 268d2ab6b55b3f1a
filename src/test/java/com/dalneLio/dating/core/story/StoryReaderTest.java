/*
 * Runs StoryReaderActivity and the StoryReaderFragment it holds, opened either from the story grid
 * or directly with a story_id extra. Each test presses the start dialog's button through start and
 * waits for messages in the reader's list. It then checks the reading the server keeps under
 * account 1's stories vars: started, step, finished, path and the three ratings. row scrolls the
 * list before looking up a position, because a view holder exists only for a position that has
 * been laid out.
 */
package com.dalneLio.dating.core.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;


/** T2 and T3: the reader plays a story from the grid, reports the reading and takes a rating. */
@RunWith(RobolectricTestRunner.class)
public class StoryReaderTest extends ServerTest {

    @SuppressWarnings("unchecked")
    private Map<String, Object> reading(long storyId) {
        // Readings sit in one map keyed by story id; before any report that map is absent and this
        // returns null, which the waits below allow for.
        Map<Long, Map<String, Object>> all =
                (Map<Long, Map<String, Object>>) server.state().account(1).vars.get("stories");
        return all == null ? null : all.get(storyId);
    }

    private static StoryReaderActivity openFromGrid(int position) {
        StoriesActivity grid = StoriesGridTest.openGrid();
        RecyclerView list = grid.findViewById(R.id.recycler);
        // Waits for the grid item at that position to be bound before clicking it.
        TestEnv.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return TestEnv.follow(grid, StoryReaderActivity.class);
    }

    private static StoryReaderFragment reader(StoryReaderActivity a) {
        return (StoryReaderFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View start(StoryReaderFragment reader) {
        // A one-element array lets the lambda hand out the fragment it found.
        Fragment[] dialog = new Fragment[1];
        // Waits until the dialog tagged story_start has a view and its start button is enabled.
        TestEnv.waitFor(() -> (dialog[0] = reader.getChildFragmentManager().findFragmentByTag("story_start")) != null
                && dialog[0].getView() != null && dialog[0].getView().findViewById(R.id.btnStartStory).isEnabled());
        dialog[0].getView().findViewById(R.id.btnStartStory).performClick();
        return reader.getView();
    }

    private static RecyclerView messages(View v) {
        return v.findViewById(R.id.recyclerMessages);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Scrolling first makes the list bind the position, so its view holder can be found.
        list.scrollToPosition(position);
        TestEnv.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int gravity(RecyclerView list, int position, int id) {
        // A message's side is read from the layout gravity of the message view inside its row.
        return ((FrameLayout.LayoutParams) row(list, position, id).getLayoutParams()).gravity;
    }

    private static String title(View v) {
        return ((TextView) v.findViewById(R.id.txtReaderTitle)).getText().toString();
    }

    @Test
    public void playsBranchImageAndSwitchesThenRates() {
        StoryReaderActivity activity = openFromGrid(0);
        StoryReaderFragment reader = reader(activity);
        View v = start(reader);
        // The server records the start once the dialog's button has been pressed.
        TestEnv.waitFor(() -> reading(1) != null && Long.valueOf(1).equals(reading(1).get("started")));

        View branch = v.findViewById(R.id.branchContainer);
        TestEnv.waitFor(() -> branch.getVisibility() == View.VISIBLE);
        RecyclerView list = messages(v);
        // time, two texts, the image, a text; the other's messages left, the reader's right.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Gravity.LEFT, gravity(list, 1, R.id.txtMessage));
        assertEquals(Gravity.RIGHT, gravity(list, 2, R.id.txtMessage));

        // The image opens the viewer on the back stack and holds the story until it closes.
        row(list, 3, R.id.imgMessage).performClick();
        // Runs the pending transaction at once, so the container holds the viewer when checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ImageViewerFragment);
        // While the viewer is up the branch choices are hidden; popping the back stack brings them
        // back.
        assertEquals(View.GONE, branch.getVisibility());
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(View.VISIBLE, branch.getVisibility());

        ViewGroup options = v.findViewById(R.id.optionsContainer);
        // There are two options, and the first leads to the path the server later records as know.
        assertEquals(2, options.getChildCount());
        options.getChildAt(0).performClick();
        // The title changes as the chosen path plays.
        TestEnv.waitFor(() -> title(v).equals("أحمد"));

        Fragment[] end = new Fragment[1];
        // Waits for the end dialog, tagged story_end, to have a view.
        TestEnv.waitFor(() -> (end[0] = reader.getChildFragmentManager().findFragmentByTag("story_end")) != null
                && end[0].getView() != null);
        assertEquals("صورة من الماضي", title(v));
        // Main conversation: 5 before the branch, the chosen path's two, the card; the other path is skipped.
        assertEquals(8, list.getAdapter().getItemCount());
        // Reaching the end reports the finish and the chosen path.
        assertEquals(true, reading(1).get("finished"));
        assertEquals("know", reading(1).get("path"));

        // Nothing is sent while a criterion is unrated.
        ViewGroup rows = end[0].getView().findViewById(R.id.ratingsContainer);
        TextView submit = end[0].getView().findViewById(R.id.btnSubmitRating);
        ((RatingBar) rows.getChildAt(0).findViewById(R.id.ratingBar)).setRating(4);
        ((RatingBar) rows.getChildAt(1).findViewById(R.id.ratingBar)).setRating(5);
        // Only two of the three criteria are rated, so this click must send nothing.
        submit.performClick();
        // Lets any request the click might have made run before the server is checked.
        TestEnv.waitFor(() -> true);
        assertFalse(reading(1).containsKey("plot"));

        ((RatingBar) rows.getChildAt(2).findViewById(R.id.ratingBar)).setRating(3);
        submit.performClick();
        String sent = activity.getString(R.string.review_sent_success);
        TestEnv.waitFor(() -> submit.getText().toString().equals(sent));
        // The ratings reach the server as Long values.
        assertEquals(4L, reading(1).get("plot"));
        assertEquals(5L, reading(1).get("pace"));
        assertEquals(3L, reading(1).get("dialect"));

        end[0].getView().findViewById(R.id.btnBackToStories).performClick();
        // The back button finishes the reader activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickModeWaitsForNextAndLeavingReportsProgress() {
        // Story 2 is opened directly, without the grid, and plays in click mode.
        Intent intent = new Intent().putExtra("story_id", 2);
        ActivityController<StoryReaderActivity> c =
                Robolectric.buildActivity(StoryReaderActivity.class, intent).setup();
        View v = start(reader(c.get()));
        View next = v.findViewById(R.id.btnNext);
        // In click mode the input bar is hidden and the list stays empty until the first press of
        // next.
        assertEquals(View.GONE, v.findViewById(R.id.txtInputBar).getVisibility());
        TestEnv.waitFor(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(0, messages(v).getAdapter().getItemCount());
        next.performClick();
        TestEnv.waitFor(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(1, messages(v).getAdapter().getItemCount());

        c.pause();
        // Pausing reports the progress so far: one step shown.
        TestEnv.waitFor(() -> reading(2).containsKey("step"));
        assertEquals(1L, reading(2).get("step"));
        // The next button hides while paused and returns on resume, and the shown message is kept.
        assertEquals(View.GONE, next.getVisibility());
        c.resume();
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(1, messages(v).getAdapter().getItemCount());
    }

    @Test
    public void storyTheServerDoesNotKnowPlaysTheBundledOne() {
        StoriesActivity grid = StoriesGridTest.openGrid();
        RecyclerView list = grid.findViewById(R.id.recycler);
        TestEnv.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ((List<?>) server.state().section("stories").get("items")).remove(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StoryReaderFragment reader = reader(TestEnv.follow(grid, StoryReaderActivity.class));

        View v = start(reader);
        // The reader still plays a story with this title and reaches its end with five messages.
        assertEquals("رسالة من صديق قديم", title(v));
        TestEnv.waitFor(() -> reader.getChildFragmentManager().findFragmentByTag("story_end") != null);
        assertEquals(5, messages(v).getAdapter().getItemCount());
    }
}
