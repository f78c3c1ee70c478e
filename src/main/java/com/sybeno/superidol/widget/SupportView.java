/*
 * Shows a count of supporters, voters or joiners plus up to six avatar thumbnails, and opens a
 * member list when tapped. A set*Count call stores supportNum and writes the label; setSupports
 * with JSON then draws the avatars, but it skips drawing while supportNum is zero, so the count
 * must be set first. Local changes go through add/subSupportCount and add/subSupportViewItem,
 * which edit only supportNum and the array field. The no-argument setSupports() then redraws both
 * from that state, and saveToDb writes the same count and array to the app database.
 */
package com.sybeno.superidol.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveJoinMemberActivity;
import com.sybeno.superidol.activity.SupportMemberActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ImageWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportView extends RelativeLayout {

	private static final String TAG = "SupportView";

	public static final int TAG_TYPE_NONE = 0;
	public static final int TAG_TYPE_SUPPORT = 1;
	public static final int TAG_TYPE_VOTE = 2;

	/**
	 * Total shown in the label; a set*Count call with zero hides the whole view.
	 */
	private long supportNum = 0;
	/**
	 * Number of slots the last setSupports filled with an avatar, at most six; addSupportViewItem
	 * uses it as the index for the next entry.
	 */
	private int supportViewNum = 0;
	private TextView supportCount;
	private ImageView[] supportImgs;
	private ImageView[] supportIcons;
	private RelativeLayout[] supportLayouts;
	/**
	 * The three id tables are index-aligned: slot i uses layoutsId[i], imgsId[i] and iconsId[i].
	 */
	private int[] layoutsId = new int[] { R.id.support1_layout,
			R.id.support2_layout, R.id.support3_layout, R.id.support4_layout,
			R.id.support5_layout, R.id.support6_layout };
	private int[] iconsId = new int[] { R.id.support_icon1,
			R.id.support_icon2, R.id.support_icon3, R.id.support_icon4,
			R.id.support_icon5, R.id.support_icon6 };
	private int[] imgsId = new int[] { R.id.support1, R.id.support2,
			R.id.support3, R.id.support4, R.id.support5, R.id.support6 };
	/**
	 * Entries are objects with _id and head_url: setSupports reads head_url, subSupportViewItem
	 * matches on _id, and saveToDb stores the whole array as text.
	 */
	private JSONArray array;
	/**
	 * Kept from the last JSON setSupports so the no-argument redraw picks the same badge icon.
	 */
	private int tagType;
	private ImageWorker imageWorker;

	public SupportView(Context context) {
		super(context);
		init();
	}

	public SupportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SupportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Each avatar and badge is looked up inside its own slot layout, so every slot id must exist
	 * in R.layout.support_content, or the nested findViewById runs on null and throws.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.support_content,
				this);
		supportCount = (TextView) findViewById(R.id.support_count);
		supportImgs = new ImageView[6];
		supportIcons = new ImageView[6];
		supportLayouts = new RelativeLayout[6];
		for (int i = 0; i < 6; i++) {
			supportLayouts[i] = (RelativeLayout) findViewById(layoutsId[i]);
			supportImgs[i] = (ImageView) supportLayouts[i]
					.findViewById(imgsId[i]);
			supportIcons[i] = (ImageView) supportLayouts[i]
					.findViewById(iconsId[i]);
		}
	}

	/**
	 * Same as the five-argument form with an empty pid, which only reaches
	 * ActiveJoinMemberActivity when tagType is TAG_TYPE_NONE.
	 */
	public void setSupports(String str, ImageWorker imageWorker,
			final int tagType, final String trendId) {
		setSupports(str, imageWorker, tagType, trendId, "");
	}

	public void setSupports(String str, ImageWorker imageWorker,
			final int tagType, final String trendId, final String pid) {
		// The listener is set even when no avatars are drawn: TAG_TYPE_NONE opens the join list
		// with pid, and any other type opens the supporter list with tagType.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tagType == TAG_TYPE_NONE) {
					ActiveJoinMemberActivity.actionShow(getContext(), trendId,
							pid, false);
				} else {
					SupportMemberActivity.actionShow(getContext(), trendId,
							tagType);
				}
			}
		});
		// With a zero count the array is emptied and slot visibility is left as it was; the view
		// itself is already GONE if a set*Count call ran with zero.
		if (supportNum == 0) {
			array = new JSONArray();
		} else {
			supportViewNum = 0;
			this.imageWorker = imageWorker;
			this.tagType = tagType;
			try {
				array = new JSONArray(str);
				// Walks all six slots so the ones past the array end get hidden; e.g. an array of
				// 4 shows slots 0 to 3, hides 4 and 5, and leaves supportViewNum at 4 unless an
				// entry lacks head_url.
				for (int i = 0; i < 6; i++) {
					if (i > array.length() - 1) {
						supportLayouts[i].setVisibility(View.GONE);
					} else {
						try {
							String supportImgUrl = array.getJSONObject(i)
									.getString("head_url");
							supportLayouts[i].setVisibility(View.VISIBLE);
							// Positive types show a badge: TAG_TYPE_SUPPORT gets the support icon
							// and any other positive value the vote icon; zero or below hides it.
							if (tagType > 0) {
								supportIcons[i].setVisibility(View.VISIBLE);
								if (tagType == TAG_TYPE_SUPPORT) {
									supportIcons[i]
											.setImageResource(R.drawable.support_icon);
								} else {
									supportIcons[i]
											.setImageResource(R.drawable.vote_icon);
								}
							} else {
								supportIcons[i].setVisibility(View.GONE);
							}
							// 设置默认图标
							if (imageWorker != null) {
								imageWorker
										.setLoadingImage(R.drawable.default_head);
								imageWorker.loadImage(supportImgUrl + "_60x60", supportImgs[i]);
							} else {
								BaseActivity.mImageWorker
										.setLoadingImage(R.drawable.default_head);
								BaseActivity.mImageWorker.loadImage(supportImgUrl + "_60x60",
										supportImgs[i]);
							}
							supportViewNum++;
							LogInfo.d(TAG, "supportViewNum=" + supportViewNum);
						} catch (JSONException e) {
							e.printStackTrace();
							supportLayouts[i].setVisibility(View.GONE);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				for (int i = 0; i < 6; i++) {
					supportLayouts[i].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Redraws the slots from the array field and the stored tagType, then rebuilds the label from
	 * supportNum and returns it. Unlike the JSON form it uses BaseActivity.mImageWorker and loads
	 * head_url without the size suffix.
	 */
	public long setSupports() {
		supportViewNum = 0;
		if (array != null) {
			for (int i = 0; i < 6; i++) {
				if (i > array.length() - 1) {
					supportLayouts[i].setVisibility(View.GONE);
				} else {
					try {
						String supportImgUrl = array.getJSONObject(i)
								.getString("head_url");
						supportLayouts[i].setVisibility(View.VISIBLE);
						if (tagType > 0) {
							supportIcons[i].setVisibility(View.VISIBLE);
							if (tagType == TAG_TYPE_SUPPORT) {
								supportIcons[i]
										.setImageResource(R.drawable.support_icon);
							} else {
								supportIcons[i]
										.setImageResource(R.drawable.vote_icon);
							}
						} else {
							supportIcons[i].setVisibility(View.GONE);
						}
						// 设置默认图标
						BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
						BaseActivity.mImageWorker.loadImage(supportImgUrl, supportImgs[i]);
						supportViewNum++;
					} catch (JSONException e) {
						e.printStackTrace();
						supportLayouts[i].setVisibility(View.GONE);
					}
				}
			}
		}
		// Also refreshes the view's visibility, so a count lowered to zero hides the view.
		setSupportCount(supportNum);
		return supportNum;
	}

	/**
	 * Formats num2String(count) into R.string.tweet_vote_count, then colors and bolds it from
	 * index 1 to three characters before the end. The formatted text must be at least four
	 * characters long, or setSpan throws because the end comes before the start.
	 */
	public void setVoteCount(long count) {
		supportNum = count;
		if (count == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		String position = String.format(
				getContext().getResources().getString(R.string.tweet_vote_count),
				ConvertUtils.num2String(count));
		SpannableString ssb = new SpannableString(position);
		ssb.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.main_red)), 1, position.length() - 3,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 1, position.length() - 3,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		supportCount.setText(ssb);
	}

	/**
	 * Like setVoteCount, but uses R.string.tweet_support_count and ends the highlight four
	 * characters before the end.
	 */
	public void setSupportCount(long count) {
		supportNum = count;
		if (count == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		String position = String.format(
				getContext().getResources().getString(
						R.string.tweet_support_count), ConvertUtils.num2String(count));
		SpannableString ssb = new SpannableString(position);
		ssb.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.main_red)), 1, position.length() - 4,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 1, position.length() - 4,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		supportCount.setText(ssb);
	}

	/**
	 * Like setVoteCount, but uses R.string.active_join_count and highlights from index 0 to seven
	 * characters before the end.
	 */
	public void setJoinCount(long count) {
		supportNum = count;
		if (count == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		String position = String.format(
				getContext().getResources().getString(R.string.active_join_count),
				ConvertUtils.num2String(count));
		SpannableStringBuilder ssb = new SpannableStringBuilder(position);
		ssb.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.main_red)), 0, position.length() - 7,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, position.length() - 7,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		supportCount.setText(ssb);
	}

	/**
	 * Changes only supportNum; the label follows on the next setSupports() or set*Count call.
	 */
	public void addSupportCount() {
		supportNum = supportNum + 1;
	}

	public void subSupportCount() {
		supportNum = supportNum - 1;
	}

	/**
	 * Writes at index supportViewNum, replacing any entry already there rather than inserting;
	 * with six slots drawn it does nothing. supportViewNum is not raised here, so two adds without
	 * a setSupports() in between write to the same index.
	 */
	public void addSupportViewItem(String supportId, String supportImgUrl) {
		LogInfo.d(TAG, "add supportViewNum=" + supportViewNum);
		if (supportViewNum < 6) {
			JSONObject object = new JSONObject();
			try {
				object.put("_id", supportId);
				object.put("head_url", supportImgUrl);
				if (array == null) {
					array = new JSONArray();
				}
				array.put(supportViewNum, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the array without every entry whose _id equals supportId, so duplicates all go; an
	 * entry that can't be read as an object with _id is dropped too. Does nothing while
	 * supportViewNum is zero, and only the next setSupports() recounts it.
	 */
	public void subSupportViewItem(String supportId) {
		if (supportViewNum > 0) {
			JSONArray destArray = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				try {
					if (supportId.equals(array.getJSONObject(i).getString("_id"))) {

					} else {
						destArray.put(array.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			array = destArray;
		}
	}

	/**
	 * Stores supportNum under support_count and, if present, the array text under support_thumbs;
	 * isTweet selects updateTweet, otherwise updateSquareTrend on the application's database.
	 */
	public void saveToDb(String trendId, boolean isTweet) {
		ContentValues values = new ContentValues();
		if (isTweet) {
			values.put("support_count", supportNum);
			if (array != null) {
				values.put("support_thumbs", array.toString());
			}
			((BaseApplication) getContext().getApplicationContext()).mDb
					.updateTweet(trendId, values);
		} else {
			values.put("support_count", supportNum);
			if (array != null) {
				values.put("support_thumbs", array.toString());
			}
			((BaseApplication) getContext().getApplicationContext()).mDb
					.updateSquareTrend(trendId, values);
		}
	}

}
