/*
 * Lists the AMap offline city maps with a text for each download state, and starts a download when
 * a row is tapped. The OfflineMapManager reports progress and removals to this activity as its
 * listener. Each report rebuilds all rows from the manager's current city list. cityList and
 * itemList are filled in the same order, so a row position indexes both. The manager is destroyed
 * with the activity.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图：高德的城市离线地图列表及其状态，点一个城市下载
 */
public class OffLineMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {

    private OfflineMapManager offlineMapManager;
    private List<OfflineMapCity> cityList = new ArrayList<>();
    /**
     * Final because the adapter holds this same list; refreshes clear and refill it instead of
     * replacing it.
     */
    private final List<RecyclerViewItem> itemList = new ArrayList<>();
    private RecyclerViewAdapter adapter;
    private TextView tvEmptyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_map_activity);
        setToolbarTitle(R.string.offline_map);

        tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        RecyclerView rvCity = (RecyclerView) findViewById(R.id.rv_offline_city);
        rvCity.setLayoutManager(new LinearLayoutManager(this));
        rvCity.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        adapter = new RecyclerViewAdapter(this, itemList, 0, R.layout.offline_map_city_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row position picks the city, by name, from the list built in the last
                // refresh.
                download(cityList.get(position).getCity());
            }
        });
        rvCity.setAdapter(adapter);

        // Passing this as the listener sends onDownload and onRemove callbacks back to this
        // activity.
        offlineMapManager = new OfflineMapManager(this, this);
        refreshCityList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager; it must not be used after this.
        offlineMapManager.destroy();
    }

    private void download(String cityName) {
        try {
            // A failure to start throws AMapException, which is shown with its message. Later
            // failures arrive as status codes in onDownload.
            offlineMapManager.downloadByCityName(cityName);
        } catch (AMapException e) {
            RequestDialogUtil.showCheck(this, getString(R.string.offline_map_download_fail) + " " + e.getErrorMessage());
        }
    }

    private void refreshCityList() {
        List<OfflineMapCity> list = offlineMapManager.getOfflineMapCityList();
        // A null list from the manager is treated as empty, which shows the empty hint.
        cityList = list == null ? new ArrayList<OfflineMapCity>() : list;
        itemList.clear();
        for (OfflineMapCity city : cityList) {
            RecyclerViewItem item = new RecyclerViewItem();
            item.setTitle(city.getCity());
            item.setContent(getStateText(city.getState(), city.getcompleteCode()));
            itemList.add(item);
        }
        adapter.notifyDataSetChanged();
        tvEmptyHint.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Groups the SDK states into five texts. Downloading and unzipping both show the percent, so a
     * completeCode of 40 fills the format with 40. Any unlisted state reads as not downloaded.
     */
    private String getStateText(int state, int completeCode) {
        switch (state) {
            case OfflineMapStatus.LOADING:
            case OfflineMapStatus.UNZIP:
                return String.format(getString(R.string.offline_map_state_downloading), completeCode);
            case OfflineMapStatus.WAITING:
                return getString(R.string.offline_map_state_waiting);
            case OfflineMapStatus.PAUSE:
                return getString(R.string.offline_map_state_paused);
            case OfflineMapStatus.SUCCESS:
                return getString(R.string.offline_map_state_downloaded);
            case OfflineMapStatus.ERROR:
            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
            case OfflineMapStatus.EXCEPTION_AMAP:
            case OfflineMapStatus.EXCEPTION_SDCARD:
            case OfflineMapStatus.START_DOWNLOAD_FAILD:
                return getString(R.string.offline_map_state_fail);
            default:
                return getString(R.string.offline_map_state_not_downloaded);
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Rebuilt on every callback so each row's state and percent follow the download as it
        // runs.
        refreshCityList();
        // Only the five statuses that getStateText marks as failed open a dialog, with the raw
        // status appended.
        if (status == OfflineMapStatus.ERROR || status == OfflineMapStatus.EXCEPTION_NETWORK_LOADING
                || status == OfflineMapStatus.EXCEPTION_AMAP || status == OfflineMapStatus.EXCEPTION_SDCARD
                || status == OfflineMapStatus.START_DOWNLOAD_FAILD) {
            RequestDialogUtil.showCheck(this, getString(R.string.offline_map_download_fail) + "[" + status + "]");
        }
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        // A removal changes its city's state, so the list is rebuilt whether or not the removal
        // succeeded.
        refreshCityList();
    }
}
