/*
 * Shows a mixed list of section titles and shop items. getItemViewType maps titles to -1 and items
 * to their resType. createViewHolder builds an item view for types 0 to 2 and a title view for any
 * other type, and onBindViewHolder casts each view back to the class that matches its entry. Title
 * colours alternate according to how many titles come before each title in the list. getItemCount
 * reads dataList directly, so setDataList must run before the adapter is attached.
 */
package com.qm.shop.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brabeNor.domain.Domain_ShopItem;
import com.brabeNor.domain.Domain_ShopSectionTitle;
import com.qm.park.ui.MainSectionTitleUI;
import com.qm.shop.ui.XBBaseShopItemUI;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

public class XBShopMainRecommendRecyclerViewAdapter extends RecyclerView.Adapter<XBShopMainRecommendRecyclerViewAdapter.ShopMainRecyclerViewHolder> {


    /**
     * Holds a mix of Domain_ShopSectionTitle and Domain_ShopItem. An entry of any other class gets
     * view type 0 and is left unbound.
     */
    private List<Object> dataList;
    public XBBaseShopItemUI.Callback callback;
    /**
     * -1 means no title bound yet; otherwise the colour of the last title bound.
     */
    private int sectionTitleColor=-1;

    @Override
    public ShopMainRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Logs on every call, and the bind method below logs on every bind as well.
        Log.e("Adapter","onCreateViewHolder Called");
        ShopMainRecyclerViewHolder holder=createViewHolder(viewType,parent);
        return holder;

    }

    @Override
    public void onBindViewHolder(ShopMainRecyclerViewHolder holder, int position) {
        Log.e("Adapter","getItemCount Called");
        if(holder.itemView==null)
        return;
        Object object=dataList.get(position);
        // The title colour follows the title's order among the titles in the list, not the order
        // of bind calls.
        if(object instanceof Domain_ShopSectionTitle)
        {
            // 分组标题颜色在 C1 与 C8 之间交替
            int titleIndex=0;
            // Counts the titles that come before this position. For a list of title, item, item,
            // title, position 0 gets index 0 and C1, and position 3 gets index 1 and C8. Each
            // title bind scans all earlier entries, so its cost grows with its position.
            for(int i=0;i<position;i++)
            if(dataList.get(i) instanceof Domain_ShopSectionTitle)
            titleIndex++;
            sectionTitleColor=titleIndex%2==0?R.color.C1:R.color.C8;

            Domain_ShopSectionTitle title=(Domain_ShopSectionTitle)object;
            MainSectionTitleUI mainSectionTitleUI= (MainSectionTitleUI) holder.itemView;
            mainSectionTitleUI.bindData(sectionTitleColor,title.getTitle(),title.getDescription(),false);

        }else if(object instanceof Domain_ShopItem)
        {

            Domain_ShopItem domain=(Domain_ShopItem)object;
            XBBaseShopItemUI shopItemUI=(XBBaseShopItemUI)holder.itemView;
            // The whole entry object is passed to the view, not the cast domain variable.
            shopItemUI.setData(object);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object=dataList.get(position);
        if(object instanceof Domain_ShopSectionTitle)
        {
            // -1 never matches types 0 to 2, so createViewHolder builds a title view for it.
            return -1;
        }else if(object instanceof Domain_ShopItem)
        {
            Domain_ShopItem shopItem=(Domain_ShopItem)object;
            int type=shopItem.getResType();
            return type;
        }

        return super.getItemViewType( position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    private ShopMainRecyclerViewHolder createViewHolder(int resType,ViewGroup parent)
    {
        // Every item view gets the same fixed 218 by 235 layout params, whatever its resType.
        AutoRelativeLayout.LayoutParams layoutParams=new AutoRelativeLayout.LayoutParams(218,235);
        Domain_ShopItem shopItem=new Domain_ShopItem();

        if(resType==0)
        {
            // As in the other branches, the callback is read only when the view is created.
            XBBaseShopItemUI baseshopItemUi=new XBBaseShopItemUI(parent.getContext(),1f,callback!=null?callback:null,layoutParams);

            ShopMainRecyclerViewHolder shopMainRecyclerViewHolder=new ShopMainRecyclerViewHolder(baseshopItemUi);
            return shopMainRecyclerViewHolder;

        }else if(resType==1)
        {
            XBBaseShopItemUI baseshopItemUi=new XBBaseShopItemUI(parent.getContext(),1f,callback!=null?callback:null,layoutParams);

            ShopMainRecyclerViewHolder shopMainRecyclerViewHolder=new ShopMainRecyclerViewHolder(baseshopItemUi);
            return shopMainRecyclerViewHolder;

        }else if(resType==2)
        {
            XBBaseShopItemUI baseshopItemUi=new XBBaseShopItemUI(parent.getContext(),1f,callback!=null?callback:null,layoutParams);

            ShopMainRecyclerViewHolder shopMainRecyclerViewHolder=new ShopMainRecyclerViewHolder(baseshopItemUi);
            return shopMainRecyclerViewHolder;

        }
        else{
            // Both -1 from titles and any resType outside 0 to 2 end up in this branch.
            MainSectionTitleUI mainSectionTitleUI=MainSectionTitleUI.setup(parent.getContext(),null,null);
            ShopMainRecyclerViewHolder shopMainRecyclerViewHolder=new ShopMainRecyclerViewHolder(mainSectionTitleUI);
            return shopMainRecyclerViewHolder;
        }


    }


    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after replacing the
     * data.
     */
    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
    }


    public void setCallback(XBBaseShopItemUI.Callback callback) {
        this.callback = callback;
    }

    class ShopMainRecyclerViewHolder extends RecyclerView.ViewHolder
    {

        public ShopMainRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
