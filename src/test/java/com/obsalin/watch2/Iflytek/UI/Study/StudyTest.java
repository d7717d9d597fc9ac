/*
 * Tests the learn tab and the study screens opened from it, using study records that studied()
 * seeds for WATCH_ID on the server. Each test stores a login, seeds records and loads the watch
 * list before opening a screen. Lists and texts fill asynchronously, so rowsAtLeast and await poll
 * them. The paging test scrolls to the end of the progress list and waits for it to grow; the
 * word-statistics test also switches to a second bound watch and expects empty fields.
 */
package com.obsalin.watch2.Iflytek.UI.Study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The learn tab: the books, a book's progress with more rows on scrolling, a row's detail, and
 * which words are grasped.
 */
public class StudyTest extends AppTestBase {

    /**
     * A second watch id, added and bound to the same phone only in the word-statistics test.
     */
    private static final String SECOND_WATCH = "860000000000002";

    /**
     * Counts as ready once the adapter exists and holds at least count rows; a longer list also
     * passes.
     */
    private static Callable<Boolean> rowsAtLeast(final Activity activity, final int listId, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(listId);
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        };
    }

    /** The watch studied book 1 on the day that many days ago. */
    private void studied(int daysAgo, String words, String grasped) {
        com.alibaba.fastjson.JSONObject study = new com.alibaba.fastjson.JSONObject();
        study.put("book", 1);
        study.put("complete", "80%");
        study.put("studyword", words);
        study.put("graspingword", grasped);
        com.alibaba.fastjson.JSONObject answers = new com.alibaba.fastjson.JSONObject();
        // wordCount is the number of comma-separated words: "cat,dog" gives 2.
        answers.put("wordCount", words.split(",").length);
        answers.put("answerCount", 4);
        answers.put("accuracy", "75%");
        answers.put("timeout", 120);
        study.put("answerstatistics", answers);
        // The time is Unix seconds counted back by whole days: daysAgo 9 gives now minus 777,600
        // s.
        server.watchStudied(WATCH_ID, System.currentTimeMillis() / 1000 - daysAgo * 86400L, study);
    }

    @Test
    public void theLearnTabListsTheBooksAndOpensOnesProgress() throws Exception {
        storeLogin();
        loadWatchList();
        MainActivity main = openMain(2);
        // At least two books must be listed before row 1 can be tapped.
        await(rowsAtLeast(main, R.id.rv_books, 2));
        clickRow(main, R.id.rv_books, 1);
        Intent progress = awaitNextIntent();
        assertEquals(StudyProgressActivity.class.getName(), progress.getComponent().getClassName());
        // Row index 1 is expected to open book 2. The default of 0 makes a missing extra fail the
        // assertion.
        assertEquals(2, progress.getIntExtra("INTENT_KEY_STUDY_BOOK", 0));
    }

    @Test
    public void moreProgressRowsAreLoadedOnScrolling() throws Exception {
        storeLogin();
        // the oldest day of the second page
        studied(9, "cat,dog", "cat");
        loadWatchList();
        Activity progress = open(StudyProgressActivity.class, new Intent().putExtra("INTENT_KEY_STUDY_BOOK", 1));
        // Waits for at least seven rows before scrolling.
        await(rowsAtLeast(progress, R.id.lmrv_study_progress, 7));
        RecyclerView rows = (RecyclerView) progress.findViewById(R.id.lmrv_study_progress);
        int first = rows.getAdapter().getItemCount();
        // A very large scroll reaches the end whatever the row heights, which is what makes the
        // list load more rows.
        rows.scrollBy(0, 100000);
        // Only growth past the first count is required, not a particular page size.
        await(rowsAtLeast(progress, R.id.lmrv_study_progress, first + 1));
        // the day studied, on the last page
        clickRowWithText(progress, R.id.lmrv_study_progress, "80%");
        assertEquals(StudyProgressDetailActivity.class, awaitNextActivity().getClass());
    }

    @Test
    public void aProgressRowOpensItsDetail() throws Exception {
        storeLogin();
        studied(0, "apple,book", "apple");
        loadWatchList();
        Activity progress = open(StudyProgressActivity.class, new Intent().putExtra("INTENT_KEY_STUDY_BOOK", 1));
        await(rowsAtLeast(progress, R.id.lmrv_study_progress, 1));
        clickRow(progress, R.id.lmrv_study_progress, 0);
        Activity detail = awaitNextActivity();
        assertEquals(StudyProgressDetailActivity.class, detail.getClass());
        // The word count shown includes 2, the number of words in "apple,book".
        assertTrue(((TextView) detail.findViewById(R.id.tv_word_count)).getText().toString().contains("2"));
    }

    /** 第 1 册's word statistics, opened from the learn tab. */
    private static Activity openWordStatistics(MainActivity main) throws Exception {
        // Opens row 0, the first book, then its word statistics button; each step waits for the
        // screen it opened.
        await(rowsAtLeast(main, R.id.rv_books, 1));
        clickRow(main, R.id.rv_books, 0);
        Activity progress = awaitNextActivity();
        click(progress, R.id.btn_word_study_statistics);
        return awaitNextActivity();
    }

    @Test
    public void eachWatchsWordsAreShownForTheBook() throws Exception {
        storeLogin();
        // The second watch is bound to the same phone, so it appears in the watch menu next to
        // WATCH_ID.
        server.addWatch(SECOND_WATCH, "小红", "13900000002");
        server.bind(PHONE, SECOND_WATCH, "妈妈", true);
        // Each record grasps one word on a different day. The statistics are expected to join
        // them, oldest first, as "apple,book".
        studied(1, "apple,book", "apple");
        studied(0, "book,cat", "book");
        loadWatchList();
        MainActivity main = openMain(2);
        final Activity words = openWordStatistics(main);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "apple,book".equals(((TextView) words.findViewById(R.id.tv_grasping_detail)).getText().toString());
            }
        });
        // the other watch, which studied nothing, shows none of these words
        openWatchMenu(main).getChildAt(2).performClick();
        Activity none = openWordStatistics(main);
        // Nothing changes in the fields to poll for, so the test waits for all requests to be
        // answered before reading them.
        awaitRequestsAnswered();
        assertEquals("", ((TextView) none.findViewById(R.id.tv_recite_detail)).getText().toString());
        assertEquals("", ((TextView) none.findViewById(R.id.tv_grasping_detail)).getText().toString());
    }
}
