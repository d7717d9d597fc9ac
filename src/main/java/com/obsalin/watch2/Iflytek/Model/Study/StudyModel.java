/*
 * Fetches study data for the current watch from the study service: the book list, per-book
 * progress over a time range, and word grasping state. Each request method fills a ResRequest,
 * adds a listener that parses the reply when it fires, and submits the request to the request
 * manager. Books and grasping lists are cached in the model and announced through the public
 * subjects. Progress entries are returned only in the request's response map. The grasping cache
 * is keyed by the watch id read when the request was made, while reads go through whichever watch
 * is current.
 */
package com.obsalin.watch2.Iflytek.Model.Study;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

/**
 * 学习信息的Model
 */
public class StudyModel extends BaseModel {

    /**
     * Both subjects emit 0 after each cache update, and subscribers re-read the matching getter.
     */
    public PublishSubject<Integer> bookInfoListChangeEvent = PublishSubject.create();
    public PublishSubject<Integer> wordGraspingStateInfoListChangeEvent = PublishSubject.create();
    private List<BookInfo> bookInfoList;
    /** Each watch's grasping list, by watch id. */
    private Map<String, List<WordGraspingStateInfo>> wordGraspingStateInfoLists = new HashMap<>();

    /**
     * Keeps the caller's list object itself, and fires the change event even when the same list is
     * set again.
     */
    public void setBookInfoList(List<BookInfo> bookInfoList) {
        this.bookInfoList = bookInfoList;
        bookInfoListChangeEvent.onNext(0);
    }

    public List<BookInfo> getBookInfoList() {
        return bookInfoList;
    }

    /**
     * Stored as given, like the book list, as the watch's own.
     */
    public void setWordGraspingStateInfoList(String watchId, List<WordGraspingStateInfo> wordGraspingStateInfoList) {
        wordGraspingStateInfoLists.put(watchId, wordGraspingStateInfoList);
        wordGraspingStateInfoListChangeEvent.onNext(0);
    }

    /** The current watch's list. */
    public List<WordGraspingStateInfo> getWordGraspingStateInfoList() {
        // Returns null when no grasping request has completed for the current watch.
        return wordGraspingStateInfoLists.get(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
    }

    /**
     * Returns a copy of the current watch's first entry whose book matches. Returns null when none
     * matches or no list has been loaded for that watch yet.
     */
    public WordGraspingStateInfo getWordGraspingStateInfo(int book) {
        WordGraspingStateInfo result = null;
        if (getWordGraspingStateInfoList() != null) {
            for (WordGraspingStateInfo wordGraspingStateInfo : getWordGraspingStateInfoList()) {
                if (book == wordGraspingStateInfo.getBook()) {
                    result = new WordGraspingStateInfo(wordGraspingStateInfo);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取学科数据
     *
     * @param rr resRequest
     */
    public void requestResGetBooks(ResRequest rr) {

        //请求格式：GET
        //请求参数：无
        rr.requestUrl = "https://study.example/Speech/getbook";

        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // Acts only once rr reports finished. Success here is judged by whether the body
                // parses, not by finishCode.
                if (!rr.isFinished()) {
                    return;
                }

                JSONArray dataArray;

                try {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    dataArray = jsonObject.getJSONArray("books");

                } catch (Exception e) {
                    // An unparsable body sets finishCode 13 and returns, so the cached book list
                    // stays as it was and no event fires.
                    rr.finishCode = 13;
                    return;
                }

                List<BookInfo> bookInfoList = new ArrayList<>();

                if (dataArray != null && !dataArray.isEmpty()) {
                    for (int i = 0; i < dataArray.size(); i++) {

                        BookInfo bookInfo = new BookInfo(dataArray.getJSONObject(i));
                        bookInfoList.add(bookInfo);
                    }
                    // Only a non-empty array replaces the cache and fires the event. A missing or
                    // empty books array keeps the previous list.
                    setBookInfoList(bookInfoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    /**
     * 按书籍获取学习进度
     *
     * @param rr        resRequest
     * @param book      book
     * @param beginTime beginTime
     * @param endTime   endTime
     */
    public void requestResGetStudyByBook(ResRequest rr, final int book,
                                         final long beginTime,
                                         final long endTime,
                                         boolean isFirstRequest) {

        //请求格式：GET
        //请求参数：
        //watchid：设备ID
        //book：书籍
        //beginTime：开始时间
        //endTime：结束时间
        Map<String, Object> params = new HashMap<>();

        // All values are sent as strings, and the watch id is read at call time.
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("book", String.valueOf(book));
        params.put("beginTime", String.valueOf(beginTime));
        params.put("endTime", String.valueOf(endTime));

        rr.requestUrl = "https://study.example/Speech/getstudybybook";

        rr.requestParams = params;

        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // handleRequestSuccess runs on every state change, ahead of the code filter below.
                StudyModel.this.handleRequestSuccess(rr);

                if (rr.finishCode != 0 && rr.finishCode != 2) {
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(rr.respData);

                List<StudyProgressInfo> studyProgressInfoList = new ArrayList<>();

                JSONArray dataArray = jsonObject.getJSONArray("list");
                if (dataArray != null && !dataArray.isEmpty()) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        StudyProgressInfo studyProgressInfo = new StudyProgressInfo(dataArray.getJSONObject(i));
                        // Inserting each entry at index 0 reverses the server's order, so a reply
                        // of [a, b, c] yields [c, b, a].
                        studyProgressInfoList.add(0, studyProgressInfo);
                    }
                }
                // Results go only into a new response map under the key list; the model keeps no
                // copy of progress.
                rr.respMap = new HashMap<>();
                rr.respMap.put("list", studyProgressInfoList);
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    public void requestResGetGraspingState(ResRequest rr) {

        //请求格式：GET
        //请求参数：
        //watchid：设备ID
        Map<String, Object> params = new HashMap<>();

        // Read at send time, so the reply is stored under this watch even if the current watch
        // changes before it arrives. getWordGraspingStateInfoList shows it only while that watch
        // is current.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        params.put("watchid", watchId);

        rr.requestUrl = "https://study.example/Speech/getgraspingstate";

        rr.requestParams = params;

        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (!rr.isFinished()) {
                    return;
                }

                JSONArray dataArray;

                try {
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    dataArray = jsonObject.getJSONArray("list");

                } catch (Exception e) {
                    // Handled the same way as the books request: code 13 is set and the watch's
                    // previous grasping list is kept.
                    rr.finishCode = 13;
                    return;
                }

                List<WordGraspingStateInfo> wordGraspingStateInfoList = new ArrayList<>();

                // A missing or empty list is the watch's record too: it has studied nothing.
                if (dataArray != null && !dataArray.isEmpty()) {
                    for (int i = 0; i < dataArray.size(); i++) {

                        WordGraspingStateInfo wordGraspingStateInfo = new WordGraspingStateInfo(dataArray.getJSONObject(i));
                        wordGraspingStateInfoList.add(wordGraspingStateInfo);
                    }
                }
                // Replaces this watch's whole list and fires the change event. Lists cached for
                // other watches stay as they are.
                setWordGraspingStateInfoList(watchId, wordGraspingStateInfoList);
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }
}
