/*
 * Shows the study books in a list and opens a book's study progress screen when a row is tapped.
 * The first time the page becomes visible with no list loaded, it asks the study model to fetch
 * books, showing a loading dialog while that request is in progress. A subscription to the model's
 * book-list change event reloads the list from the model and redraws the adapter. That
 * subscription is registered under this fragment's toString() key and removed when the view is
 * destroyed.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Study.BookInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.UI.Study.StudyProgressActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class LearnFragment extends BaseFragment {

    private RecyclerView rvBooks;
    private BookAdapter bookAdapter;

    /**
     * Stays null until the first change event arrives, so setUserVisibleHint also uses it to tell
     * whether books have been loaded yet.
     */
    private List<BookInfo> bookInfoList;

    /**
     * Passed into showDialog and replaced by its return value, so later requests reuse the same
     * dialog reference.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_learn_fragment, container, false);

        rvBooks = (RecyclerView) view.findViewById(R.id.rv_books);
        if (rvBooks != null) {
            rvBooks.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvBooks.setHasFixedSize(true);
            rvBooks.addItemDecoration(new RecyclerViewListDecoration(getActivity(), 1));
            // The adapter is only built when the layout contains rv_books.
            bookAdapter = new BookAdapter(getActivity(), bookInfoList);
            bookAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getActivity(), StudyProgressActivity.class);
                    // The position indexes bookInfoList, the same list handed to the adapter in
                    // refreshBookInfoList, so rows and books line up.
                    intent.putExtra("INTENT_KEY_STUDY_BOOK", bookInfoList.get(position).getBook());
                    startActivity(intent);
                }
            });
            rvBooks.setAdapter(bookAdapter);
        }

        Subscription subscription = AppManager.getInstance().getStudyModel().bookInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshBookInfoList();
            }
        });
        // The key lets onDestroyView find this subscription again, since each onCreateView
        // registers a new one.
        SubscriptionUtility.add(this.toString(), subscription);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriptionUtility.remove(this.toString());
    }

    private void refreshBookInfoList() {
        // The whole list is replaced from the model rather than merged, so the adapter always
        // shows the model's current contents.
        bookInfoList = AppManager.getInstance().getStudyModel().getBookInfoList();
        bookAdapter.setDataSet(bookInfoList);
        bookAdapter.notifyDataSetChanged();
    }

    private void requestGetBooks() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Runs on every state change: the Getting state opens the dialog and any finished
                // state closes it.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(getActivity(), loadingDialog);
                }
                else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                }
            }
        });
        // The listener is attached before the request starts, so the Getting state is not missed.
        AppManager.getInstance().getStudyModel().requestResGetBooks(rr);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load the book list the first time the page becomes visible
        if (getUserVisibleHint() && bookInfoList == null) {
            // If no change event follows the request, bookInfoList stays null and the next time
            // the page becomes visible the fetch runs again.
            requestGetBooks();
        }
    }
}
