/*
 * Flattens ordered groups into one list of child items for a RecyclerView, with a parallel list
 * holding each position's group. GroupItemDecoration uses that list to find where a group starts
 * and what its title is. resetGroups rebuilds both lists and notifies the view. Subclasses create
 * and bind views, and they receive the child item already resolved for each position.
 */
package com.priletor.remind.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/*
* 分组列表适配器：条目只有子项，按titles的顺序排列；组标题由GroupItemDecoration画在每组第一个子项上方
* P：组（标题），C：子项
* */
public abstract class GroupRecyclerAdapter<P, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;

    //每个位置的子项和所属组
    private List<C> mItems = new ArrayList<>();
    /**
     * Always the same length as mItems; index i holds the group of the item at index i.
     */
    private List<P> mItemGroups = new ArrayList<>();

    public GroupRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    //重设全部分组，titles决定组的顺序；没有子项的组不显示
    public void resetGroups(LinkedHashMap<P, List<C>> groups, List<P> titles) {
        mItems.clear();
        mItemGroups.clear();
        // Only groups named in titles appear, in that order; e.g. titles A, B, C with A mapped to
        // a1, a2, C mapped to c1 and no entry for B give items a1, a2, c1 and groups A, A, C. A
        // title listed twice adds its children twice.
        for (int i = 0; i < titles.size(); i++) {
            P title = titles.get(i);
            List<C> children = groups.get(title);
            if (children == null) {
                continue;
            }
            for (int j = 0; j < children.size(); j++) {
                mItems.add(children.get(j));
                mItemGroups.add(title);
            }
        }
        notifyDataSetChanged();
    }

    public P getGroup(int position) {
        return mItemGroups.get(position);
    }

    //该位置是否是组内第一个子项
    public boolean isGroupFirst(int position) {
        // Neighbouring groups are compared with equals, so with groups A, A, C positions 0 and 2
        // are firsts; position must be within 0 to count minus 1.
        return position == 0 || !mItemGroups.get(position).equals(mItemGroups.get(position - 1));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateDefaultViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes the resolved child to the subclass's three-argument overload.
        onBindViewHolder(holder, mItems.get(position), position);
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, C item, int position);
}
