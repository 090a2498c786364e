package com.dormenix.kgteacher.net;

import static com.dormenix.kgteacher.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.dialog.CollectListDialog;
import com.dormenix.kgteacher.dialog.CollectNewDialog;
import com.dormenix.kgteacher.utils.OnCollectFolderClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.NetRoutes;
import stubserver.StubServer;

/**
 * The collect-folder list's rules that the page services' tests don't reach: its new folder's
 * name check, and its close when the load fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDialogsTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();
    /** Records each folder the dialogs hand on, as name|id. */
    private final OnCollectFolderClickListener folder = (name, id, type) -> answers.add(name + "|" + id);

    @Before
    public void setUp() {
        NetTestSupport.startSignedIn();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The list's "new" opens the name dialog with the same listener; a blank name is refused, a name is trimmed. */
    @Test
    public void collectListMakesANewFolder() throws Exception {
        CollectListDialog list = CollectListDialog.getInstance(StubServer.TEACHER_TOKEN, NetRoutes.USER_ID, folder);
        list.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The folders first: a tap on "new" before they arrive leaves their answer to the closed
        // list, which drops it.
        RecyclerView rv = list.getView().findViewById(R.id.collect_rv);
        await(() -> rv.getAdapter().getItemCount() == 2, 10000);
        list.getView().findViewById(R.id.new_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isAdded());
        CollectNewDialog named = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            named = f instanceof CollectNewDialog ? (CollectNewDialog) f : named;
        }
        View v = named.getView();
        ((EditText) v.findViewById(R.id.name_et)).setText("  ");
        v.findViewById(R.id.ok_tv).performClick();
        assertEquals(activity.getString(R.string.collect_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.name_et)).setText(" 绘本 ");
        v.findViewById(R.id.ok_tv).performClick();
        assertEquals(List.of("绘本|"), answers);
    }

    /** A failed load closes the list, touching its views on the main thread only. */
    @Test
    public void collectListClosesWhenTheServerIsGone() throws Exception {
        StubServer.stop();
        CollectListDialog dialog = CollectListDialog.getInstance(StubServer.TEACHER_TOKEN, NetRoutes.USER_ID, folder);
        dialog.show(activity.getSupportFragmentManager(), null);
        for (int i = 0; i < 100 && dialog.getView() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View loading = dialog.getView().findViewById(R.id.loading_pb);
        Thread.sleep(500); // the refused connection has failed on OkHttp's thread by now
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> !dialog.isAdded(), 10000);
        assertTrue(answers.isEmpty());
    }
}
