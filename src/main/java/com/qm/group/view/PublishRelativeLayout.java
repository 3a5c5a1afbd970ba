/*
 * Extends the reply box into the topic publishing form. After inflation it finds the title field,
 * builds one radio button per reply limit, and tracks the chosen limit and tag in fields. Callers
 * fill the tags with addTagView and may call changeLimit to show and preset the limit row. Before
 * submitting, they read getTitle, getCurrentLimitId and currentTagId; clearContent also empties
 * the title.
 */
package com.qm.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qm.group.bean.Topic;
import com.fennovo.qmpark.R;

/**
 * 发布话题界面（group_layout_topic_publish 的根）：标题、正文（含表情/图片，同回复框）、标签与回复权限
 */
public class PublishRelativeLayout extends ReplyRelativeLayout {

	public interface Callback extends ReplyRelativeLayout.Callback {
	}

	/** 选中的标签，0 为未选 */
	public int currentTagId = 0;
	private EditText titleEdit;
	private FixGridLayout tagLayout;
	private View limitView;
	private RadioGroup limitGroup;
	private int currentLimit = 0;
	/**
	 * Position i in this array is reply limit i, so getLimitName(i) labels button i and the
	 * checked listener maps an id back to its position.
	 */
	private static final int[] LIMIT_IDS = { R.id.group_topic_publish_limit_0, R.id.group_topic_publish_limit_1,
			R.id.group_topic_publish_limit_2 };

	public PublishRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleEdit = (EditText) findViewById(R.id.group_topic_publish_edit_title);
		tagLayout = (FixGridLayout) findViewById(R.id.group_topic_publish_tags);
		tagLayout.layout_gravity = Gravity.START | Gravity.TOP;
		tagLayout.gravity = Gravity.START;
		limitView = findViewById(R.id.group_topic_publish_limit);
		limitGroup = (RadioGroup) findViewById(R.id.group_topic_publish_rg_limit);
		// Buttons are created in code and given these fixed ids, which is how check() and the
		// listener find them.
		for (int i = 0; i < LIMIT_IDS.length; i++) {
			RadioButton rb = new RadioButton(getContext());
			rb.setId(LIMIT_IDS[i]);
			rb.setText(Topic.getLimitName(i));
			rb.setButtonDrawable(R.drawable.group_radio_selector);
			limitGroup.addView(rb);
		}
		limitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < LIMIT_IDS.length; i++) {
					if (LIMIT_IDS[i] == checkedId) currentLimit = i;
				}
			}
		});
	}

	/** 标签按钮，key 为标签id */
	public void addTagView(SparseArray<String> tags) {
		// Old tag views are removed first; currentTagId is not reset, so an earlier choice is kept
		// across a refresh.
		tagLayout.removeAllViews();
		if (tags == null) return;
		int pad = getResources().getDimensionPixelSize(R.dimen.group_tag_padding);
		for (int i = 0; i < tags.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(tags.valueAt(i));
			tv.setTag(tags.keyAt(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(pad * 2, pad, pad * 2, pad);
			tv.setBackgroundResource(R.drawable.group_tag_bg_selector);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single choice: every tag is deselected before the clicked one is marked, and
					// its SparseArray key becomes currentTagId.
					for (int j = 0; j < tagLayout.getChildCount(); j++) {
						tagLayout.getChildAt(j).setSelected(false);
					}
					v.setSelected(true);
					currentTagId = (Integer) v.getTag();
				}
			});
			tagLayout.addView(tv);
		}
	}

	/** 显示回复权限选择（群主/管理员）并选中 limit */
	public void changeLimit(int limit) {
		// Out-of-range limits are clamped, e.g. 5 becomes 2 and -1 becomes 0, before the matching
		// button is checked.
		currentLimit = Math.max(0, Math.min(limit, LIMIT_IDS.length - 1));
		limitView.setVisibility(View.VISIBLE);
		limitGroup.check(LIMIT_IDS[currentLimit]);
	}

	public int getCurrentLimitId() {
		return currentLimit;
	}

	public String getTitle() {
		return titleEdit.getText().toString();
	}

	@Override
	public void clearContent(String hint) {
		super.clearContent(hint);
		titleEdit.setText("");
	}
}
