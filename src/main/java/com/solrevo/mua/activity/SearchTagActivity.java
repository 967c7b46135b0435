/*
 * Lets the user pick or create a tag-like entry of the kind given by the ARG_TYPE extra, and
 * returns the chosen title and the type code to the caller through setResult. On start it loads a
 * recommendation list in the background. Typing then replaces that list with search results from a
 * SearchTagTask, cancelling any task still running so that only the newest keyword updates the
 * list. Type 10 works with Brand lists and every other type with Tag lists; the adapter, the tasks
 * and the clear-on-empty path all branch on that same field. Tapping a row or the add-new row ends
 * the activity with RESULT_OK.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Brand;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SearchTagActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String ARG_TYPE = "type";

    private EditText edt_tag_title;
    /**
     * Rows shown for every type other than 10; replaced by the recommendation load and by each
     * search result, and cleared when the input is emptied.
     */
    private ArrayList<Tag> recommendTags = new ArrayList<Tag>();
    /**
     * Rows shown when type is 10, filled and cleared in the same places as recommendTags.
     */
    private ArrayList<Brand> recommendBrands = new ArrayList<Brand>();
    private TextView tv_add_new_tag;
    private Adapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Most recently started search, kept so the next keystroke can cancel it before starting
     * another.
     */
    private SearchTagTask runningTask;
    private TextView tv_cancel;
    /**
     * Type code from the intent, 0 when the extra is absent; it selects both the label and whether
     * Brand or Tag lists are used.
     */
    private int type;

    /**
     * Label inserted into the add-new row text; only the four codes handled in onCreate set it.
     */
    private String typeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_tag);
        type = getIntent().getIntExtra(ARG_TYPE, 0);
        switch (type) {
            case 0:
                typeName = "标签";
                break;
            case 10:
                typeName = "品牌";
                break;
            case 20:
                typeName = "地点";
                break;
            case 30:
                typeName = "话题";
                break;
        }

        // findViews must run before configEdt and before either load task, because both use
        // mAdapter and the views it wires up.
        findViews();
        configEdt();

        if(type == 10){
            // The recommendation load runs off the main thread; a failure is only logged and
            // leaves the list as it was, and onPostExecute puts the list in place, unless a search
            // has begun, and refreshes the adapter either way.
            new AsyncTask<Void,Void,Void>(){
                private ArrayList<Brand> brands;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        brands = Agent.getTagServer().recommendBrand();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (brands != null && runningTask == null) recommendBrands = brands;
                    mAdapter.notifyDataSetChanged();
                }
            }.execute();
        }else{
            new AsyncTask<Void,Void,Void>(){
                private ArrayList<Tag> tags;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // recommend(type) returns a wrapper whose results field becomes the new
                        // tag list.
                        tags = Agent.getTagServer().recommend(type).results;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (tags != null && runningTask == null) recommendTags = tags;
                    mAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    private void findViews() {
        edt_tag_title = (EditText) findViewById(R.id.edt_tag_title);
        tv_add_new_tag = (TextView) findViewById(R.id.tv_add_new_tag);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(this);
        tv_add_new_tag.setOnClickListener(this);

        mAdapter = new Adapter();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    private void configEdt() {
        edt_tag_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field hides the add-new row and clears both lists, so the
                // recommendations loaded at start are not shown again.
                if (s.toString().equals("")) {
                    tv_add_new_tag.setVisibility(View.GONE);
                    recommendTags.clear();
                    recommendBrands.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // cancel(true) keeps the old task's onPostExecute from running, so a slower
                    // earlier search cannot overwrite the results for a newer keyword.
                    if(runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED){
                        runningTask.cancel(true);
                    }
                    String keyword = s.toString();
                    // Example: with type 10 and input abc the row reads 新增品牌:abc.
                    tv_add_new_tag.setText("新增" + typeName +":"+keyword);
                    tv_add_new_tag.setVisibility(View.VISIBLE);
                    runningTask = new SearchTagTask();
                    runningTask.execute(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_add_new_tag:
                // Returns the raw field text; setResultToPreview trims it.
                AppUtils.closeInputSoft(this,edt_tag_title);

                setResultToPreview(edt_tag_title.getText().toString());
                break;
        }
    }

    /**
     * Puts the trimmed title and the type under the keys title and type, then closes, so the
     * caller receives both in its activity result.
     */
    public void setResultToPreview(String title){
        Intent data = new Intent();
        data.putExtra("title",title.trim());
        data.putExtra("type",type);
        setResult(RESULT_OK,data);
        finish();
    }

    /**
     * Picks its list by type on every call, so getItemCount and onBindViewHolder always read the
     * same list.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchTagActivity.this)
                    .inflate(R.layout.item_search_tag,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if(type == 10){
                holder.bind(recommendBrands.get(position));
            }else{
                holder.bind(recommendTags.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return type == 10 ? recommendBrands.size() : recommendTags.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final TextView textView;
        /**
         * Title of the bound row, remembered so a click returns the title of whatever row this
         * holder currently shows.
         */
        private String title;
        private final SimpleDraweeView image;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_tag);
            textView = (TextView) itemView.findViewById(R.id.tv_tag_name);
        }

        public void bind(Tag tag){
            title = tag.getTitle();
            textView.setText(tag.getTitle());
            // Tag rows never show the image; only brand rows load one from getPic.
            image.setVisibility(View.GONE);
        }

        public void bind(Brand brand){
            title = brand.getTitle();
            textView.setText(brand.getTitle());
            image.setImageURI(Uri.parse(brand.getPic()));
        }

        @Override
        public void onClick(View v) {
            // The result is set and finish is requested before the keyboard is hidden.
            setResultToPreview(this.title);
            AppUtils.closeInputSoft(SearchTagActivity.this,edt_tag_title);
        }
    }

    class SearchTagTask extends AsyncTask<String,Void,ArrayList> {
        private String search;

        @Override
        protected ArrayList doInBackground(String... params) {
            // Keeps the keyword on the task so onPostExecute can compare result titles against it.
            search = params[0];
            ArrayList list = null;
            try {
                // Asks for up to 20 results; brand and tag searches return differently typed
                // lists, hence the raw ArrayList.
                list = type == 10 ? Agent.getTagServer().searchBrand(search,20).results :
                        Agent.getTagServer().search(search,type, 20).results;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList tags) {
            boolean showAdd = true;
            // A failed search returns null and lands here like an empty result: both lists are
            // cleared and the add-new row stays visible.
            if(tags == null || tags.size() == 0){
                recommendTags.clear();
                recommendBrands.clear();
            }else{
                // Any result title exactly equal to the keyword hides the add-new row. Example:
                // keyword abc with results abc and abcd hides it, while results abcd alone leave
                // it shown.
                if(type == 10){
                    recommendBrands = tags;
                    for (Brand brand : recommendBrands) {
                        if(TextUtils.equals(brand.getTitle(), this.search)){
                            showAdd = false;
                        }
                    }
                }else {
                    recommendTags = tags;
                    for (Tag tag : recommendTags) {
                        if(TextUtils.equals(tag.getTitle(), this.search)){
                            showAdd = false;
                        }
                    }
                }
            }
            // This only ever hides the row; the text watcher makes it visible again for each new
            // keyword.
            if(!showAdd){
                tv_add_new_tag.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
