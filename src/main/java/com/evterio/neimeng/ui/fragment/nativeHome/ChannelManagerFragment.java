/*
 * Shows the channel list passed in as JSON text and lets the user reorder and remove channels
 * before handing the result back. The argument array is parsed once into mItems, which is the only
 * model: showItems rebuilds every row from it after each move or removal, and each row's clickable
 * views carry the row index as their tag. Channels flagged isDefault can't be moved or removed,
 * and no other channel can move above one of them. Finishing serializes mItems back to JSON, posts
 * it with a page index in a ChannelDataEvent and pops this fragment.
 */
package com.evterio.neimeng.ui.fragment.nativeHome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.neimeng.R;
import com.evterio.neimeng.event.ChannelDataEvent;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道管理：默认频道固定在前，其它频道可上移、删除。点“完成”保持首页当前页，点频道名则切到该频道；
 * 新列表以 ChannelDataEvent 交给首页后返回。
 */
public class ChannelManagerFragment extends SupportFragment implements View.OnClickListener {

    /**
     * Edited channel objects in display order; the tags on the row views are indices into this
     * list, so it and the rows must be rebuilt together.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    private LinearLayout mList;

    /**
     * The argument is the text of a JSON array of channel objects, each read for "name" and
     * "isDefault".
     */
    public static ChannelManagerFragment newInstance(String lanmuParam) {
        Bundle args = new Bundle();
        args.putString(HomeNativeTabFragment.LANMUPARAM, lanmuParam);
        ChannelManagerFragment fragment = new ChannelManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_manager, container, false);
        mList = (LinearLayout) view.findViewById(R.id.channel_list);
        view.findViewById(R.id.channel_done).setOnClickListener(this);
        try {
            // If parsing fails partway, the objects read before the bad entry stay in mItems and
            // are shown.
            JSONArray jsonArray = new JSONArray(getArguments().getString(HomeNativeTabFragment.LANMUPARAM));
            for (int i = 0; i < jsonArray.length(); i++) {
                mItems.add(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showItems();
        return view;
    }

    private void showItems() {
        // All rows are dropped and rebuilt so that the index tags always match current positions
        // in mItems.
        mList.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_channel_manager, mList, false);
            TextView name = (TextView) row.findViewById(R.id.channel_name);
            name.setText(mItems.get(i).optString("name"));
            boolean fixed = isDefault(i);
            // Up is hidden on a default channel, on the first row, and on a row just below a
            // default one. With [default A, B, C], B gets no Up, so it can't pass A; C's Up swaps
            // it with B.
            row.findViewById(R.id.channel_up).setVisibility(fixed || i == 0 || isDefault(i - 1) ? View.INVISIBLE : View.VISIBLE);
            row.findViewById(R.id.channel_remove).setVisibility(fixed ? View.INVISIBLE : View.VISIBLE);
            // All three clickable views share the row index as their tag, which is how onClick
            // finds the item.
            for (int id : new int[]{R.id.channel_name, R.id.channel_up, R.id.channel_remove}) {
                row.findViewById(id).setTag(i);
                row.findViewById(id).setOnClickListener(this);
            }
            mList.addView(row);
        }
    }

    private boolean isDefault(int position) {
        // optBoolean gives false when the key is missing, so channels without the flag are
        // editable.
        return mItems.get(position).optBoolean("isDefault");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_done:
                // -1 asks the receiver to keep its current page.
                finish(-1);
                break;
            case R.id.channel_name:
                finish((Integer) v.getTag());
                break;
            case R.id.channel_up:
                int position = (Integer) v.getTag();
                // Removes the item and reinserts it one place earlier: for position 2 in [A, B, C]
                // this gives [A, C, B]. showItems then re-tags the rows.
                mItems.add(position - 1, mItems.remove(position));
                showItems();
                break;
            case R.id.channel_remove:
                // The cast to int selects remove(int index); passing the Integer would call
                // remove(Object) and look for a matching element instead.
                mItems.remove((int) (Integer) v.getTag());
                showItems();
                break;
        }
    }

    /** position: the page to show after the edit, -1 for the current one. */
    private void finish(int position) {
        Bundle data = new Bundle();
        // The posted string lists the channels in their edited order.
        data.putString(HomeNativeTabFragment.LANMUPARAM, new JSONArray(mItems).toString());
        data.putInt(HomeNativeTabFragment.SELECTPOSITION, position);
        EventBus.getDefault().post(new ChannelDataEvent(data));
        // Pops only after the event is posted, so the edited list is sent out before this fragment
        // leaves the stack.
        pop();
    }
}
