/*
 * Shows a fixed six-row detail page for one book, with each position as its own view type.
 * createViewHolder builds a distinct view for each row, and onBindViewHolder fills it by casting
 * itemView to the matching class. Section titles at positions 0, 2 and 4 head the info, screenshot
 * banner and brief introduction rows at 1, 3 and 5. setBook supplies the book; binding before that
 * passes a null book to the content rows.
 */
package com.qm.xingbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qm.park.ui.MainSectionTitleUI;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.ui.XingBookBriefIntroductionUI;
import com.qm.xingbook.ui.XingBookDetailInfoUI;
import com.qm.xingbook.ui.XingBookScreenShotBannerUI;
import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.zhy.autolayout.AutoRelativeLayout;

public class XingBookDetailRecyclerViewAdapter extends RecyclerView.Adapter<XingBookDetailRecyclerViewAdapter.XingBookDetailRecyclerViewHolder> {
    /**
     * Package-private; it is set through setBook and read each time a content row is bound.
     */
    XingBookStoreBean book;

    class XingBookDetailRecyclerViewHolder extends RecyclerView.ViewHolder {
        public XingBookDetailRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public XingBookDetailRecyclerViewAdapter() {
    }

    @Override
    public XingBookDetailRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("Adapter", "onCreateViewHolder Called");
        XingBookDetailRecyclerViewHolder holder = createViewHolder(viewType,parent);
        return holder;
    }

    @Override
    public void onBindViewHolder(XingBookDetailRecyclerViewHolder holder, int position) {
        Log.e("Adapter", "getItemCount Called,position = "+position);
        // Each cast must match the view that createViewHolder built for the same number, because
        // the view type equals the position.
        switch (position){
            case 0 :
                ((MainSectionTitleUI)holder.itemView).bindData(R.color.C10,"详细信息",null,false);
                break;
            case 1 :
                ((XingBookDetailInfoUI)holder.itemView).bindData(book);
                break;
            case 2 :
                ((MainSectionTitleUI)holder.itemView).bindData(R.color.C11,"精彩截图",null,false);
                break;
            case 3 :
                ((XingBookScreenShotBannerUI)holder.itemView).bindData(book);
                break;
            case 4 :
                ((MainSectionTitleUI)holder.itemView).bindData(R.color.C12,"内容简介",null,false);
                break;
            case 5 :
                ((XingBookBriefIntroductionUI)holder.itemView).bindData(book);
                break;
            default: //do nothing

        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Returning the position makes every row its own view type, so a holder built for one row
        // is never reused at another position; the super call's result is discarded.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is six whether or not a book has been set.
        return 6;
    }


    private XingBookDetailRecyclerViewHolder createViewHolder(int viewType,ViewGroup parent) {
        View view = null;
        switch (viewType) {
            case 0 : //section title
            case 2 :
            case 4 :
                view = MainSectionTitleUI.setup(parent.getContext(),null,null);
                break;
            case 1 ://详细信息
                AutoRelativeLayout.LayoutParams para1 = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonFun.getRealSizeByAutoLayout(236));
                view = XingBookDetailInfoUI.setup(parent.getContext(),1.0f,para1);
                break;
            case 3 :
                AutoRelativeLayout.LayoutParams para2 = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonFun.getRealSizeByAutoLayout(236));
                view = XingBookScreenShotBannerUI.setup(parent.getContext(),1.0f,para2);
                break;
            case 5 ://内容简介
                AutoRelativeLayout.LayoutParams para3 = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        CommonFun.getRealSizeByAutoLayout(394));
                // The introduction row aligns to its parent's bottom and has its bottom line
                // hidden, since it is the last row.
                para3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
                view = XingBookBriefIntroductionUI.setup(parent.getContext(),1.0f,para3);
                ((XingBookBriefIntroductionUI)view).hideBottomLine();
                break;
            default:
                // Unknown types fall back to an empty View, so view is never null when the
                // background is set below.
                view = new View(parent.getContext());
        }
        // Every row gets the same background colour resource.
        view.setBackgroundResource(R.color.C7);
        XingBookDetailRecyclerViewHolder holder  = new XingBookDetailRecyclerViewHolder(view);
        return holder;
    }

    public void setBook(XingBookStoreBean book) {
        this.book = book;
        // A null book is stored but triggers no refresh, so visible rows keep the previous content
        // until they are bound again.
        if(book != null) {
            notifyDataSetChanged();
        }
    }

}
