package com.dalneLio.dating.core.dialog.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stub.StubServer;

/** M5: SelectOptionDialog hands its answer to the caller's fragment-result listener. */
@RunWith(RobolectricTestRunner.class)
public class SelectOptionDialogTest {

    private static View row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.recyclerOptions);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SelectOptionDialog");
        return f == null ? null : f.getDialog();
    }

    @Test
    public void requiredInputAndMultipleChoiceReachTheCaller() {
        StubServer server = TestEnv.startServer();
        try {
            MainActivity main = TestEnv.launchMain();
            Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            Bundle[] result = new Bundle[1];
            host.getParentFragmentManager().setFragmentResultListener("edit", main, (k, b) -> result[0] = b);

            SelectOptionDialog.show(host, "edit", "تعديل الاسم", null,
                    new ArrayList<>(Arrays.asList(SelectOption.input("name", "الاسم", "اكتب الاسم", true, null))),
                    null, "fullname", "حفظ", "إلغاء");
            Dialog dialog = shown(main);
            dialog.findViewById(R.id.btnConfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(result[0]);
            assertTrue(dialog.isShowing());

            ((EditText) row(dialog, 0).findViewById(R.id.edtInput)).setText("  سامي ");
            dialog.findViewById(R.id.btnConfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("fullname", result[0].getString("question_id"));
            assertEquals("سامي", result[0].getBundle("input_values").getString("name"));

            result[0] = null;
            SelectOptionDialog.show(host, "edit", "اهتماماتك", "اختر ما يناسبك",
                    new ArrayList<>(Arrays.asList(new SelectOption("a", "رياضة"), new SelectOption("b", "سفر"),
                            new SelectOption("c", "قراءة"))),
                    new ArrayList<>(Arrays.asList("a")), "likes", "حفظ", "إلغاء", SelectionMode.MULTI);
            dialog = shown(main);
            row(dialog, 2).performClick();
            row(dialog, 0).performClick();
            row(dialog, 1).performClick();
            dialog.findViewById(R.id.btnConfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("b", "c"), result[0].getStringArrayList("answer_ids"));
            assertEquals(Arrays.asList("سفر", "قراءة"), result[0].getStringArrayList("answer_titles"));
        } finally {
            server.stop();
        }
    }
}
