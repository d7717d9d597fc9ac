/*
 * Robolectric tests of the fence screens against the fake server's fence list for each watch; the
 * tests both seed that list and read it. openFenceList reaches the list through the map tab's
 * fence icon. savedFence stores fence 501 on the server and has MapModel fetch the fences, waiting
 * until the model's list holds it, so ElectronicFenceSetActivity opened by that id finds its data.
 * Outcomes are read back from the server and polled, either with fenceCount or with a check on one
 * field.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Electronic fences of the current watch: list, add, edit, enable or disable, delete, remind way.
 */
public class ElectronicFenceTest extends AppTestBase {

    private ElectronicFenceActivity openFenceList() throws Exception {
        storeLogin();
        loadWatchList();
        click(openMain(1), R.id.iv_electronic_fence_icon);
        return (ElectronicFenceActivity) awaitNextActivity();
    }

    /**
     * Returns a condition for await rather than a value, so the server list is read again on each
     * poll.
     */
    private Callable<Boolean> fenceCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.fences(WATCH_ID).size() == count;
            }
        };
    }

    /** A fence saved on the server, and the app's list loaded with it. */
    private String savedFence(String name) throws Exception {
        // All fields are strings. Type 2 and enable 1 give a fence that the edit, disable and
        // delete tests then change.
        JSONObject fence = new JSONObject();
        fence.put("fenceid", "501");
        fence.put("name", name);
        fence.put("lat", "22.5431");
        fence.put("lon", "114.0579");
        fence.put("range", "400");
        fence.put("type", "2");
        fence.put("triggertime", "0");
        fence.put("week", "1,2,3,4,5,6,7");
        fence.put("enable", "1");
        server.fences(WATCH_ID).add(fence);
        // The fetch is started directly on the model, so the fences load without opening the list
        // screen.
        AppManager.getInstance().getMapModel().requestResGetFences(new ResRequest());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check covers the list before the first answer has set it.
                return AppManager.getInstance().getMapModel().getElectronicFenceInfoList() != null
                        && AppManager.getInstance().getMapModel().getElectronicFenceInfoList().size() == 1;
            }
        });
        return "501";
    }

    private Activity openFence(String fenceId) {
        // The set screen is opened with the fence's id as an extra, bypassing the list.
        return open(ElectronicFenceSetActivity.class, new Intent().putExtra("INTENT_KEY_ELECTRONICFENCE_ID", fenceId));
    }

    @Test
    public void addAFenceWithARemindWay() throws Exception {
        ElectronicFenceActivity list = openFenceList();
        click(list, R.id.add_electronic_fence);
        Activity set = awaitNextActivity();
        type(set, R.id.et_fence_name, "学校");
        click(set, R.id.ll_remind_way);
        Activity remindWay = awaitNextActivity();
        // Remind-way row index 3 comes back as type 3 on the saved fence.
        clickRow(remindWay, R.id.rv_remind_way, 3);
        // leaving the area has no time to choose
        assertFalse(remindWay.findViewById(R.id.wv_hour).isShown());
        click(remindWay, R.id.iv_toolbar_next_step);
        // The remind-way screen's result is handed to the set screen under the code 12 before the
        // set screen saves.
        returnResult(remindWay, set, 12);
        // Saving starts only from the set screen's next-step button, after the name and the remind
        // way are both set.
        click(set, R.id.iv_toolbar_next_step);
        await(fenceCount(1));
        assertEquals("学校", server.fences(WATCH_ID).get(0).getString("name"));
        assertEquals("3", server.fences(WATCH_ID).get(0).getString("type"));
    }

    @Test
    public void editAFencesName() throws Exception {
        storeLogin();
        loadWatchList();
        String fenceId = savedFence("家");
        // The fence must already be in MapModel when the set screen opens, which savedFence's
        // await ensures.
        Activity set = openFence(fenceId);
        type(set, R.id.et_fence_name, "外婆家");
        click(set, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "外婆家".equals(server.fences(WATCH_ID).get(0).getString("name"));
            }
        });
    }

    @Test
    public void disableAFenceFromTheList() throws Exception {
        storeLogin();
        loadWatchList();
        savedFence("家");
        ElectronicFenceActivity list = open(ElectronicFenceActivity.class);
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.rv_electronic_fence);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A row's holder exists only once the adapter is filled and laid out, so the click
                // waits for it.
                return rows.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The switch turns the enabled fence off, and the server's enable field must go from 1 to
        // 0.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tb_item_switch).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(server.fences(WATCH_ID).get(0).getString("enable"));
            }
        });
    }

    @Test
    public void deleteAFence() throws Exception {
        storeLogin();
        loadWatchList();
        String fenceId = savedFence("家");
        Activity set = openFence(fenceId);
        click(set, R.id.iv_delete_fence);
        // Deleting asks for confirmation first; the dialog's positive button sends it.
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(fenceCount(0));
    }
}
