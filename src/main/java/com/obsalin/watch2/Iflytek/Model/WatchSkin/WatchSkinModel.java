/*
 * Decides which watch-settings entries the app shows, and reads a few per-model limits, from a
 * JSON config chosen by the current watch's product type. Construction sends a GET for the
 * built-in type and for every type recorded in shared preferences. Each reply's "content" string
 * is written to a private file named factory_product, and its network timeout and refresh period
 * are copied into shared preferences. The query methods read that file for the current watch, fall
 * back to an embedded default JSON when nothing is saved, and record the type so the next
 * construction fetches it too.
 */
package com.obsalin.watch2.Iflytek.Model.WatchSkin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 1. 根据不同设备下载对应的参数
 * 2. 驱动各个命令对应的开关
 */

public class WatchSkinModel extends BaseModel
{

    public WatchSkinModel(Context context)
    {
        // Only starts the requests. Flags read before the replies arrive come from a file saved on
        // an earlier run, or from the embedded default.
        requestRefreshWatchSkinInfo(context);
    }

    // 是否显示一些操作入口
    /**
     * 是否显示闹钟重复次数
     * @param activity
     * @return
     */
    public boolean isShowScheduleRepeat(Activity activity)
    {
        return isShowForKey(activity, "is_show_schedule_repeat");
    }

    /**
     * 是否显示手表身高
     * @param activity
     * @return
     */
    public boolean isShowWatchHeight(Activity activity)
    {
        return isShowForKey(activity, "is_show_watch_height");
    }

    /**
     * 是否显示手表体重
     * @param activity
     * @return
     */
    public boolean isShowWatchWeight(Activity activity)
    {
        return isShowForKey(activity, "is_show_watch_weight");
    }

    /**
     * 是否显示手表勿扰
     * @param activity
     * @return
     */
    public boolean isShowNoDisturb(Activity activity)
    {
        return isShowForKey(activity, "is_show_no_disturb");
    }

    /**
     * 是否显示电池保护
     * @param activity
     * @return
     */
    public boolean isShowReservePower(Activity activity)
    {
        return isShowForKey(activity, "is_show_reserve_power");
    }

    /**
     * 是否显示通信触发模式
     * @param activity
     * @return
     */
    public boolean isShowAlertMode(Activity activity)
    {
        return isShowForKey(activity, "is_show_watch_alert_mode");
    }

    /**
     * 是否显示音量设置
     * @param activity
     * @return
     */
    public boolean isShowWatchVolume(Activity activity)
    {
        return isShowForKey(activity, "is_show_watch_volume");
    }

    /**
     * 是否显示定时开关机
     * @param activity
     * @return
     */
    public boolean isShowTimeSwitching(Activity activity)
    {
        return isShowForKey(activity, "is_show_timing_switch");
    }

    /**
     * 是否显示电子围栏
     * @param activity
     * @return
     */
    public boolean isShowFence(Activity activity)
    {
        return isShowForKey(activity, "is_show_fence");
    }

    /**
     * 是否显示上课禁用
     * @param activity
     * @return
     */
    public boolean isShowClassTime(Activity activity)
    {
        return isShowForKey(activity, "is_show_classtime");
    }

    /**
     * 是否显示WiFi开关
     * @param activity
     * @return
     */
    public boolean isShowWiFiSwitch(Activity activity)
    {
        return isShowForKey(activity, "is_show_wifi_switch");
    }

    /**
     * 是否显示轨迹器
     *
     * @param activity
     * @return
     */
    public boolean isShowTrack(Activity activity)
    {
        return isShowForKey(activity, "is_show_track");
    }

    /**
     * 是否显示VoLTE
     *
     * @param activity
     * @return
     */
    public boolean isShowVoLTE(Activity activity)
    {
        return isShowForKey(activity, "is_show_volte");
    }

    /**
     * 是否显示WiFi设置
     *
     * @param activity
     * @return
     */
    public boolean isShowWifiSetting(Activity activity)
    {
        return isShowForKey(activity, "is_show_wifi_setting");
    }

    /**
     * 是否显示计步精确度
     *
     * @param activity
     * @return
     */
    public boolean isShowAccurateStep(Activity activity)
    {
        return isShowForKey(activity, "is_show_exact_step");
    }

    /**
     * 是否显示省电模式
     *
     * @param activity
     * @return
     */
    public boolean isShowPowerSaveMode(Activity activity)
    {
        return isShowForKey(activity, "is_show_power_saver");
    }

    /**
     * 是否显示运动心率模式
     *
     * @param activity
     * @return
     */
    public boolean isShowSport(Activity activity)
    {
        return isShowForKey(activity, "is_show_exercise");
    }

    /**
     * 是否显示流量控制
     *
     * @param activity
     * @return
     */
    public boolean isShowDataLimit(Activity activity)
    {
        return isShowForKey(activity, "is_show_data_limit");
    }

    /**
     * 根据操作Key属性来判断是否显示
     *
     * @param activity
     * @param key
     * @return
     */
    private boolean isShowForKey(final Activity activity, String key)
    {
        // A key missing from the config means the entry is shown, and a present key counts as
        // shown only when its value converts to 1. Example: the default config has
        // "is_show_fence":"0", so isShowFence returns false, while "is_show_schedule_repeat" is
        // absent, so it returns true. With no current watch the config is "{}", so every flag is
        // true.
        boolean result = true;
        String targetJsonString = getCurrentWatchConfigJsonString(activity);
        JSONObject configJsonObject = JSON.parseObject(targetJsonString);
        if (configJsonObject.containsKey(key))
        {
            // getIntValue converts string values such as "0" to an int, which matters because the
            // configs hold their numbers as strings.
            int val = configJsonObject.getIntValue(key);
            result = val == 1;
        }
        return result;
    }

    /**
     * 获取手表最大通讯录联系人数量
     *
     * @param context
     * @return
     */
    public int getMaxContactsNum(Context context)
    {
        // 20 applies only when max_contacts is absent. With no current watch the config is "{}"
        // and this gives 20, while the embedded default config gives 2000.
        int result = 20;
        String targetJsonString = getCurrentWatchConfigJsonString(context);
        JSONObject configJsonObject = JSON.parseObject(targetJsonString);
        if (configJsonObject.containsKey("max_contacts"))
        {
            result = configJsonObject.getIntValue("max_contacts");
        }
        return result;
    }

    /**
     * Returns the saved config text for the current watch's product type. When no file text is
     * found it returns an embedded default, and when there is no current watch or it has no
     * product type it returns "{}".
     */
    private String getCurrentWatchConfigJsonString(Context context)
    {
        String result;
        WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if (currentWatchInfo != null && currentWatchInfo.getProductType() != null)
        {
            String productType = currentWatchInfo.getProductType();
            result = getWatchSkinInfoFromDisk(context, "yusun", productType);
            if (TextUtils.isEmpty(result))
            {
                // Recording the type here makes the next construction of this model request its
                // config, so a later lookup can find it on disk.
                addLocalProductType(productType);
                // Both branches hold the same default text, so every product type gets identical
                // fallback flags.
                switch (currentWatchInfo.getProductType())
                {
                    case "XLJ":
                        result = "{\"is_show_watch_alert_mode\":\"0\",\"is_show_watch_volume\":\"0\",\"is_show_no_disturb\":\"0\",\"is_show_exercise\":\"0\",\"refresh_current_state_timer_period\":\"60\",\"network_timeout\":\"150\",\"is_show_track\":\"0\",\"is_show_fence\":\"0\",\"is_show_exact_step\":\"0\",\"is_show_power_saver\":\"0\",\"is_show_volte\":\"0\",\"is_show_wifi_setting\":\"0\",\"is_show_data_limit\":\"0\",\"max_contacts\":\"2000\"}";
                        break;
                    default:
                        result = "{\"is_show_watch_alert_mode\":\"0\",\"is_show_watch_volume\":\"0\",\"is_show_no_disturb\":\"0\",\"is_show_exercise\":\"0\",\"refresh_current_state_timer_period\":\"60\",\"network_timeout\":\"150\",\"is_show_track\":\"0\",\"is_show_fence\":\"0\",\"is_show_exact_step\":\"0\",\"is_show_power_saver\":\"0\",\"is_show_volte\":\"0\",\"is_show_wifi_setting\":\"0\",\"is_show_data_limit\":\"0\",\"max_contacts\":\"2000\"}";
                        break;
                }
            }
        } else
        {
            result = "{}";
        }
        return result;
    }

    private String getWatchSkinInfoFromDisk(Context context, String factory, String productType)
    {
        String result = "";
        // The name is factory + "_" + productType inside the app files directory. It matches the
        // name the response handler writes, so the two must stay in step.
        File targetFile = new File(context.getFilesDir(), factory + "_" + productType);
        if (targetFile.exists())
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                // openFileInput takes only the name and resolves it in the same files directory
                // that targetFile was built from.
                FileInputStream fis = context.openFileInput(targetFile.getName());
                int ch;
                while ((ch = fis.read()) != -1)
                {
                    sb.append((char) ch);
                }
                fis.close();
                result = sb.toString();
            } catch (Exception e)
            {
                // On a read error the result stays "", so the caller falls back to the embedded
                // default.
                e.printStackTrace();
            }
        }
        return result;
    }

    private void requestRefreshWatchSkinInfo(Context context)
    {
        // The built-in type is fetched on every construction. Other types are fetched only after
        // addLocalProductType has stored them in the preference set.
        requestGetWatchSkinInfo(context, "XLJ");
        Set<String> productTypeSet = SharedPreferenceUtil.getStringSet("APP_SP_KEY_PRODUCT_TYPE_SET", new HashSet<String>());
        for (String productType : productTypeSet)
        {
            requestGetWatchSkinInfo(context, productType);
        }
    }

    /**
     * Builds and sends the request for one product type through requestResGetWatchSkinInfo. The
     * extra listener added here returns early while the request state is Getting.
     */
    private void requestGetWatchSkinInfo(final Context context, final String productType)
    {
        final ResRequest rr = new ResRequest();
        requestResGetWatchSkinInfo(rr, context, "yusun", productType);
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting)
                {
                    return;
                }
                if (rr.isFinished())
                {

                }
            }
        });
    }

    /**
     * Fills rr with factory and product parameters as a GET, attaches the listener that saves the
     * reply, then hands rr to the shared request manager.
     */
    public void requestResGetWatchSkinInfo(final ResRequest rr, final Context act, final String factory, final String productType)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("factory", factory);
        params.put("product", productType);

        rr.requestParams = params;
        rr.requestUrl = "http://watchconfig.example/Watch/GetWatchConfig";
        rr.requestMethod = OurRequest.ResRequestMethod.Get;
        rr.handleBlockList.add(new OnRequestStateChangeListener()
        {
            @Override
            public void onRequestStateChange()
            {
                if (rr.isFinished())
                {
                    JSONObject targetJsonObject = null;
                    try
                    {
                        // The reply is expected to be an object whose "content" field is itself a
                        // JSON string. If parsing fails, targetJsonObject stays null and nothing
                        // is saved, but the type is still recorded below.
                        targetJsonObject = JSON.parseObject(rr.respData);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (targetJsonObject != null)
                    {
                        if (!targetJsonObject.isEmpty())
                        {
                            String content = targetJsonObject.getString("content");
                            JSONObject configJsonObject = null;
                            // Only content that parses is written, so text that fails parsing does
                            // not replace an earlier saved file.
                            boolean isContentValid = true;
                            try
                            {
                                configJsonObject = JSON.parseObject(content);
                            } catch (Exception e)
                            {
                                isContentValid = false;
                                e.printStackTrace();
                            }
                            String targetFileName = factory + "_" + productType;
                            File targetFile = new File(act.getFilesDir(), targetFileName);
                            // When content is invalid, this can leave an empty file behind. It
                            // reads back as "", which still yields the embedded default.
                            if (!targetFile.exists())
                            {
                                try
                                {
                                    targetFile.createNewFile();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            try
                            {
                                if (isContentValid)
                                {
                                    // MODE_PRIVATE replaces any earlier text in the file with the
                                    // new content.
                                    FileOutputStream outputStream = act.openFileOutput(targetFile.getName(), Context.MODE_PRIVATE);
                                    try
                                    {
                                        // getBytes here uses the platform default charset.
                                        outputStream.write(content.getBytes());
                                    } finally
                                    {
                                        outputStream.close();
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (configJsonObject != null && configJsonObject.containsKey("network_timeout"))
                            {
                                int networkTimeoutSec = configJsonObject.getIntValue("network_timeout");
                                // Seconds are stored as milliseconds, computed in long after the
                                // cast. Example: 150 becomes 150000.
                                SharedPreferenceUtil.commitLong("APP_SP_KEY_NETWORK_TIMEOUT", (long) networkTimeoutSec * 1000);
                            }
                            if (configJsonObject != null && configJsonObject.containsKey("refresh_current_state_timer_period"))
                            {
                                int refreshTimePeriodSec = configJsonObject.getIntValue("refresh_current_state_timer_period");
                                // The period is stored in milliseconds. Example: 60 becomes 60000.
                                SharedPreferenceUtil.commitLong("APP_SP_KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD", refreshTimePeriodSec * 1000);
                            }
                        }
                    }
                    // Runs for every finished request, whether or not the reply was usable, so a
                    // requested type stays in the set.
                    addLocalProductType(productType);
                }
            }
        });
        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    private void addLocalProductType(String productType)
    {
        // The built-in type is never added, since requestRefreshWatchSkinInfo fetches it on every
        // construction anyway.
        if (!productType.equals("XLJ"))
        {
            Set<String> productTypeCache = SharedPreferenceUtil.getStringSet("APP_SP_KEY_PRODUCT_TYPE_SET", new HashSet<String>());
            // The set is written back only when the type is new, so a repeated type causes no
            // commit.
            if (!productTypeCache.contains(productType))
            {
                productTypeCache.add(productType);
                SharedPreferenceUtil.commitStringSet("APP_SP_KEY_PRODUCT_TYPE_SET", productTypeCache);
            }
        }
    }

}
