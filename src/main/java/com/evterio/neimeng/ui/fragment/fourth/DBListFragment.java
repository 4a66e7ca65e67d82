/*
 * Shared list screen for article lists stored in the database. onCreateView wires the title, the
 * back and clear buttons, and a ListView over allList. It then starts a DBTask that runs the
 * subclass's query on the database thread and, back on the main thread, appends the rows and shows
 * or hides the empty view. Subclasses supply the title, query, row title and url, and both delete
 * tasks. allList, mAdapter and datalin are public fields.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseFragment;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;

import java.util.ArrayList;

/**
 * 收藏、历史列表页的共同部分：从数据库读出列表，点击打开文章，删除一条，清空后显示 datalin
 */
public abstract class DBListFragment<T> extends BaseFragment {
    /**
     * The adapter reads rows straight from this list, so every change to it must be followed by
     * mAdapter.notifyDataSetChanged on the main thread.
     */
    public ArrayList<T> allList = new ArrayList<T>();
    public BaseAdapter mAdapter;
    public LinearLayout datalin;

    protected abstract String title();

    protected abstract ArrayList<T> query(SQLiteDatabase db);

    protected abstract String titleOf(T row);

    protected abstract String urlOf(T row);

    protected abstract DBTask deleteTask(T row);

    protected abstract DBTask deleteAllTask();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fourth_list, container, false);
        ((TextView) view.findViewById(R.id.fourth_title)).setText(title());
        TextView clear = (TextView) view.findViewById(R.id.fourth_right);
        clear.setText("清空");
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is left wholly to the subclass's task; this screen does not empty
                // allList itself.
                deleteAllTask().execute();
            }
        });
        view.findViewById(R.id.fourth_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        datalin = (LinearLayout) view.findViewById(R.id.fourth_nodata);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return allList.size();
            }

            @Override
            public Object getItem(int position) {
                return allList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids shift when earlier rows are removed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused, and both the title and the delete listener are
                // reset on each bind, so a reused view never acts on its old row.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_fourth_list, parent, false);
                }
                final T row = allList.get(position);
                ((TextView) convertView.findViewById(R.id.item_title)).setText(titleOf(row));
                convertView.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteTask(row).execute();
                    }
                });
                return convertView;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.fourth_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Opens the row's url as a news detail page on top of this screen.
                start(NewsDetailTabFragment.newInstance(urlOf(allList.get(position))));
            }
        });
        // The list starts empty and fills asynchronously. Until end runs, getCount is 0 and
        // datalin keeps the visibility its layout gives it.
        new DBTask(getActivity()) {
            private ArrayList<T> rows;

            @Override
            public void run(SQLiteDatabase db) {
                // This runs on the database thread, so the rows wait in a field and allList is
                // touched only in end on the main thread.
                rows = query(db);
            }

            @Override
            public void end() {
                allList.addAll(rows);
                mAdapter.notifyDataSetChanged();
                // For example, an empty table leaves allList with 0 rows, so datalin becomes
                // VISIBLE; any row hides it.
                datalin.setVisibility(allList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
        return view;
    }
}
