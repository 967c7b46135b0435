/*
 * Lists SelectorActivity's folders as two-line rows. It keeps no copy and reads activity.folders
 * on every call, so the list must exist before the popup asks for rows. A row tap hands the
 * folder's name to the grid adapter.
 */
package com.solrevo.mua.common.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of SelectorActivity's folder popup: name and picture count of each folder. Tapping a
 * row shows that folder in the grid and closes the popup.
 */
class FolderPopup extends BaseAdapter {

    private final SelectorActivity activity;

    FolderPopup(SelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Read live from the activity, so the count follows whatever folders holds at the time of
        // the call.
        return activity.folders.size();
    }

    @Override
    public PhotoFolder getItem(int position) {
        return activity.folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if folders is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final PhotoFolder folder = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(folder.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(folder.items.size() + "张");
        // The listener is set again on every bind because a recycled row may have shown another
        // folder; each listener holds its own final folder.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid finds the folder by name, so with two folders of the same name the
                // first one is shown.
                activity.adapter.setFolder(folder.name);
                activity.folderWindow.dismiss();
            }
        });
        return convertView;
    }
}
