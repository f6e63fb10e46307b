/*
 * Lets the user pick the app's accent color from DataMgr.get().ColorStyleList, where each element
 * is a color resource id. Each row draws its color as a circle, a tinted check icon and a color
 * name. A row marks itself selected when its resolved color equals the resolved color of
 * AppConfig.CurSelectColor. Tapping a row stores the new resource id in AppConfig, redraws every
 * row, refreshes the status bar through updateImmersionBar and saves the choice under the key
 * CurSelectColor.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.SharedPreferenceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityColorStyle extends BaseActivity implements View.OnClickListener {

    private ListView       mColorList;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityColorStyle.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_color_style;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();

        findViewById(R.id.back_btn).setOnClickListener(this);

        mColorList = (ListView) findViewById(R.id.all_color_list);
    }

    @Override
    protected void onResume() {
        // Redraws on return so the check mark follows AppConfig.CurSelectColor if it changed
        // meanwhile; this needs the adapter that initData sets.
        super.onResume();
        ((BaseAdapter) mColorList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        mColorList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return DataMgr.get().ColorStyleList.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                viewHoder holder = null;
                if (convertView == null) {
                    holder = new viewHoder();
                    convertView = LayoutInflater.from(ActivityColorStyle.this).inflate(R.layout.item_list_color_style, null);
                    holder.root = convertView;
                    holder.civ_color = convertView.findViewById(R.id.civ_color);
                    holder.civ_checked_bg = convertView.findViewById(R.id.civ_checked_bg);
                    holder.iv_checked = convertView.findViewById(R.id.iv_checked);
                    holder.tv_theme_name = convertView.findViewById(R.id.tv_theme_name);
                    holder.civ_selected = convertView.findViewById(R.id.civ_selected);

                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder holder = (viewHoder) v.getTag();
                            // Stores the resource id taken from the list, not the resolved ARGB
                            // value.
                            AppConfig.CurSelectColor = DataMgr.get().ColorStyleList.get(holder.index);
                            // A full refresh is needed because the previously selected row also
                            // has to drop its check mark.
                            notifyDataSetChanged();
                            updateImmersionBar();
                            SharedPreferenceUtil.saveInt("CurSelectColor", AppConfig.CurSelectColor);
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (viewHoder) convertView.getTag();
                }

                holder.index = position;
                // ColorStyleList holds resource ids, so the color is resolved here with getColor,
                // and CurSelectColor is resolved the same way for the comparison below.
                Integer colorStyle = DataMgr.get().ColorStyleList.get(position);
                int color = getResources().getColor(colorStyle);
                int curSelectColor = getResources().getColor(AppConfig.CurSelectColor);

                ColorDrawable drawable = new ColorDrawable(color);
                ((CircleImageView) holder.civ_color).setImageDrawable(drawable);
                ((AppCompatImageView)holder.iv_checked).setImageDrawable(ColorUtil.tintDrawable( getResources().getDrawable(R.drawable.ic_check_circle_black),color));

                ((TextView)holder.tv_theme_name).setText(ColorUtil.getColorName(color));
                ((TextView)holder.tv_theme_name).setTextColor(color);

                // The comparison is on resolved colors, not on ids, so two entries whose resources
                // resolve to the same ARGB value would both show as selected. On a match,
                // civ_selected is filled with the row color and the check background and icon are
                // shown; otherwise civ_selected turns gray and both are hidden.
                if (curSelectColor == color){
                    ((CircleImageView) holder.civ_selected).setImageDrawable(new ColorDrawable(color));
                    holder.civ_checked_bg.setVisibility(View.VISIBLE);
                    holder.iv_checked.setVisibility(View.VISIBLE);
                }else{
                    ((CircleImageView) holder.civ_selected).setImageDrawable(new ColorDrawable(getResources().getColor(R.color.common_gray_bg_color_deep)));
                    holder.civ_checked_bg.setVisibility(View.GONE);
                    holder.iv_checked.setVisibility(View.GONE);
                }

                return convertView;
            }

            // Fields are plain Views that are cast at bind time to CircleImageView,
            // AppCompatImageView or TextView, so the row layout must use those widget types for
            // these ids.
            class viewHoder {
                public View civ_color;
                public View civ_checked_bg;
                public View civ_selected;
                public View iv_checked;
                public View tv_theme_name;
                public int index;
                public View root;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        }
    }
}
