/*
 * Shows one card page inside a fragment, built from a PageWrap passed through the fragment
 * arguments. onCreateView sizes the BookPageLayout from BookLayoutMgr's page width, page height
 * and description size, then binds the wrap. updatePic, setLayout and setNote all forward to that
 * page, so they require onCreateView to have run first.
 */
package com.solrevo.mua.store.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.store.BookLayoutMgr;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.view.BookPageLayout;

public class PolaroidCardFragment extends Fragment {

    private static final String ARG_WRAP = "ARG_WRAP";
    private BookPageLayout mPage;
    public PageWrap pageWrap;
    /**
     * Holds the index last passed to setLayout and starts at 0; nothing in this class reads it.
     */
    public int layoutIndex = 0;

    public PolaroidCardFragment() {
        // Required empty public constructor
    }

    public static PolaroidCardFragment newInstance(PageWrap pageWrap) {
        PolaroidCardFragment fragment = new PolaroidCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_WRAP, pageWrap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments on every creation, so the wrap survives when the fragment is
        // recreated from saved state.
        pageWrap = (PageWrap)getArguments().getSerializable(ARG_WRAP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPage = (BookPageLayout)inflater.inflate(R.layout.fragment_polaroid_card, container, false);
        // The last argument is passed as 0.
        mPage.setSize(BookLayoutMgr.getPageWidth(), BookLayoutMgr.getPageHeight(), BookLayoutMgr.getDesSize(), 0);
        mPage.bind(pageWrap);
        return mPage;
    }

    public void updatePic() {
        mPage.updateLayout(true);
    }

    public void setLayout(PageLayout layout, int index) {
        layoutIndex = index;
        mPage.setLayout(layout, index);
    }

    public void setNote(String note) {
        mPage.setDes(note);
    }
}
