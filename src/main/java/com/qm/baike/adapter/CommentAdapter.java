/*
 * Builds the rows of a ListView of posts: a caller-supplied header at position 0, one inflated row
 * per Post, and a "load more" footer built in code as the last row. getView maps positions to
 * posts by subtracting one, fills reused rows through a ViewHolder and records each filled row in
 * convertViews. Footer taps and each row's post, delete and hide buttons go to the CallBack and
 * PostOperateInterface given to the constructor, with the row's Post carried as the button's tag.
 * Callers replace, append, clear or remove posts and set the footer text with startLoading and
 * endLoading. dealHideViews empties rows outside a visible range and stops their embedded videos.
 */
package com.qm.baike.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.Post;
import com.qm.group.common.GroupUtils;
import com.qm.ui.InsetVideoView;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * Warning! This Adapter must have a header view. Position 0 will not map to
 * position 0 of data.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Events raised for the owner: loadingMoreData when the footer is tapped, and setTarget with a
     * post's id and poster name when a row's post button is tapped.
     */
    public interface CallBack {
        public void loadingMoreData();
        void setTarget(String postId, String userName);
    }

    /**
     * getView asks canDelPost and canHidePost with the poster's user id to decide whether each
     * button is shown. onClick then calls delPost with the post id, or hidePost with the whole
     * Post.
     */
    public interface PostOperateInterface {
        void hidePost(Post post);
        boolean canHidePost(long userId);
        boolean canDelPost(long userId);
        void delPost(String postId);
    }

    /**
     * Counts the rows that carry no Post, the header and the footer, so getCount is posts.size() +
     * 2 and an empty list still shows both.
     */
    public final int addition = 2;
    /**
     * setPosts swaps in a shallow copy of the caller's list, while addPosts, clearPosts and
     * delPost change this list in place.
     */
    private ArrayList<Post> posts;
    private final Context context;
    private final CallBack callBack;
    private final PostOperateInterface postOperateClient;

    /**
     * firstView is returned for position 0 and more for the last position. Each is one shared
     * instance with no ViewHolder tag.
     */
    private final View firstView, more;
    private final TextView loading;
    private final ProgressBar bar;

    /**
     * Pixel sizes computed once in the constructor by scaling base values with the UI scale, then
     * applied to every inflated row.
     */
    private final int uicon_size, paddingH, paddingV, marginV;
    private final float textsize_time, textsize_content, textsize_uname,
            textsize_post, textsize_role;
    /**
     * Icons for the target user name and for the post, delete and hide buttons. Their bounds are
     * set at creation because setCompoundDrawables draws with a drawable's existing bounds.
     */
    private final Drawable drawable_post, drawable_ticon, drawable_del, drawable_hide;

    /**
     * Post rows getView has returned, kept so dealHideViews can reach rows the list may still
     * hold. setPosts clears it.
     */
    private final ArrayList<View> convertViews;
    private static final int BASE_UICON_SIZE = 100;
    /**
     * Caches a post row's child views after a single findViewById pass and is stored as the row's
     * tag. A tag of this type is also how getView and dealHideViews tell post rows apart from the
     * header and footer.
     */
    class ViewHolder {
        View main, topPlaceholder, target;
        ImageView uicon;
        TextView uname, time, floor, post, del, hide, role;
        TextView target_uname, target_time, target_floor, target_content;

        LinearLayout content;

        /**
         * List position the row was last bound to, compared against the visible range in
         * dealHideViews.
         */
        int position;
    }

    /**
     * firstView becomes the header row. act supplies the UI scale, while views and resources use
     * its application context.
     */
    public CommentAdapter(Activity act, CallBack callBack, ViewGroup firstView,
            PostOperateInterface delPostClient) {
        this.context = act.getApplicationContext();
        this.callBack = callBack;
        this.posts = new ArrayList<Post>();
        this.firstView = firstView;
        this.postOperateClient = delPostClient;

        // Example: with a scale of 1.5, paddingH is (int) 19.5 = 19, paddingV is 33, uicon_size is
        // 150 and the content text is 52.5 px.
        float uiScale = Manager.getUiScale(act);
        paddingH = (int) (13 * uiScale);
        paddingV = (int) (22 * uiScale);
        marginV = paddingH;
        // marginV shares paddingH's value, so the line above each row's content is spaced the same
        // as the padding.
        uicon_size = (int) (BASE_UICON_SIZE * uiScale);
        textsize_time = 25 * uiScale;
        textsize_content = 35 * uiScale;
        textsize_uname = 35 * uiScale;
        textsize_post = 28 * uiScale;
        textsize_role = 28 * uiScale;
        Bitmap bitmap = Manager.decodeBitmap(context.getResources(),
                R.drawable.group_post_icon_enable);
        drawable_post = new BitmapDrawable(context.getResources(), bitmap);
        // Bounds equal to the bitmap's size make the icon draw at its decoded pixel size beside
        // the text.
        drawable_post.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        bitmap = Manager.decodeBitmap(context.getResources(),
                R.drawable.group_detail_usericon);
        drawable_ticon = new BitmapDrawable(context.getResources(), bitmap);
        drawable_ticon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        bitmap = Manager
                .decodeBitmap(context.getResources(),
                        R.drawable.group_topic_icon_del);
        drawable_del = new BitmapDrawable(context.getResources(), bitmap);
        drawable_del.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        bitmap = Manager.decodeBitmap(context.getResources(), R.drawable.group_topic_icon_hide);
        drawable_hide = new BitmapDrawable(context.getResources(), bitmap);
        drawable_hide.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The footer is a centered horizontal row holding an indeterminate progress bar, hidden
        // until startLoading, followed by the status text.
        more = new LinearLayout(context);
        more.setPadding(paddingH, paddingH, paddingH, paddingH);
        ((LinearLayout) more).setGravity(Gravity.CENTER);
        ((LinearLayout) more).setOrientation(LinearLayout.HORIZONTAL);
        more.setOnClickListener(this);
        // Uses AbsListView.LayoutParams because the footer is handed straight to the ListView as a
        // row.
        AbsListView.LayoutParams more_params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        more.setLayoutParams(more_params);

        bar = new ProgressBar(context);
        bar.setIndeterminateDrawable(ContextCompat.getDrawable(context,
                R.drawable.myprogressbar));
        // INVISIBLE rather than GONE keeps the bar's space, so the text does not shift when
        // loading starts.
        bar.setVisibility(View.INVISIBLE);
        int loading_size = (int) (45 * uiScale);
        LinearLayout.LayoutParams bar_parmas = new LinearLayout.LayoutParams(
                loading_size, loading_size);
        bar.setLayoutParams(bar_parmas);
        ((LinearLayout) more).addView(bar);

        loading = new TextView(context);
        loading.setTextColor(0xffaaaaaa);
        loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
        loading.setText("加载更多");
        ((LinearLayout) more).addView(loading);

        convertViews = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        // Example: three posts give five rows, with the header at 0, the posts at 1 to 3 and the
        // footer at 4. With no posts the count is 2.
        return posts != null ? posts.size() + addition : addition;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 and any position past the last post, the footer included, return null. Every
        // other position maps to posts.get(position - 1).
        return position == 0 || posts == null || position - 1 >= posts.size() ? null
                : posts.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Picks the row by position: footer last, header first, and otherwise a post row that is
     * inflated and styled once, then rebound with its post's data on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // The footer test runs first, so with no posts (count 2) position 1 is the footer, not a
        // post.
        if (position == getCount() - 1) {
            // A post row offered for recycling into the footer slot is not reused. Its content
            // views are removed, and their videos stopped, before the shared footer is returned
            // instead.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                dealHideView(holder.content);
            }
            v = more;
        } else if (position == 0) {
            v = firstView;
        } else {
            ViewHolder holder = null;
            // Inflates when there is nothing to recycle, or when the recycled view is the header
            // or footer, whose tags are not a ViewHolder.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = View.inflate(context,
                        R.layout.group_item_detail_post, null);
                holder = new ViewHolder();
                holder.main = convertView
                        .findViewById(R.id.group_item_detail_post_main);
                // All styling below runs once per inflated row. The else branch reuses the row as
                // is, and only the data is rebound.
                holder.main.setPadding(paddingH, paddingH, paddingH, paddingH);
                holder.topPlaceholder = convertView
                        .findViewById(R.id.group_item_detail_post_toplace);
                ((LinearLayout.LayoutParams) convertView
                        .findViewById(R.id.group_item_detail_post_topline)
                        .getLayoutParams()).setMargins(0, marginV, 0, 0);

                holder.uicon = (ImageView) convertView
                        .findViewById(R.id.group_item_detail_post_uicon);
                // Overrides the layout's icon size with the scaled uicon_size in both dimensions.
                RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) holder.uicon
                        .getLayoutParams();
                rl_params.width = uicon_size;
                rl_params.height = uicon_size;

                holder.uname = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_uname);
                holder.uname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_uname);
                holder.uname.setPadding(paddingH / 2, paddingH, paddingH, 0);
                holder.uname.setTextColor(0xffc89b7e);

                holder.role = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_role);
                holder.role.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_role);
                holder.role
                        .setPadding(paddingH / 3, 0, paddingH / 3, 0);
                holder.role.setBackgroundResource(R.drawable.group_role_bg);
                holder.role.setTextColor(0xffffffff);

                holder.floor = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_floor);
                holder.floor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_uname);
                holder.floor.setTextColor(0xff999999);
                holder.floor.setPadding(0, paddingH, 0, 0);

                holder.time = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_time);
                holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_time);
                holder.time.setTextColor(0xff999999);
                holder.time.setPadding(0, paddingH, 0, 0);

                holder.content = (LinearLayout) convertView
                        .findViewById(R.id.group_item_detail_post_content);
                holder.content.setPadding(0, paddingH, 0, 0);

                holder.target = convertView
                        .findViewById(R.id.group_item_detail_post_target);
                holder.target.setPadding(paddingH, paddingV, paddingH, paddingH);

                holder.target_uname = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_target_uname);
                holder.target_uname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_uname);
                holder.target_uname.setCompoundDrawablePadding(paddingH / 3);
                holder.target_uname.setTextColor(0xffc89b7e);
                holder.target_uname.setCompoundDrawables(drawable_ticon, null,
                        null, null);

                holder.target_floor = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_target_floor);
                holder.target_floor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_uname);
                holder.target_floor.setTextColor(0xff999999);

                holder.target_time = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_target_time);
                holder.target_time.setTextColor(0xff999999);
                holder.target_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_uname);
                holder.target_time.setPadding(0, 0, paddingH, 0);

                holder.target_content = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_target_content);
                holder.target_content.setPadding(0, 0, 0, paddingH);
                holder.target_content.setTextColor(0xff666666);
                holder.target_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_content);

                holder.post = (TextView) convertView
                        .findViewById(R.id.group_item_detail_post_post);
                holder.post.setCompoundDrawablePadding(paddingH / 3);
                holder.post.setTextColor(0xfffecd06);
                holder.post.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_post);
                ((LinearLayout.LayoutParams) holder.post.getLayoutParams()).topMargin = paddingH;
                ((LinearLayout.LayoutParams) holder.post.getLayoutParams()).rightMargin = paddingH;
                holder.post.setCompoundDrawables(drawable_post, null, null,
                        null);
                // The post, delete and hide buttons all use this adapter as their listener.
                // onClick tells them apart by view id and reads the Post from the tag.
                holder.post.setOnClickListener(this);
                holder.del = (TextView) convertView.findViewById(R.id.group_item_detail_post_del);
                holder.del.setCompoundDrawablePadding(paddingH / 3);
                holder.del.setTextColor(0xfffecd06);
                holder.del.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_post);
                ((LinearLayout.LayoutParams) holder.del.getLayoutParams()).topMargin = paddingH;
                ((LinearLayout.LayoutParams) holder.del.getLayoutParams()).rightMargin = paddingH;
                holder.del.setCompoundDrawables(drawable_del, null, null, null);
                holder.del.setOnClickListener(this);
                holder.hide = (TextView) convertView.findViewById(R.id.group_item_detail_post_hide);
                holder.hide.setCompoundDrawablePadding(paddingH / 3);
                holder.hide.setTextColor(0xfffecd06);
                holder.hide.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textsize_post);
                ((LinearLayout.LayoutParams) holder.hide.getLayoutParams()).topMargin = paddingH;
                ((LinearLayout.LayoutParams) holder.hide.getLayoutParams()).rightMargin = paddingH;
                holder.hide.setCompoundDrawables(drawable_hide, null, null, null);
                holder.hide.setOnClickListener(this);
                // The holder tag marks this view as a post row, both for later recycling and for
                // dealHideViews.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebound on every call, since a recycled row may have been showing another position.
            holder.position = position;
            if (position == 0) {
                holder.topPlaceholder.setVisibility(View.INVISIBLE);
            } else {
                holder.topPlaceholder.setVisibility(View.GONE);
            }
            // Positions reaching here lie between 1 and getCount() - 2, so getItem maps them to
            // posts.get(position - 1).
            Post post = (Post) getItem(position);
            ImageHelper.setRoundImageWithCache(
                    GroupUtils.getUrl_UserIcon(post.poster.iconDetail),
                    holder.uicon, R.drawable.default_group_user_icon, true, true,
                    0, null, true);
            holder.uname.setText(post.poster.getuName());
            // A null role hides the badge. Any other value is shown as its text.
            if (post.poster.getRole() == null) {
                holder.role.setVisibility(View.GONE);
            } else {
                holder.role.setVisibility(View.VISIBLE);
                holder.role.setText(post.poster.getRole());
            }
            // Floors 1 to 3 use their own strings. Any other floor is formatted into count_floor;
            // for example, floor 7 passes 7 as the format argument.
            if (post.floor == 1) {
                holder.floor
                        .setText(parent.getResources().getString(R.string.first_floor));
            } else if(post.floor == 2){
                holder.floor.setText(parent.getResources().getString(R.string.second_floor));
            } else if(post.floor == 3){
                holder.floor.setText(parent.getResources().getString(R.string.third_floor));
            } else{
                holder.floor.setText(parent.getResources().getString(R.string.count_floor, post.floor));
            }

            holder.time.setText(StringUtil.getTopicTime(post.ctime));
            // The post button always carries the Post, so onClick can pass its id and poster name
            // to setTarget.
            holder.post.setTag(post);

            // A post in state 1 gets a light red content color instead of the usual gray. The same
            // layout, size and flag are passed either way.
            if (post.state == 1) {
                post.contentToView(holder.content, context,
                        textsize_content, 0xffff8e8e, 0);
            } else {
                post.contentToView(holder.content, context,
                        textsize_content, 0xff666666, 0);
            }

            // The quoted post appears in its own box. Its floor always goes through count_floor,
            // without the special strings for floors 1 to 3.
            Post postTarget = post.target;
            if (postTarget == null) {
                holder.target.setVisibility(View.GONE);
            } else {
                holder.target.setVisibility(View.VISIBLE);
                holder.target_uname.setText(postTarget.poster.getuName());
                holder.target_floor.setText(parent.getResources().getString(R.string.count_floor, postTarget.floor));
                holder.target_time
                        .setText(StringUtil.getTopicTime(postTarget.ctime));
                if (postTarget.state == 1) {
                    holder.target_content.setTextColor(0xffff8e8e);
                } else {
                    holder.target_content.setTextColor(0xff666666);
                }
                // The quoted content is set as one CharSequence, unlike the row's own content,
                // which goes through contentToView.
                holder.target_content.setText(postTarget.getContentCharSequence());
            }

            // The floor-1 post gets no post, delete or hide button. Later floors always show the
            // post button, and the other two only when the interface permits.
            if (post.floor != 1) {
                holder.post.setVisibility(View.VISIBLE);
                if (postOperateClient.canDelPost(post.poster.getUserId())) {
                    holder.del.setVisibility(View.VISIBLE);
                    // The delete tag is refreshed only when the button is shown.
                    holder.del.setTag(post);
                } else {
                    holder.del.setVisibility(View.GONE);
                }
                // Hide is offered only for posts whose state is not 1. Its label switches between
                // the unhide and hide texts according to isHide().
                if (postOperateClient.canHidePost(post.poster.getUserId()) && post.state != 1) {
                    holder.hide.setVisibility(View.VISIBLE);
                    holder.hide.setText(post.isHide() ? "取消屏蔽" : "屏蔽");
                    holder.hide.setTag(post);
                } else {
                    holder.hide.setVisibility(View.GONE);
                }
            } else {
                holder.post.setVisibility(View.GONE);
                holder.hide.setVisibility(View.GONE);
                holder.del.setVisibility(View.GONE);
            }
            // The returned row is the inflated or recycled view, now bound to this position's
            // post.
            v = convertView;

            // Recorded on each bind, whether the row is new or reused. setPosts empties this list.
            convertViews.add(v);
        }
        return v;
    }

    /**
     * Appends to the end and refreshes the list. Null or empty input returns without a refresh.
     */
    public void addPosts(ArrayList<Post> posts) {
        if (posts == null || posts.size() <= 0) {
            return;
        }
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    public void setPosts(ArrayList<Post> posts) {
        // dealHideViews(-1, -1) treats every tracked row as out of range, because post positions
        // start at 1. As a result, all content views are removed and their videos stopped before
        // the data is swapped.
        dealHideViews(-1, -1);
        convertViews.clear();
        // clone makes a shallow copy, so later adds or removes on the caller's list do not reach
        // the adapter, though the Post objects are shared. A null argument throws
        // NullPointerException here.
        this.posts = (ArrayList<Post>) posts.clone();
        notifyDataSetChanged();
    }

    /**
     * Leaves only the header and footer. Unlike setPosts, it neither empties tracked rows nor
     * stops videos.
     */
    public void clearPosts() {
        posts.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows the spinner and the loading text only. Fetching is up to the owner's loadingMoreData.
     */
    public void startLoading() {
        bar.setVisibility(View.VISIBLE);
        loading.setText("加载中···");
    }

    /**
     * The spinner is hidden either way. flag true restores the "load more" prompt unless errText
     * replaces it, and flag false shows errText as given.
     */
    public void endLoading(boolean flag, String errText) {
        bar.setVisibility(View.INVISIBLE);
        if (flag) {
            loading.setText(errText == null ? "加载更多···" : errText);
        } else {
            loading.setText(errText);
        }
    }

    @Override
    public void onClick(View view) {
        // The footer is matched by identity because it gets no id in code. The row buttons are
        // then told apart by their layout ids.
        if (view.equals(more)) {
            callBack.loadingMoreData();
            return;
        }
        if (view.getId() == R.id.group_item_detail_post_post) {
            Object object = view.getTag();
            if (object instanceof Post) {
                // Passes the id and poster name of the Post tagged onto the button in getView.
                callBack.setTarget(((Post) object).id, ((Post)object).poster.getuName());
            }
        } else if (view.getId() == R.id.group_item_detail_post_del) {
            Object object = view.getTag();
            if (object instanceof Post) {
                // Only the id goes to the owner. Removing the post from this adapter is left to a
                // separate call to delPost.
                postOperateClient.delPost(((Post) object).id);
            }
        } else if (view.getId() == R.id.group_item_detail_post_hide) {
            Object object = view.getTag();
            // The instanceof test on its own already excludes null.
            if (object != null && object instanceof Post) {
                postOperateClient.hidePost((Post) object);
            }
        }
    }

    /**
     * Empties the content of each tracked post row whose position is below startVisible or above
     * endVisible. For example, with 3 and 7, rows at 2 and 8 are emptied and a row at 5 is kept.
     */
    public void dealHideViews(int startVisible, int endVisible) {
        View more = null;
        for (View v : convertViews) {
            // A view without a ViewHolder tag is only remembered here, because removing it during
            // the for-each loop would throw ConcurrentModificationException.
            if (v.getTag() == null || !( v.getTag() instanceof ViewHolder)) {
                more = v;
                continue;
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null && (holder.position < startVisible || holder.position > endVisible)) {
                dealHideView(holder.content);
            }
        }
        // Only the last such view found is removed from the tracked list.
        if (more != null) {
            convertViews.remove(more);
        }
    }

    /**
     * Stops each InsetVideoView child and then removes all children, leaving the layout empty for
     * the next bind.
     */
    private void dealHideView(LinearLayout layout) {
        // The child count is read once, which is sound because nothing is removed until after the
        // loop.
        int count = layout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = layout.getChildAt(i);
            if (v instanceof InsetVideoView) {
                ((InsetVideoView)v).stopVideo();
            }
        }
        layout.removeAllViews();
    }

    /**
     * Removes the first post whose id equals postId, then refreshes. A null id or an id with no
     * match leaves the list and the display unchanged.
     */
    public void delPost(String postId) {
        if (postId == null) {
            return;
        }
        Post delPost = null;
        for(Post item : posts) {
            if (postId.equals(item.id)) {
                delPost = item;
                break;
            }
        }
        // Tracked rows are not emptied here; the refresh rebinds the visible rows to their new
        // posts.
        if (delPost != null) {
            posts.remove(delPost);
            notifyDataSetChanged();
        }
    }
}
