/*
 * Shows shop items as full-width collection rows, with an edit mode in which rows can be selected.
 * The selected items are held in selectList, which onBindViewHolder checks to draw each row as
 * checked or unchecked. doSelectAll toggles between selecting all rows and none,
 * addOrdeleteEditItem toggles a single item and recomputes the select-all flag, and doDelete
 * removes the selected items from the data list. getItemCount reads dataList directly, so
 * setDataList must run before the adapter is attached. setDataList also resets the selection and
 * both modes.
 */
package com.qm.shop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brabeNor.domain.Domain_ShopItem;
import com.qm.shop.ui.XBShopCollectionItemUI;
import com.fennovo.qmpark.common.CommonFun;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class XBShopMainCollectionRecyclerViewAdapter extends RecyclerView.Adapter<XBShopMainCollectionRecyclerViewAdapter.ShopMainCollectionRecyclerViewHolder> {


    private List<Domain_ShopItem> dataList;
    public XBShopCollectionItemUI.Callback callback;
    private boolean isEditMode=false;
    private boolean isSelectAllMode=false;

    private List<Domain_ShopItem> selectList=new ArrayList<>();

    @Override
    public ShopMainCollectionRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShopMainCollectionRecyclerViewHolder holder=createViewHolder(viewType,parent);
        return holder;

    }

    @Override
    public void onBindViewHolder(ShopMainCollectionRecyclerViewHolder holder, int position) {

        XBShopCollectionItemUI shopCollectionItemUI=(XBShopCollectionItemUI)holder.itemView;
        Domain_ShopItem domain=dataList.get(position)   ;
        // The checked state relies on List.contains, so it follows Domain_ShopItem's equals.
        shopCollectionItemUI.setData(domain,isEditMode,selectList.contains(domain));



    }

    @Override
    public int getItemViewType(int position) {
        // The resType is passed on as the view type, but createViewHolder ignores it, so every row
        // gets the same kind of view.
        Object object=dataList.get(position);
        if (object instanceof Domain_ShopItem) {
            Domain_ShopItem shopItem = (Domain_ShopItem) object;
            int type = shopItem.getResType();
            return type;
        }

        return super.getItemViewType( position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    private ShopMainCollectionRecyclerViewHolder createViewHolder(int resType,ViewGroup parent)
    {
        // The width matches the parent, and the height is 235 converted by
        // CommonFun.getRealSizeByAutoLayout.
        AutoRelativeLayout.LayoutParams layoutParams=new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,CommonFun.getRealSizeByAutoLayout(235));
        // The callback is read only when a row is created, so a later setCallback does not reach
        // rows that already exist.
        XBShopCollectionItemUI baseshopItemUi=new XBShopCollectionItemUI(parent.getContext(),1f,callback!=null?callback:null,layoutParams);
        ShopMainCollectionRecyclerViewHolder shopMainRecyclerViewHolder=new ShopMainCollectionRecyclerViewHolder(baseshopItemUi);
        return shopMainRecyclerViewHolder;
    }


      class ShopMainCollectionRecyclerViewHolder extends RecyclerView.ViewHolder
    {

        public ShopMainCollectionRecyclerViewHolder(View itemView) {
            super(itemView);
            // AutoUtils.autoSize scales the row's layout values to the screen.
            AutoUtils.autoSize(itemView);
        }
    }

    public void setDataList(List<Domain_ShopItem> dataList) {
        this.dataList = dataList;
        // A new list is made instead of clearing the old one, so a list handed out earlier by
        // getSelectList keeps its contents. This method does not call notifyDataSetChanged.
        selectList=new ArrayList<>();
        isEditMode=false;
        isSelectAllMode=false;
    }
    public  void changeEditMode(boolean isEdit)
    {
        this.isEditMode=isEdit;
        notifyDataSetChanged();
    }


    public void setCallback(XBShopCollectionItemUI.Callback callback) {
        this.callback = callback;
    }



    /**
     * 全选
     */
    public void doSelectAll()
    {
        // Each call flips the mode. The first call selects every row and the next call clears the
        // selection.
        isSelectAllMode=!isSelectAllMode;
        selectList=new ArrayList<>();
        if(isSelectAllMode)
        {

            for (int i = 0; i < dataList.size(); i++) {
                Domain_ShopItem shopItem = dataList.get(i);
                // This skips duplicate entries in dataList, so every selected item appears in
                // selectList only once.
                if(!selectList.contains(shopItem))
                selectList.add(shopItem);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 添加需要编辑的项或者移除
     */
    public void addOrdeleteEditItem(Domain_ShopItem domain)
    {
        if(selectList.contains(domain))
        {
            selectList.remove(domain);
        }else
        {
            if(!selectList.contains(domain))
            selectList.add(domain);
        }

        // The select-all flag follows the counts. With 3 rows, selecting the third one sets it to
        // true, and deselecting any row sets it back to false.
        if(selectList.size()==dataList.size())
        {
            isSelectAllMode=true;
        }else
        {
            isSelectAllMode=false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public List<Domain_ShopItem> getSelectList() {
        return selectList;
    }

    //删除当前选中的
    public void doDelete() {
        // removeAll removes every element of dataList that equals a selected item.
        dataList.removeAll(selectList);
        notifyDataSetChanged();
    }
}
