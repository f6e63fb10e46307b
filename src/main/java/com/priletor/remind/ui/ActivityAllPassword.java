/*
 * Lists the stored password entries from DataMgr.get().PasswordList, each showing its title and
 * display time. From here the user can open an entry for editing, create a new one or start an
 * export. Tapping a row starts ActivityNewPassword for a result, passing the entry's list index.
 * The adapter reads the shared list on every call, and onResume triggers a redraw so edits made on
 * the other screen show on return.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.PasswordStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityAllPassword extends BaseActivity implements View.OnClickListener {

    private ListView       mPasswordList;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityAllPassword.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_password;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.new_password).setOnClickListener(this);
        findViewById(R.id.iv_export).setOnClickListener(this);

        mPasswordList = (ListView) findViewById(R.id.all_password_list);
    }

    @Override
    protected void onResume() {
        // Redraws after the base resume so entries added or edited in ActivityNewPassword appear;
        // this needs the adapter that initData sets.
        super.onResume();
        ((BaseAdapter) mPasswordList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        mPasswordList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return DataMgr.get().PasswordList.size();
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
                // Only a fresh view is inflated and given a holder and listener; a recycled view
                // already carries both in its tag.
                if (convertView == null) {
                    holder = new viewHoder();
                    convertView = LayoutInflater.from(ActivityAllPassword.this).inflate(R.layout.item_list_password, null);
                    holder.root = convertView;
                    holder.tv_content = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Gets the holder from the tag to read the row's current index, since
                            // this listener stays with the view while recycling changes its
                            // position.
                            viewHoder holder = (viewHoder) v.getTag();
                            PasswordStruct passwordStruct = DataMgr.get().PasswordList.get(holder.index);

                            Intent intent = new Intent(ActivityAllPassword.this, ActivityNewPassword.class);
                            // The editor receives the list index, not the entry itself, and
                            // request code 1010 tags this launch for onActivityResult.
                            intent.putExtra("password_index", holder.index);
                            startActivityForResult(intent, 1010);
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (viewHoder) convertView.getTag();
                }

                // Updated on every bind, because a recycled row may now show another position.
                holder.index = position;
                PasswordStruct passwordStruct = DataMgr.get().PasswordList.get(position);
                holder.tv_content.setText(passwordStruct.Title);
                holder.tv_time.setText(passwordStruct.getDisplayTimeStr());
                return convertView;
            }

            class viewHoder {
                public TextView tv_content;
                public TextView tv_time;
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
        } else if (id == R.id.new_password) {
            // Opens ActivityNewPassword through show(), without the password_index extra that the
            // row tap sends.
            ActivityNewPassword.show(ActivityAllPassword.this);
        }else if (id==R.id.iv_export){
            // The export type is passed through the shared ParamMap, so it has to be stored before
            // ActivityExportData is started.
            DataMgr.get().ParamMap.put("ExportDataType",1014);
            ActivityExportData.show(ActivityAllPassword.this);
        }
    }
}
