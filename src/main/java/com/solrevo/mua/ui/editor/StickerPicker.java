/*
 * Shows stickers grouped under headers in a three-column grid, with a list of group names on the
 * left that follows the grid's scrolling and can also drive it. Group data comes from a local
 * cache when present, and a network call then refreshes that cache for later use; without a cache,
 * the network result is shown directly. loadSticker flattens the groups into one list of headers
 * and stickers for the grid, plus a list of group names that records where each group begins.
 * Tapping a sticker toggles it in a selection set and reports the change to the listener, and a
 * remove event redraws the grid from that set.
 */
package com.solrevo.mua.ui.editor;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Sticker;
import com.solrevo.mua.api.pojo.StickerGroup;
import com.solrevo.mua.api.pojo.StickerServer;
import com.solrevo.mua.eventbus.RemoveStickerEvent;
import com.solrevo.mua.util.ACache;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StickerPicker extends ViewGroup {
  /**
   * Adapter view types: a header fills a whole grid row, a sticker fills one cell.
   */
  private static int TYPE_HEADER = 0;
  private static int TYPE_STICKER = 1;
  /**
   * Key under which the sticker data is cached with ACache.
   */
  public static final String cacheKey = "sticker";
  private OnStickerChoiceListener mOnStickerChoiceListener;

  /**
   * Width of the group list and the gap between it and the grid, in pixels once the constructor
   * sets them.
   */
  private int mCatWidth = 0;
  private int mPadding = 0;
  private int mGridSize = 0;

  /**
   * Flat grid rows, each group's header followed by its stickers, in the order loadSticker added
   * them; grid positions index straight into this list.
   */
  private ArrayList<StickerHolder> itemMapper = new ArrayList<>();
  /**
   * Stickers shown as selected; updateSelected may replace it with the caller's own set.
   */
  private Set<Sticker> selected = new HashSet<>();

  /**
   * One entry per group, in the same order as the headers in itemMapper, so a header's groupIndex
   * is a position here.
   */
  private ArrayList<GroupHolder> groupMapper = new ArrayList<>();

  private RecyclerView mListStickers;
  private RecyclerView mListGroup;

  private final GridLayoutManager gridLayoutManager;
  private final GroupAdapter mGroupAdapter;
  private StickerAdapter mAdapter;
  private StickerServer.StickerResult mSticker;

  public StickerPicker(Context context, AttributeSet attrs) {
    super(context, attrs);

    mCatWidth = dp2px(120);
    mPadding = dp2px(5);

    mListStickers = new RecyclerView(context);
    mListGroup = new RecyclerView(context);

    gridLayoutManager = new GridLayoutManager(context, 3);
    // Headers span all three columns, so each group starts on a new row.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        int type = mAdapter.getItemViewType(position);
        if (type == TYPE_HEADER) {
          return 3;
        } else {
          return 1;
        }
      }
    });

    mListStickers.setLayoutManager(gridLayoutManager);
    mGroupAdapter = new GroupAdapter();
    mListGroup.setLayoutManager(new LinearLayoutManager(context));
    mListGroup.setAdapter(mGroupAdapter);

    mAdapter = new StickerAdapter();
    mListStickers.setAdapter(mAdapter);


    // When a header becomes the first fully visible row, the group list scrolls to that group and
    // highlights it. Sticker rows are ignored, so the highlight changes only at group boundaries;
    // a position of -1 means no row is fully visible.
    mListStickers.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int pos = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (pos >= 0) {
          StickerHolder itemHolder = itemMapper.get(pos);
          if (itemHolder.type == TYPE_HEADER) {
            mListGroup.scrollToPosition(itemHolder.groupIndex);
            mGroupAdapter.select(itemHolder.groupIndex);
          }
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

      }
    });

    mListStickers.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override
      public void onChildViewAttachedToWindow(View view) {

      }

      @Override
      public void onChildViewDetachedFromWindow(View view) {

      }
    });

    // 加载贴纸
    mSticker = (StickerServer.StickerResult) ACache.get(getContext()).getAsObject(cacheKey);
    // With cached data the grid fills at once, and the fresh network result only updates the
    // cache, so it shows up the next time the picker is built.
    if (mSticker != null) {
      loadSticker(mSticker);
      // 网络更新数据
      Agent.getStickerServer().get(new Callback<StickerServer.StickerResultWrap>() {
        @Override
        public void success(StickerServer.StickerResultWrap stickerResult, Response response) {
          ACache.get(getContext()).put(cacheKey, stickerResult.result);
        }

        @Override
        public void failure(RetrofitError error) {

        }
      });
    } else {
      // Without cached data the grid stays empty until the network call succeeds; a failure leaves
      // it empty.
      Agent.getStickerServer().get(new Callback<StickerServer.StickerResultWrap>() {
        @Override
        public void success(StickerServer.StickerResultWrap stickerResult, Response response) {
          ACache.get(getContext()).put(cacheKey, stickerResult.result);
          // Loads only if nothing has been shown yet, so the lists are not filled twice.
          if (mSticker == null) {
            mSticker = stickerResult.result;
            loadSticker(mSticker);
          }
        }

        @Override
        public void failure(RetrofitError error) {

        }
      });
    }


    // can remove selected
    EventBus.getDefault().register(this);

    addView(mListStickers);
    addView(mListGroup);
  }

  /**
   * A null set clears the current selection in place. Any other set becomes the selection itself,
   * so later taps add to and remove from the caller's set. All rows are then rebound to show the
   * new state.
   */
  public void updateSelected(Set<Sticker> set) {
    if (set == null) {
      selected.clear();
    } else {
      selected = set;
    }
    mAdapter.notifyDataSetChanged();
  }

  public void setOnStickerChoiceListener(OnStickerChoiceListener mOnStickerChoiceListener) {
    this.mOnStickerChoiceListener = mOnStickerChoiceListener;
  }

  /**
   * Called by EventBus on the main thread; rebinding every row makes the highlights match the
   * selection set again.
   */
  public void onEventMainThread(RemoveStickerEvent sticker) {
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Undoes the EventBus registration made in the constructor.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }


  /**
   * Appends to both lists. Each header's groupIndex is its group's position in groupMapper, and
   * each group's stickIndex is the position of its first sticker. For two groups with two and one
   * stickers, the rows are header 0, sticker, sticker, header 1, sticker, and the groups start at
   * 1 and 4. Stickers from the marks list are flagged as marks.
   */
  private void loadSticker(StickerServer.StickerResult stickers) {
    for (StickerGroup group : stickers.getStickers()) {
      itemMapper.add(new StickerHolder(TYPE_HEADER, group.getName(), groupMapper.size()));
      groupMapper.add(new GroupHolder(group.getName(), itemMapper.size()));
      for (Sticker s : group.getItems()) {
        itemMapper.add(new StickerHolder(TYPE_STICKER, s));
      }
    }
    for (StickerGroup group : stickers.getMarks()) {
      itemMapper.add(new StickerHolder(TYPE_HEADER, group.getName(), groupMapper.size()));
      groupMapper.add(new GroupHolder(group.getName(), itemMapper.size()));
      for (Sticker s : group.getItems()) {
        itemMapper.add(new StickerHolder(TYPE_STICKER, s));
        s.setIsMark(true);
      }
    }
    mAdapter.notifyDataSetChanged();
    mGroupAdapter.notifyDataSetChanged();
  }


  /**
   * Picks each row's layout from its type in itemMapper and binds the row straight from that
   * entry.
   */
  class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
      View view = null;
      LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
      if (type == TYPE_HEADER) {
        view = layoutInflater.inflate(R.layout.editor_item_sticker_div, viewGroup, false);
      } else {// TYPE_STICKER
        view = layoutInflater.inflate(R.layout.editor_sticker_item, viewGroup, false);
      }
      return new StickerViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder viewHolder, int pos) {
      viewHolder.bind(itemMapper.get(pos));
    }

    @Override
    public int getItemViewType(int position) {
      return itemMapper.get(position).type;
    }

    @Override
    public int getItemCount() {
      return itemMapper.size();
    }
  }

  /**
   * Highlights one group at a time, starting with the first; mSelectedView is the text last bound
   * as highlighted.
   */
  class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

    private int mSelectIndex = 0;
    private TextView mSelectedView = null;

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_item_sticker_group, parent, false);
      return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
      boolean highlight = false;
      if (position == mSelectIndex) {
        highlight = true;
        mSelectedView = holder.text;
      }
      holder.bind(groupMapper.get(position), highlight);
    }

    @Override
    public int getItemCount() {
      return groupMapper.size();
    }

    /**
     * Clears the highlight on the previously highlighted text, then rebinds the new index, whose
     * binding highlights it and records it as mSelectedView. A call with the already selected
     * index does nothing.
     */
    public void select(int groupIndex) {
      if (mSelectIndex != groupIndex) {
        mSelectIndex = groupIndex;
        mSelectedView.setSelected(false);
        notifyItemChanged(mSelectIndex);
      }
    }
  }

  /**
   * The row view itself is the TextView, and its selected state drives the highlight.
   */
  class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView text;
    private GroupHolder group;

    public GroupViewHolder(View itemView) {
      super(itemView);
      this.text = (TextView) itemView;
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // stickIndex minus one is the group's header row, so the grid scrolls to put that header
      // near the top, offset by 20 pixels.
      gridLayoutManager.scrollToPositionWithOffset(group.stickIndex - 1, 20);
    }

    public void bind(GroupHolder groupHolder, boolean light) {
      this.group = groupHolder;
      if (light) {
        text.setSelected(true);
      } else {
        text.setSelected(false);
      }
      text.setText(groupHolder.name);
    }
  }

  /**
   * Header rows use the root TextView and take no clicks; sticker rows find their image view and
   * toggle selection on click. The type is fixed when the holder is created and matches the
   * adapter's view type.
   */
  class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public SimpleDraweeView imageView;
    public TextView textView;
    public Sticker sticker;
    private int type;

    public StickerViewHolder(View itemView, int type) {
      super(itemView);
      this.type = type;

      if (type == TYPE_HEADER) {
        textView = (TextView) itemView;
      } else {// if type == TYPE_STICKER
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageview);
        itemView.setOnClickListener(this);
      }

    }

    public void bind(StickerHolder itemHolder) {
      if (type == TYPE_HEADER) {
        textView.setText(itemHolder.name);
      } else {
        sticker = itemHolder.sticker;

        // Selection state is set on every bind because holders are reused for other stickers.
        if (selected.contains(sticker)) {
          imageView.setSelected(true);
        } else {
          imageView.setSelected(false);
        }

        imageView.setImageURI(Uri.parse(itemHolder.sticker.getPreview()));

      }
    }

    /**
     * Toggles the sticker in the selection set and updates the view directly, then tells the
     * listener which sticker was added or removed. With no listener, only the set and the view
     * change.
     */
    @Override
    public void onClick(View v) {
      if (selected.contains(sticker)) {
        v.setSelected(false);
        selected.remove(sticker);
        if (mOnStickerChoiceListener != null) {
          mOnStickerChoiceListener.OnStickerRemove(sticker);
        }
      } else {

        v.setSelected(true);
        selected.add(sticker);
        if (mOnStickerChoiceListener != null) {
          mOnStickerChoiceListener.OnStickerChoice(sticker);
        }
      }
    }
  }

  /**
   * The group list gets exactly mCatWidth, and the grid gets what remains after the gap. At 1080
   * pixels wide with density 3, the list is 360, the gap 15 and the grid 705. Both use the
   * parent's height spec.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);

    int catWidth = MeasureSpec.makeMeasureSpec(mCatWidth, MeasureSpec.EXACTLY);
    mListGroup.measure(catWidth, heightMeasureSpec);

    int stickerWidth = MeasureSpec.makeMeasureSpec(width - mCatWidth - mPadding, MeasureSpec.EXACTLY);
    mListStickers.measure(stickerWidth, heightMeasureSpec);

  }

  /**
   * Places the group list at the left edge and the grid right after the gap, both at full height,
   * matching onMeasure.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

    int height = getMeasuredHeight();
    mListGroup.layout(0, 0, mCatWidth, height);
    mListStickers.layout(mCatWidth + mPadding, 0, getMeasuredWidth(), height);
  }

  /**
   * Converts density-independent units to pixels, dropping any fraction.
   */
  private int dp2px(float value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  /**
   * One grid row: headers use name and groupIndex, stickers use sticker.
   */
  class StickerHolder {
    public int type;

    // HEADER
    public String name;
    public int groupIndex;

    // STICKER
    public Sticker sticker;

    public StickerHolder(int type, String name, int groupIndex) {
      this.type = type;
      this.name = name;
      this.groupIndex = groupIndex;
    }

    public StickerHolder(int type, Sticker sticker) {
      this.type = type;
      this.sticker = sticker;
    }
  }

  /**
   * A group name and the itemMapper position of its first sticker.
   */
  class GroupHolder {
    public String name;
    public int stickIndex;

    public GroupHolder(String name, int stickIndex) {
      this.name = name;
      this.stickIndex = stickIndex;
    }
  }

  /**
   * Receives each sticker tap: OnStickerChoice when the sticker becomes selected, OnStickerRemove
   * when it stops being selected.
   */
  public interface OnStickerChoiceListener {
    void OnStickerChoice(Sticker sticker);

    void OnStickerRemove(Sticker sticker);
  }
}
