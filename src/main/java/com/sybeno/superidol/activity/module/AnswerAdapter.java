/*
 * Shows a quiz of TestItem questions, each with three radio options, and tracks answers in
 * choiceMap keyed by row position. In answering mode, a change in a row's RadioGroup sets the
 * item's result, records the checked id and tells the AnswerListener whether every question has a
 * recorded choice. getAnswers joins all results with commas and recomputes the score that getScore
 * returns. In review mode, chosen by isCheckable before setData, choiceMap is prefilled and each
 * row shows a right or wrong mark and highlights the correct option.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.metadata.TestItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerAdapter extends BaseAdapter {
	private List<TestItem> data;
	private Context mContext;
	/**
	 * Keys are row positions and values are the ids to check in that row's RadioGroup. This map
	 * restores a recycled row's selection, because views are reused for other positions.
	 */
	private Map<Integer, Integer> choiceMap = new HashMap<Integer, Integer>();
	/**
	 * Changed only by getAnswers, so getScore returns 0 until getAnswers has run.
	 */
	private int score = 0;
	private boolean isCheckable = true;
	private AnswerListener mListener;
    
	public AnswerAdapter(Context mContext,boolean isCheckable) {
		super();
		this.mContext = mContext;
		this.isCheckable = isCheckable;
	}

	public void setData(List<TestItem> data) {
		this.data = data;
		// Review mode prefills choiceMap from each item's stored result. This happens only here,
		// so setCheckable(false) after setData keeps the map as the user filled it.
		if (!isCheckable) {
			for (int i = 0; i < data.size(); i++) {
				choiceMap.put(i, data.get(i).result.getPosition());
			}
		}
	}

	public void setCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
		notifyDataSetChanged();
	}

	public void setFinishListener(AnswerListener listener) {
		this.mListener = listener;
	}

	public String getAnswers(){
		if(data!=null){
			StringBuilder sb=new StringBuilder();
			// The score is reset before counting so repeated calls don't add up: 4 right answers
			// out of 5 gives 4.
			score = 0;
			for(TestItem test:data){
				if (test.isRight()) {
					score += 1;
				}
				// Each result is appended through string concatenation, using its toString,
				// followed by a comma.
				sb.append(test.result+",");
			}
			// Drops the trailing comma, so three results give three values separated by two
			// commas.
			sb.deleteCharAt(sb.length()-1);
			return sb.toString();
		}
		return "";
	}
	
	public int getScore() {
		return score;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_answer_question, parent, false);
			holder = new ViewHolder();
			holder.questionNo = (TextView) convertView.findViewById(R.id.question_no);
			holder.answerMark = (ImageView) convertView
					.findViewById(R.id.answer_mark);
			holder.answers = (RadioGroup) convertView
					.findViewById(R.id.answers);
			holder.question = (TextView) convertView
					.findViewById(R.id.question);
			holder.answerA = (RadioButton) convertView
					.findViewById(R.id.choice_a);
			holder.answerB = (RadioButton) convertView
					.findViewById(R.id.choice_b);
			holder.answerC = (RadioButton) convertView
					.findViewById(R.id.choice_c);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In review mode the options are disabled so the shown answers cannot be changed.
		if (!isCheckable) {
			holder.answerA.setEnabled(false);
			holder.answerB.setEnabled(false);
			holder.answerC.setEnabled(false);
			holder.answerMark.setVisibility(View.VISIBLE);
		}
		final TestItem test = data.get(position);
		// The number shown is 1-based: position 0 displays "1.".
		holder.questionNo.setText(String.valueOf(position + 1) + ".");
		holder.question.setText(test.question);
		// options must hold at least three entries for the three buttons.
		holder.answerA.setText(test.options[0]);
		holder.answerB.setText(test.options[1]);
		holder.answerC.setText(test.options[2]);
		// The listener is replaced on each bind so that position and test refer to this row's
		// item. It is set before the check below, so restoring a selection can also run it.
		holder.answers
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.choice_a:
							test.result = TestItem.Option.A;
							break;
						case R.id.choice_b:
							test.result = TestItem.Option.B;
							break;
						case R.id.choice_c:
							test.result = TestItem.Option.C;
							break;
						}
						// -1 arrives when the group is cleared. Such an event records nothing, so
						// choiceMap keeps only answered positions and never shrinks.
						if (checkedId!=-1) {
							choiceMap.put(position, checkedId);
						}
						if (mListener != null) {
							// Finished means one recorded choice per question: 5 entries for 5
							// questions gives true, and 4 gives false.
							if (choiceMap.size() == data.size()) {
								mListener.onFinish(true);
							} else {
								mListener.onFinish(false);
							}
						}
					}
				});
		// Restores the saved choice. check(-1) clears the selection a recycled row may still show.
		Integer checkedId = choiceMap.get(position);
		if (checkedId != null) {
			holder.answers.check(checkedId);
		} else {
			holder.answers.check(-1);
		}
		if (!isCheckable) {
			if (test.isRight()) {
				holder.answerMark.setImageResource(R.drawable.right_mark);
			} else {
				holder.answerMark.setImageResource(R.drawable.wrong_mark);
			}
			// Marks the correct option's button with its right-answer drawable, after a recycled
			// row's marks go back to the theme's plain radio button.
			holder.answerA.setButtonDrawable(android.R.drawable.btn_radio);
			holder.answerB.setButtonDrawable(android.R.drawable.btn_radio);
			holder.answerC.setButtonDrawable(android.R.drawable.btn_radio);
			switch (test.answer) {
			case A:
				holder.answerA.setButtonDrawable(R.drawable.choice_a_right);
				break;
			case B:
				holder.answerB.setButtonDrawable(R.drawable.choice_b_right);
				break;
			case C:
				holder.answerC.setButtonDrawable(R.drawable.choice_c_right);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView questionNo;
		ImageView answerMark;
		RadioGroup answers;
		TextView question;
		RadioButton answerA;
		RadioButton answerB;
		RadioButton answerC;
	}

	/**
	 * Called after every selection change in a row while that row's listener is set.
	 */
	public interface AnswerListener {
		public void onFinish(boolean isFinish);
	}
}
