/*
 * Shows the favorites in DataStorage.favoritesModels as a list with two cards per row. getCount
 * folds the list into rows. getView fills each row's two slots from indexes position*2 and
 * position*2+1, and hides the second slot when an odd-length list leaves it empty. Each slot gets
 * an Lv_click that opens Fragment_SendPostCard for its card through AppController. The adapter
 * keeps no copy of the list, so callers change the shared list and then call notifyDataSetChanged.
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

public class Favarite_Adapter extends BaseAdapter {

	Context context;
	PostCard_Title_Adapter postCard_title_adapter;
	View index_pictrue_barView = null;
	private int mLastPosition = -1;

    public Favarite_Adapter(Context context){
        this.context =context;
    }

	// 每行显示两张明信片
	@Override
	public int getCount() {
		// Rounds the row count up. For example, 5 favorites give 2 + 1 = 3 rows, and the last row
		// holds one card. An empty list gives 0 rows.
		return DataStorage.favoritesModels.size()/2+DataStorage.favoritesModels.size()%2;
	}

	@Override
	public Object getItem(int position) {
		// The row's first favorite.
		return DataStorage.favoritesModels.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Cached in each row's tag so that a recycled row skips the findViewById lookups.
     */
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
		ViewHolder viewHolder=null;
		if (convertView==null) {
			convertView= LayoutInflater.from(context).inflate(R.layout.index_item, null);
			viewHolder=new ViewHolder();
			viewHolder.tv_index_item_tv1=(TextView)convertView.findViewById(R.id.tv_index_item_tv1);
			viewHolder.tv_index_item_tv2=(TextView)convertView.findViewById(R.id.tv_index_item_tv2);
			viewHolder.iv_index_item_iv1=(ImageView)convertView.findViewById(R.id.iv_index_item_iv1);
			viewHolder.iv_index_item_iv2=(ImageView)convertView.findViewById(R.id.iv_index_item_iv2);
			viewHolder.lay_index_item_first=(LinearLayout)convertView.findViewById(R.id.lay_index_item_first);
			viewHolder.lay_index_item_second=(LinearLayout)convertView.findViewById(R.id.lay_index_item_second);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}

        // Splits the width left after FuncInt.dp(30) between the two slots, and each image keeps a
        // 3:2 shape. For example, a 960 remainder gives 480 by 320 images.
        int width = (FuncInt.screenWidth - FuncInt.dp(30)) / 2;
		viewHolder.iv_index_item_iv1.setLayoutParams(new LinearLayout.LayoutParams(width, width * 2 / 3));
		viewHolder.iv_index_item_iv2.setLayoutParams(new LinearLayout.LayoutParams(width, width * 2 / 3));
        // Listeners are rebuilt on every bind because a recycled row can come back at another
        // position. They carry list indexes, not models.
        viewHolder.lay_index_item_second.setOnClickListener(new Lv_click(position*2+1));
        viewHolder.lay_index_item_first.setOnClickListener(new Lv_click(position*2));

        Func.Sysout(this.getClass().getName()+" favoritesModels size:"+DataStorage.favoritesModels.size()+"position:"+position);
		PostCardModel postCardModel= DataStorage.favoritesModels.get(position*2);
		viewHolder.tv_index_item_tv1.setText(postCardModel.title);
		ImageLoader.getInstance().displayImage(postCardModel.thumbUrl, viewHolder.iv_index_item_iv1);
		// Tests that index position*2+1 exists. With 5 favorites, row 2 checks 6 <= 5, which
		// fails, so the second slot is hidden.
		if (1+2*position+1<=DataStorage.favoritesModels.size()) {
			PostCardModel postCardModel2= DataStorage.favoritesModels.get(position*2+1);
			viewHolder.tv_index_item_tv2.setText(postCardModel2.title);
			ImageLoader.getInstance().displayImage(postCardModel2.thumbUrl, viewHolder.iv_index_item_iv2);
			viewHolder.lay_index_item_second.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the hidden slot's space, so the row layout does not shift.
			viewHolder.lay_index_item_second.setVisibility(View.INVISIBLE);
		}
        return convertView;
	}

	/**
	 * Opens the send screen for one favorite. The card is read from the shared list at click time,
	 * so index must still be in range then.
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
			mBundle = Base.setBundleWithPostCardModel(mBundle, DataStorage.favoritesModels.get(index));
			Fragment_SendPostCard fragment = new Fragment_SendPostCard();
			fragment.setArguments(mBundle);
			TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, DataStorage.favoritesModels.get(index).title, false);
			AppController.startFragment(fragment, titleEvent);
		}
	}

}
