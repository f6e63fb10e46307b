/*
 * Shows every entry of the shared game list as a tappable row and opens the matching game screen
 * when a row is tapped. The adapter built in initData reads DataMgr.get().GameList on every call,
 * so the row count and contents follow whatever that list holds at draw time. onResume forces a
 * redraw so that changes made elsewhere appear on return. Each row's GameType picks both its icon
 * and the activity launched on tap.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.game.chinese_chess.activity.SplashActivity;
import com.priletor.remind.game.gobang.StartScreenActivity;
import com.priletor.remind.struct.GameStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityAllGame extends BaseActivity implements View.OnClickListener {

    private ListView       mGameList;

    /**
     * Starts the screen from any Context with no extras, since the rows come from DataMgr rather
     * than the intent.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityAllGame.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_game;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();

        findViewById(R.id.back_btn).setOnClickListener(this);

        mGameList = findViewById(R.id.all_game_list);
    }

    @Override
    protected void onResume() {
        // Calls notifyDataSetChanged after the base resume. This needs initData to have set the
        // adapter before the first onResume, otherwise getAdapter returns null and the call
        // throws.
        super.onResume();
        ((BaseAdapter) mGameList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        mGameList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is read live, so games added to or removed from GameList show up on
                // the next redraw.
                return DataMgr.get().GameList.size();
            }

            @Override
            public Object getItem(int position) {
                // Items are identified only by position, because each row fetches its own data
                // from GameList.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                viewHoder holder = null;
                // A null convertView means a fresh row, so inflate it, cache its child views in a
                // holder and attach the click listener once; recycled rows get both back through
                // the tag.
                if (convertView == null) {
                    holder = new viewHoder();
                    convertView = LayoutInflater.from(ActivityAllGame.this).inflate(R.layout.item_list_game, null);
                    holder.root = convertView;
                    holder.game_name = convertView.findViewById(R.id.game_name);
                    holder.game_detail= (TextView) convertView.findViewById(R.id.game_detail);
                    holder.game_icon = (ImageView) convertView.findViewById(R.id.game_icon);

                    // The listener is bound once per inflated view, not once per position, so it
                    // looks up the row's current position through the tag instead of capturing
                    // position.
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder holder = (viewHoder) v.getTag();
                            GameStruct gameStruct = DataMgr.get().GameList.get(holder.index);
                            // GameType values 1 to 4 each open a different game activity and any
                            // other value ignores the tap; for example, a struct with GameType 3
                            // launches the push-box MainActivity.
                            if (gameStruct.GameType == 1) {
                                Intent intent = new Intent(ActivityAllGame.this, SplashActivity.class);
                                startActivity(intent);
                            } else if (gameStruct.GameType==2) {
                                Intent intent = new Intent(ActivityAllGame.this, StartScreenActivity.class);
                                startActivity(intent);
                            }else if (gameStruct.GameType==3){
                                Intent intent = new Intent(ActivityAllGame.this, com.priletor.remind.game.pushbox.MainActivity.class);
                                startActivity(intent);
                            }else if (gameStruct.GameType==4){
                                Intent intent = new Intent(ActivityAllGame.this, com.priletor.remind.game.snake.ui.MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (viewHoder) convertView.getTag();
                }

                // Set on every bind, because a recycled row may now show a different position; the
                // click handler reads this field.
                holder.index = position;
                GameStruct game = DataMgr.get().GameList.get(position);
                holder.game_name.setText(game.GameName);
                holder.game_detail.setText(game.GameDetail);
                // Uses the same GameType mapping as the click handler, so a new type needs a
                // branch in both places.
                if (game.GameType == 1) {
                    holder.game_icon.setImageResource(R.drawable.icon_game_chinses_chess);
                }else if (game.GameType == 2){
                    holder.game_icon.setImageResource(R.drawable.icon_game_gobang);
                }
                else if (game.GameType == 3){
                    holder.game_icon.setImageResource(R.drawable.box_48x48);
                }else if (game.GameType == 4){
                    holder.game_icon.setImageResource(R.drawable.icon_game_snake);
                }

                return convertView;
            }

            // Per-row cache stored as the row view's tag, where index is the list position the row
            // currently shows.
            class viewHoder {
                public TextView game_name;
                public TextView game_detail;
                public ImageView game_icon;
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
