/*
 * Shows a two-column grid of goods for one group passed in through the fragment arguments. The
 * first items come from that group. Binding the last cell starts a background fetch of the next 10
 * goods after the last id, and the results are appended. mLoading keeps only one fetch in flight,
 * and a click on a cell opens the detail screen for the goods at the position stored in the cell's
 * tag.
 */
package com.solrevo.mua.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Explorer3;
import com.solrevo.mua.api.pojo.Goods;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品Grid
 */
public class GoodsGridFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the Serializable goods group that onCreate reads
     * back.
     */
    public static String ARG_BEAN = "goodsage";
    private  String mSectionId = "";
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;

    List<Goods> mGoodses = new ArrayList<>();




    public static GoodsGridFragment newInstance(Explorer3.GoodsGroup goodsAgeSection) {
        GoodsGridFragment fragment = new GoodsGridFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, goodsAgeSection);
        fragment.setArguments(args);
        return fragment;
    }

    public GoodsGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Explorer3.GoodsGroup goodsAgeSection = (Explorer3.GoodsGroup) getArguments().getSerializable(ARG_BEAN);
            // With no arguments or no group, mSectionId stays empty and the grid starts with an
            // empty list.
            if (goodsAgeSection != null) {
                mSectionId = goodsAgeSection.getId();
                // The grid's list is replaced by the group's goods, and later pages are appended
                // to it.
                mGoodses = goodsAgeSection.getGoodses();
            }
        }
    }

    /**
     * Set while a page is on its way, so binding the last item again asks for it once.
     */
    private boolean mLoading = false;

    private void loadMore(String before){
        if (!mLoading) {
            mLoading = true;
            new LoadGoodsTask().execute(before);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_goods_grid, container, false);
        mRecyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);


        final int gridMargin = getResources().getDimensionPixelSize(R.dimen.exp3_grid_margin);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getViewPosition gives the adapter position, so even positions are the left
                // column and odd positions the right.
                int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewPosition();

                outRect.bottom = gridMargin;
                // The outer edge gets a full margin and the inner edge half, so with a margin of
                // 16 px the left cell gets 16 and 8 and the right cell 8 and 16, making the middle
                // gap 16, the same as the sides.
                if (pos % 2 == 1) {
                    outRect.left = gridMargin / 2;
                    outRect.right = gridMargin;
                } else {
                    outRect.left = gridMargin;
                    outRect.right = gridMargin / 2;
                }
            }
        });
        return rootview;
    }



    class ViewHolder extends RecyclerView.ViewHolder  {
        public ShowImageView image;
        public TextView title;
        public TextView price;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ShowImageView) itemView.findViewById(R.id.iv_goods);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            itemView.setOnClickListener(onGoodsClickListener);
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{



        public Adapter() {
            super();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_grid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Goods goods = mGoodses.get(position);
            holder.image.setImageUrl(goods.getPics().get(0).getPic());
            holder.title.setText(goods.getTitle());
            holder.price.setText("￥" + goods.getPrice());

            // The position is stored on the view so the shared onGoodsClickListener can find which
            // goods was tapped.
            holder.itemView.setTag(position);

            // Binding the last item starts loading the next page after its id, unless that page
            // is still on its way.
            if (position == mGoodses.size() - 1) {
                loadMore(mGoodses.get(position).getId());
            }
        }

        @Override
        public int getItemCount() {
            return mGoodses.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is derived from the goods id's hash code rather than from the position.
            return  GoodsGridFragment.this.mGoodses.get(position).getId().hashCode();
        }
    }

    class LoadGoodsTask extends AsyncTask<String,Void,List<Goods>>{
        @Override
        protected List<Goods> doInBackground(String... params) {
            // With no argument the request is sent with a null cursor.
            String before = null;
            if(params.length > 0) {
                before = params[0];
            }
            List<Goods> list = null;
            // Any exception is swallowed and leaves list null, which onPostExecute treats like an
            // empty page.
            try {
                list = Agent.getGoodsServer().byAge(mSectionId,before,10).getResults();
            }catch (Exception e){
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Goods> goodses) {
            // Cleared before the empty check so that binding the last cell again can retry after a
            // failed or empty fetch.
            mLoading = false;
            if(goodses == null || goodses.size() == 0){
                return;
            }
            GoodsGridFragment.this.mGoodses.addAll(goodses);
            mAdapter.notifyDataSetChanged();
        }
    }


    private View.OnClickListener onGoodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position set in onBindViewHolder; the goods is passed whole to
            // GoodsDetailActivity under its ARG_BEAN key.
            int pos = (int) v.getTag();
            Goods goods = mGoodses.get(pos);
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra(GoodsDetailActivity.ARG_BEAN, goods);
            startActivity(intent);
        }
    };

}
