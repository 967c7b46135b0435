/*
 * Lets the user arrange a photo book from the chosen ShowPics and then hands the result to
 * checkout. onCreate turns each ShowPics into a PageWrap, with the first marked as the cover, and
 * a FlipView adapter lays them out two per spread: a tip page before the cover, then the photo
 * pages, then a closing spread. The flip listener records the current spread and its two
 * BookPageLayout views. The photo and layout dialogs and the text editor then write back to the
 * left or right page chosen by adjustMark. goNext first requires a title, then CreateTask renders
 * and uploads the cover and builds the MuaMemory.
 */
package com.solrevo.mua.store.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.EditTextActivity;
import com.solrevo.mua.store.BookLayoutMgr;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.pojo.Pic;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.store.view.BookPageLayout;
import com.solrevo.mua.store.view.SelectLayoutDialog;
import com.solrevo.mua.store.view.SelectPhotoDialog;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.QiniuHelper;

import java.util.ArrayList;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import se.emilsjolander.flipview.FlipView;

public class CreateBookActivity extends AppCompatActivity implements
		SelectPhotoDialog.OnPicChangeListener,
		SelectLayoutDialog.OnLayoutChangeListener {
	private static final String ARG_PIC = "ARG_PIC";
	private static final String ARG_MEM = "ARG_MEM";
	private static final String ARG_LAYOUT = "ARG_LAYOUT";

	/**
	 * Does nothing for a null or empty list, so onCreate can assume at least one page; meta and
	 * layout are passed through unchecked and onCreate reads the layout's sizes and fonts
	 * directly.
	 */
	public static void start(Context context, ArrayList<ShowPics> showPics,
			MemoryMeta meta, BookLayout layout) {
		if (showPics == null || showPics.size() == 0)
			return;
		Intent i = new Intent(context, CreateBookActivity.class);

		i.putExtra(ARG_PIC, showPics);
		i.putExtra(ARG_MEM, meta);
		i.putExtra(ARG_LAYOUT, layout);
		context.startActivity(i);
	}

	private int mPageWidth = 0, mPageHeight = 0;
	private int mTitleFont = 0, mDesFont = 0;
	private TextView mTextTitle;

	private FlipView mFlipView;
	private View mViewFirstTip, mViewLast, mViewBlack;
	private ArrayList<PageWrap> mPages;
	private MemoryMeta mMeta;
	private BookLayout mBookLayout;
	/**
	 * Index of the spread currently shown, set only by the flip listener; spread p shows
	 * mPages[p*2-1] on the left and mPages[p*2] on the right.
	 */
	private int mPos = 0;
	private int mFlipPages = 0;
	private View mBtnEditTitle;
	private View mEditorLeft, mEditorRight;
	private View mCoverLeft, mCoverRight;

	private String mBookTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<ShowPics> pics = (ArrayList<ShowPics>) getIntent()
				.getSerializableExtra(ARG_PIC);
		mBookLayout = (BookLayout) getIntent().getSerializableExtra(ARG_LAYOUT);
		mPageWidth = mBookLayout.getWidth();
		mPageHeight = mBookLayout.getHeight();
		mTitleFont = mBookLayout.getTitle().getFont();
		mDesFont = mBookLayout.getDes().getFont();
		// Each spread shows two pages; the first left slot holds a tip and the last spread holds
		// the closing page, so e.g. 5 pics give 5/2+2 = 4 spreads and 4 pics give 4 too (the last
		// picture spread has a blank right page).
		mFlipPages = pics.size() / 2 + 2;

		LayoutInflater inflater = LayoutInflater.from(this);
		mViewFirstTip = inflater
				.inflate(R.layout.store_book_first_tip, null);
		mViewLast = inflater
				.inflate(R.layout.store_book_last_page, null);
		mTextTitle = (TextView) mViewLast.findViewById(R.id.text_title);
		mViewBlack = new View(this);
		mViewBlack.setBackgroundColor(getResources().getColor(R.color.editor_bg));
		mPhotoDialog = new SelectPhotoDialog(this);
		mPhotoDialog.setChangeListener(this);

		mLayoutDialog = new SelectLayoutDialog(this, mPageWidth, mPageHeight);
		mLayoutDialog.setListener(this);

		mMeta = (MemoryMeta) getIntent().getSerializableExtra(ARG_MEM);

		BookLayoutMgr.init(this, mBookLayout);
		PageWrap pw;
		mPages = new ArrayList<PageWrap>();
		int index = 0;
		for (ShowPics p : pics) {
			ArrayList<Pic> ps = p.getPics();
			if (index == 0) {
				// The cover always uses layout 0, whatever its photo count; other pages pick a
				// layout by their number of photos.
				pw = new PageWrap(ps, BookLayoutMgr.getLayout(0));
				pw.markAsCover();
			} else {
				pw = new PageWrap(ps, BookLayoutMgr.getLayout(ps.size()));
			}
			pw.des = p.getNote();
			pw.showId = p.getId();
			mPages.add(pw);
			index++;
		}

		setContentView(R.layout.activity_create_book);
		mFlipView = (FlipView) findViewById(R.id.foldable_list);
		// Every spread gets the same page size from the BookLayout, and the adapter later passes
		// the same size and fonts to both pages.
		mFlipView.setSignlePageSize(mPageWidth, mPageHeight);
		mFlipView.setAdapter(mAdapter);

		mBtnEditTitle = findViewById(R.id.btn_edit_title);
		mBtnEditTitle.setOnClickListener(mEditTitleClick);

		mEditorRight = findViewById(R.id.editor_right);
		mEditorLeft = findViewById(R.id.editor_left);

		mCoverLeft = findViewById(R.id.cover_left);
		mCoverRight = findViewById(R.id.cover_right);
		mFlipView.setOnFlipListener(new FlipView.OnFlipListener() {
			@Override
			public void onFlippedToPage(FlipView v, int position,
					FlipView.Page page) {
				mPos = position;
				mPageLeft = (BookPageLayout) page.v.findViewById(R.id.bookpage1);
				mPageRight = (BookPageLayout) page.v.findViewById(R.id.bookpage2);

				// Spreads 0 and 1 show only the right cover edge, and the last two spreads only
				// the left, e.g. with 4 spreads positions 2 and 3 show the left edge.
				if (mPos == 0 || mPos == 1) {
					mCoverRight.setVisibility(View.VISIBLE);
					mCoverLeft.setVisibility(View.INVISIBLE);
				} else if (mPos + 2 == mFlipPages || (mPos + 1 == mFlipPages)) {
					mCoverLeft.setVisibility(View.VISIBLE);
					mCoverRight.setVisibility(View.INVISIBLE);
				} else {
					mCoverRight.setVisibility(View.VISIBLE);
					mCoverLeft.setVisibility(View.VISIBLE);
				}

				// The final spread holds no editable pages, so both editor panels are hidden (the
				// right one also over a blank right page); spread 0 swaps the left editor for the title button because its left side is the
				// tip view.
				if (position + 1 == mFlipPages) {
					mEditorLeft.setVisibility(View.INVISIBLE);
					mEditorRight.setVisibility(View.INVISIBLE);
				} else {
					// The right editor hides once position*2 runs past the last page, e.g. spread
					// 2 of 4 pages has index 4 and a blank right page.
					mEditorRight.setVisibility(position * 2 < mPages.size() ? View.VISIBLE : View.INVISIBLE);
					if (position == 0) {
						mBtnEditTitle.setVisibility(View.VISIBLE);
						mEditorLeft.setVisibility(View.INVISIBLE);
					} else {
						mEditorLeft.setVisibility(View.VISIBLE);
						mBtnEditTitle.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	/**
	 * Only reachable on spread 0, where the title button is shown, so a REQ_TITLE result writes to
	 * the cover on the right.
	 */
	private View.OnClickListener mEditTitleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditTextActivity.start(CreateBookActivity.this, REQ_TITLE, "编辑书名",
					mBookTitle, "请输入书名", true);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		View decorView = getWindow().getDecorView();
		// Hide the status bar.
		final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}

	/**
	 * Request codes that tell onActivityResult which editor is returning; REQ_TITLE_END comes only
	 * from goNext.
	 */
	private final int REQ_TITLE = 837;
	private final int REQ_DES = 143;
	private final int REQ_TITLE_END = 127;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String val = data.getStringExtra("ARG_NOTE");
			if (requestCode == REQ_TITLE) {
				mPageRight.setTitle(val);
				mBookTitle = val;
				mTextTitle.setText(mBookTitle);
			}
			// After the title is entered on the way out, goNext runs again; an empty result just
			// reopens the title editor because mBookTitle stays empty.
			if (requestCode == REQ_TITLE_END) {
				mPages.get(0).title = val;
				mBookTitle = val;
				mTextTitle.setText(mBookTitle);
				goNext(null);
			}

			// adjustMark records which page opened the editor, so the result goes to the same
			// side.
			if (requestCode == REQ_DES) {
				if (adjustMark == MARK_LEFT)
					mPageLeft.setDes(val);
				else {
					mPageRight.setDes(val);
				}
			}
		}
	}

	public void goBack(View v) {
		finish();
	}

	private static final int MARK_LEFT = 0;
	private static final int MARK_RIGHT = 1;
	/**
	 * Set by every adjust and edit handler so that the dialog callbacks and the description result
	 * act on the page the user picked.
	 */
	private int adjustMark = MARK_LEFT;
	SelectPhotoDialog mPhotoDialog;
	private BookPageLayout mPageLeft, mPageRight;

	/**
	 * Assumes a spread other than 0, where the left editor is visible; at spread 0 the index
	 * mPos*2-1 would be -1.
	 */
	public void adjustPicsLeft(View v) {
		mPhotoDialog.setPics(mPages.get(mPos * 2 - 1).pics, false);
		mPhotoDialog.showDialog();
		adjustMark = MARK_LEFT;
	}

	public void adjustPicsRight(View v) {
		// On spread 0 the right page is mPages[0], the cover, so the dialog is told it is editing
		// the cover.
		boolean cover = mPos == 0 ? true : false;
		mPhotoDialog.setPics(mPages.get(mPos * 2).pics, cover);
		mPhotoDialog.showDialog();
		adjustMark = MARK_RIGHT;
	}

	public void editNoteLeft(View v) {
		adjustMark = MARK_LEFT;
		String des = mPageLeft.pageWrap.des;
		editNote(des);
	}

	public void editNoteRight(View v) {
		adjustMark = MARK_RIGHT;
		String des = mPageRight.pageWrap.des;
		editNote(des);
	}

	private SelectLayoutDialog mLayoutDialog;

	public void adjustLayoutLeft(View v) {
		PageWrap pw = mPages.get(mPos * 2 - 1);
		mLayoutDialog.setLayoutSize(pw.getSelPics().size(), pw.layoutIndex);
		mLayoutDialog.showDialog();
		adjustMark = MARK_LEFT;
	}

	public void adjustLayoutRight(View v) {
		PageWrap pw = mPages.get(mPos * 2);
		// The cover asks for layouts of size 0, matching the getLayout(0) it got in onCreate;
		// other pages use their selected photo count.
		int size = mPos == 0 ? 0 : pw.getSelPics().size();
		mLayoutDialog.setLayoutSize(size, pw.layoutIndex);
		mLayoutDialog.showDialog();
		adjustMark = MARK_RIGHT;
	}

	private void editNote(String des) {
		EditTextActivity.start(CreateBookActivity.this, REQ_DES, "编辑描述", des,
				"请输入描述", true);
	}

	/**
	 * Each of the mFlipPages items is one spread of two BookPageLayouts; the last spread shows the
	 * closing view and a black page.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mFlipPages;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.store_book_page, parent, false);
			}
			BookPageLayout pageLeft = (BookPageLayout) convertView
					.findViewById(R.id.bookpage1);
			BookPageLayout pageRight = (BookPageLayout) convertView
					.findViewById(R.id.bookpage2);
			// Seeds mPageLeft and mPageRight with the first spread built, so they are not null
			// before the first flip callback.
			if (mPageLeft == null) {
				mPageLeft = pageLeft;
				mPageRight = pageRight;
			}
			// Views can be recycled, so size and fonts are set again on every bind rather than
			// only when inflated.
			pageLeft.setSize(mPageWidth, mPageHeight, mDesFont, mTitleFont);
			pageRight.setSize(mPageWidth, mPageHeight, mDesFont, mTitleFont);
			if (position + 1 == getCount()) {
				pageLeft.bind(mViewLast);
				pageRight.bind(mViewBlack);
			} else {
				if (position == 0) {
					pageLeft.bind(mViewFirstTip);
				} else {
					pageLeft.bind(mPages.get(position * 2 - 1));
				}

				if (position * 2 < mPages.size()) {
					pageRight.bind(mPages.get(position * 2));
				} else {
					View blank = new View(CreateBookActivity.this);
					blank.setBackgroundColor(getResources().getColor(R.color.editor_bg));
					pageRight.bind(blank);
				}
			}
			return convertView;
		}
	};

	/**
	 * Public so a view can call it directly; onActivityResult also calls it with null after the
	 * title editor returns.
	 */
	public void goNext(View v) {
		if (TextUtils.isEmpty(mBookTitle)) {
			EditTextActivity.start(CreateBookActivity.this, REQ_TITLE_END,
					"编辑书名", "", "请输入书名", true);
		} else {
			new CreateTask().execute();
		}
	}

	private class CreateTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		private Bitmap cover;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CreateBookActivity.this);
			dialog.setMessage("处理中");
			dialog.show();

			// The cover is captured here on the UI thread, because doInBackground must not touch
			// views: flip to spread 0, put the title on the right page, and take its drawing
			// cache.
			mFlipView.flipTo(0);
			mPageRight.setDrawingCacheEnabled(true);
			mPageRight.setTitle(mBookTitle);
			cover = mPageRight.getDrawingCache();
		}

		@Override
		protected String doInBackground(Void... params) {
			String key = null;
			// Any failure getting the token or uploading leaves key null, which onPostExecute
			// treats as a failed upload.
			try {
				String token = QiniuHelper.getToken();
				key = QiniuHelper.uploadBitmap(token, cover);
				key = AsyncHttpUtil.UPLOAD_IMAGE + key;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return key;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			int index = 0;
			// The cover's layout name is always "layout_0"; the others take their photo count,
			// e.g. a three-photo layout gives "layout_3".
			for (PageWrap pw : mPages) {
				if (index == 0) {
					pw.layout = "layout_0";
				} else {
					pw.layout = "layout_" + pw.pagelayout.getPic().size();
				}
				++index;
			}

			MuaMemory memory = new MuaMemory();
			memory.mmLayout = mMeta.mmLayout;
			memory.pages = mPages;
			memory.version = mBookLayout.getVersion();
			memory.title = mBookTitle;
			if (TextUtils.isEmpty(result)) // fall back to the first photo if the cover upload failed
			    memory.pic = mPages.get(0).getSelPics().get(0).getPic();
			else
				memory.pic = result;
			CheckoutActivity
					.start(CreateBookActivity.this, mMeta, memory);

		}
	}

	/**
	 * Retrofit 1 factory for any service interface at the given endpoint; the error handler logs
	 * each RetrofitError and returns it unchanged, so callers get the original error.
	 */
	public static <T> T build(Class<T> claz, String endpoint) {
		RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(
				endpoint);
		builder.setErrorHandler(new ErrorHandler() {
			@Override
			public Throwable handleError(RetrofitError cause) {
				cause.printStackTrace();
				return cause;
			}
		});
		return builder.build().create(claz);
	}

	/**
	 * Called when photo selection changes in the dialog; the right page on spread 0 is the cover,
	 * so it is refreshed in cover mode.
	 */
	@Override
	public void onCheckChange() {
		if (adjustMark == MARK_LEFT) {
			mPageLeft.updateLayout(false);
		} else {
			if (mPos == 0) {
				mPageRight.updateLayout(true);
			} else {
				mPageRight.updateLayout(false);
			}
		}
	}

	@Override
	public void onLayoutChange(PageLayout layout, int index) {
		if (adjustMark == MARK_LEFT) {
			mPageLeft.setLayout(layout, index);
		} else {
			mPageRight.setLayout(layout, index);
		}
	}
}
