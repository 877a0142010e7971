/*
 * Feeds a list whose first row is a picture bar and whose other rows each show two postcards from
 * DataStorage.postCardModels. Row 0 returns the bar view, which is inflated once in the
 * constructor and handed to a PostCard_Title_Adapter. Card rows map row p to list indexes 2p-2 and
 * 2p-1. Two view types keep the list from recycling the bar into a card row or the reverse.
 * notifyDataSetChanged refreshes the bar's adapter before the list, so one call here updates both.
 */
package com.cydanix.postcard.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.DataStorage;

public class PostCard_Adapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount()-1.
     */
    final int LISTVIEW_TYPE0 = 0;
    final int LISTVIEW_TYPE1 = 1;
    Context context;
    PostCard_Title_Adapter postCard_title_adapter;
    View index_pictrue_barView = null;
    private int mLastPosition = -1;

    public PostCard_Adapter(Context context) {
        this.context = context;
        // The bar is inflated once and reused for every row 0, so its state lives as long as the
        // adapter.
        index_pictrue_barView = LayoutInflater.from(context).inflate(R.layout.index_picture_bar, null);
        postCard_title_adapter = new PostCard_Title_Adapter(context, index_pictrue_barView);
    }

    // 顶部图片栏占一行，其余每行显示两张明信片
    @Override
    public int getCount() {
        // One bar row plus the cards rounded up to pairs. For example, 5 cards give 2 + 1 + 1 = 4
        // rows, and an empty list still gives 1 row, the bar alone.
        return DataStorage.postCardModels.size() / 2 + 1 + DataStorage.postCardModels.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        // The row's first card; the bar row holds none.
        return position == 0 ? null : DataStorage.postCardModels.get(position * 2 - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 第一条为顶部图片栏
        if (position == 0)
            return LISTVIEW_TYPE0;
        return LISTVIEW_TYPE1 ;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, as AbsListView sizes
        // its recycling by this count.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        postCard_title_adapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    private class ViewHolder{
        TextView tv_index_item_tv1;
        TextView tv_index_item_tv2;
        ImageView iv_index_item_iv1;
        ImageView iv_index_item_iv2;
        LinearLayout lay_index_item_first;
        LinearLayout lay_index_item_second;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position))
        {
            case LISTVIEW_TYPE0:
                // convertView is ignored here, because the single prebuilt bar serves row 0.
                return index_pictrue_barView;
            default:
            {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.index_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_index_item_tv1 = (TextView) convertView.findViewById(R.id.tv_index_item_tv1);
                    viewHolder.tv_index_item_tv2 = (TextView) convertView.findViewById(R.id.tv_index_item_tv2);
                    viewHolder.iv_index_item_iv1 = (ImageView) convertView.findViewById(R.id.iv_index_item_iv1);
                    viewHolder.iv_index_item_iv2 = (ImageView) convertView.findViewById(R.id.iv_index_item_iv2);
                    viewHolder.lay_index_item_first = (LinearLayout) convertView.findViewById(R.id.lay_index_item_first);
                    viewHolder.lay_index_item_second = (LinearLayout) convertView.findViewById(R.id.lay_index_item_second);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Each half of the width left after FuncInt.dp(30) gets a 3:2 image, as in the
                // favorites rows.
                int width = (FuncInt.screenWidth - FuncInt.dp(30)) / 2;
                viewHolder.iv_index_item_iv1.setLayoutParams(new LinearLayout.LayoutParams(width, width * 2 / 3));
                viewHolder.iv_index_item_iv2.setLayoutParams(new LinearLayout.LayoutParams(width, width * 2 / 3));

                // Indexes shift back one row for the bar. Row 1 binds cards 0 and 1, and row 2
                // binds cards 2 and 3.
                viewHolder.lay_index_item_second.setOnClickListener(new Lv_click(position * 2 - 1));
                viewHolder.lay_index_item_first.setOnClickListener(new Lv_click(position * 2 - 2));

                Func.Sysout(this.getClass().getName() + " postCardModels size:" + DataStorage.postCardModels.size() + "position:" + position);
                PostCardModel postCardModel = DataStorage.postCardModels.get(position * 2 - 2);
                viewHolder.tv_index_item_tv1.setText(postCardModel.title);
                ImageLoader.getInstance().displayImage(postCardModel.thumbUrl, viewHolder.iv_index_item_iv1);
                // True when card 2p-1 exists. With 5 cards, row 2 checks 4 <= 5 and shows card 3,
                // while row 3 checks 6 <= 5 and hides the second slot.
                if (2 * position <= DataStorage.postCardModels.size()) {
                    PostCardModel postCardModel2 = DataStorage.postCardModels.get(position * 2 - 1);
                    viewHolder.tv_index_item_tv2.setText(postCardModel2.title);
                    ImageLoader.getInstance().displayImage(postCardModel2.thumbUrl, viewHolder.iv_index_item_iv2);
                    viewHolder.lay_index_item_second.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lay_index_item_second.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Opens Fragment_SendPostCard for one card. The index comes from the bound row, and the model
     * is read from the shared list only at click time.
     */
    class Lv_click implements View.OnClickListener
    {
        int index;

        public Lv_click(int position)
        {
            index = position;
        }

        @Override
        public void onClick(View v)
        {
            Bundle mBundle=new Bundle();
            mBundle = Base.setBundleWithPostCardModel(mBundle, DataStorage.postCardModels.get(index));
            Fragment_SendPostCard fragment = new Fragment_SendPostCard();
            fragment.setArguments(mBundle);
            TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, DataStorage.postCardModels.get(index).title, false);
            AppController.startFragment(fragment, titleEvent);
        }
    }

}
