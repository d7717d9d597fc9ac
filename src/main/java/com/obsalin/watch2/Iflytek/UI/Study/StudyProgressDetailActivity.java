/*
 * Shows the answer statistics of one study day, passed in as a serializable StudyProgressInfo:
 * date, word count, answer count, accuracy and time taken. onCreate reads the extra, and initView
 * fills the text views from it.
 */
package com.obsalin.watch2.Iflytek.UI.Study;

import android.os.Bundle;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Study.StudyProgressInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

public class StudyProgressDetailActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private StudyProgressInfo studyProgressInfo;
    private TextView tvDate;
    private TextView tvWordCount;
    private TextView tvAnswerCount;
    private TextView tvWrongCount;
    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_progress_detail_activity);
        setToolbarTitle(R.string.complete_result);
        // StudyProgressActivity sends only entries whose answer statistics are non-null, and
        // initView relies on that.
        studyProgressInfo = (StudyProgressInfo) getIntent().getSerializableExtra("INTENT_KEY_STUDY_PROGRESS_INFO");
        initView();
    }

    private void initView() {
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvWordCount = (TextView) findViewById(R.id.tv_word_count);
        tvAnswerCount = (TextView) findViewById(R.id.tv_answer_count);
        tvWrongCount = (TextView) findViewById(R.id.tv_wrong_count);
        tvTime = (TextView) findViewById(R.id.tv_time);

        // Without the extra, the views keep whatever text the layout gives them.
        if (studyProgressInfo != null) {
            tvDate.setText(studyProgressInfo.getStudyTime());
            String wordCount = String.format(getString(R.string.word_count), studyProgressInfo.getAnswerStatisticsInfo().getWordCount());
            tvWordCount.setText(wordCount);
            String answerCount = String.format(getString(R.string.answer_count), studyProgressInfo.getAnswerStatisticsInfo().getAnswerCount());
            tvAnswerCount.setText(answerCount);
            // The accuracy value is formatted with right_rate and shown in the tvWrongCount view.
            String rightRate = String.format(getString(R.string.right_rate), studyProgressInfo.getAnswerStatisticsInfo().getAccuracy());
            tvWrongCount.setText(rightRate);

            // DateTimeUtils.convertTime turns the timeout value into display text, which is then
            // placed into the take_time template.
            String time = DateTimeUtils.convertTime(studyProgressInfo.getAnswerStatisticsInfo().getTimeout());
            String takeTime = String.format(getString(R.string.take_time), time);
            tvTime.setText(takeTime);
        }
    }
}
