// Stand-in for the Rong Cloud IMKit (io.rong.imkit.widget.adapter.BaseAdapter): a ListView adapter
// over a list of items, with newView / bindView for the rows.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected final Context mContext;
    protected final List<T> mList = new ArrayList<>();

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public void add(T item) {
        mList.add(item);
    }

    public void add(T item, int position) {
        mList.add(position, item);
    }

    public void addCollection(Collection<T> items) {
        mList.addAll(items);
    }

    @SafeVarargs
    public final void addCollection(T... items) {
        mList.addAll(Arrays.asList(items));
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup group);

    protected abstract void bindView(View view, int position, T data);
}
