/*
 * Caches, once per item view, the views of the generic item layouts under fixed ids, so adapters
 * bind through fields instead of looking views up on each bind. Typed fields go through find,
 * which gives null when the id is absent or holds a view of another class. The par and line fields
 * take whatever View the id holds. watcher, data and adapter are never filled by the constructor
 * and stay null until code outside sets them.
 */
package com.allerel.obj;

import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.widget.SelectCardView;
import com.base.common.gui.widget.AddImageView;

/**
 * One holder for the generic item layouts: each field is the view with the id of the same name,
 * or null when the layout has none.
 */
public class HolderDefault extends RecyclerView.ViewHolder {
    public TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tvMain, tvSecond;
    public ImageView img1, img2, img3, img4, imgMain, imgSecond;
    public View par1, par2, par3, par4, par5, par6, line, line1, line2;
    public EditText ed1;
    public SelectCardView card1, card2;
    public AddImageView addImage;
    public AbsListView absList;
    public ListView list;
    public RecyclerView recycleView;
    public TextWatcher watcher;
    public Object data;
    public Object adapter;

    public HolderDefault(View v) {
        super(v);
        tv1 = find(v, R.id.tv1, TextView.class);
        tv2 = find(v, R.id.tv2, TextView.class);
        tv3 = find(v, R.id.tv3, TextView.class);
        tv4 = find(v, R.id.tv4, TextView.class);
        tv5 = find(v, R.id.tv5, TextView.class);
        tv6 = find(v, R.id.tv6, TextView.class);
        tv7 = find(v, R.id.tv7, TextView.class);
        tv8 = find(v, R.id.tv8, TextView.class);
        tvMain = find(v, R.id.tvMain, TextView.class);
        tvSecond = find(v, R.id.tvSecond, TextView.class);
        img1 = find(v, R.id.img1, ImageView.class);
        img2 = find(v, R.id.img2, ImageView.class);
        img3 = find(v, R.id.img3, ImageView.class);
        img4 = find(v, R.id.img4, ImageView.class);
        imgMain = find(v, R.id.imgMain, ImageView.class);
        imgSecond = find(v, R.id.imgSecond, ImageView.class);
        par1 = v.findViewById(R.id.par1);
        par2 = v.findViewById(R.id.par2);
        par3 = v.findViewById(R.id.par3);
        par4 = v.findViewById(R.id.par4);
        par5 = v.findViewById(R.id.par5);
        par6 = v.findViewById(R.id.par6);
        line = v.findViewById(R.id.line);
        line1 = v.findViewById(R.id.line1);
        line2 = v.findViewById(R.id.line2);
        ed1 = find(v, R.id.ed1, EditText.class);
        card1 = find(v, R.id.card1, SelectCardView.class);
        card2 = find(v, R.id.card2, SelectCardView.class);
        addImage = find(v, R.id.addImage, AddImageView.class);
        absList = find(v, R.id.absList, AbsListView.class);
        list = find(v, R.id.list, ListView.class);
        recycleView = find(v, R.id.recycleView, RecyclerView.class);
    }

    /**
     * Looks the id up under v and casts only when the view is an instance of type. isInstance is
     * false for null, so a missing id and a view of another class both give null, never a
     * ClassCastException. For example, an id holding a plain View asked for as TextView yields
     * null.
     */
    private static <T> T find(View v, int id, Class<T> type) {
        View view = v.findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }
}
