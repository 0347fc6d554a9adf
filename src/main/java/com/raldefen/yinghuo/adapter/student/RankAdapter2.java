/*
 * Renders a ranking list of HdRankItem entries, each either a class or a single student, depending
 * on whether orgInfo is non-empty. The top three places show medal images, and every other place
 * shows its number. Class rows show totalValue averaged over totalCount, as a percentage rate when
 * mode is 1. Student rows show an avatar, a name fallback, orderValue with a unit picked by
 * valueType, and duration plus BPM when a duration exists. In edit mode, the delete and cheat
 * views report taps to one shared listener through position tags.
 */
package com.raldefen.yinghuo.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.helper.ImageLoaderHelper;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.FormatUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

/**
 * 排名适配器（班级或学生）
 */
public class RankAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<HDDataBean.HdRankItem> displayItems;
	private List<HDDataBean.HdRankItem> items;
	/**
	 * When true, rows show delete and cheat controls and hide the arrow; it takes effect on the
	 * next getView.
	 */
	private boolean editMode;
	/**
	 * 1 shows class rows as a percentage rate with a sub-line, and any other value shows the
	 * per-person average.
	 */
	private int mode;

	/**
	 * One listener shared by every row's delete and cheat views; it must read the Integer position
	 * tag to know which row was tapped.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Unit selector handed to formatCountWithUnit for student values.
	 */
	private int valueType;

	public RankAdapter2(Context context, List<HDDataBean.HdRankItem> items,int vt) {
		this.context = context;
		this.items = items;
		this.displayItems = items;
		inflater = LayoutInflater.from(context);
		this.valueType = vt;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public void setEditMode(boolean b) {
		this.editMode = b;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HDDataBean.HdRankItem item = this.items.get(position);
		RankViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rank_item_normal, null);
			holder = new RankViewHolder();
			holder.rankImage = (ImageView) convertView.findViewById(R.id.img_rank);
			holder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
			holder.rankText = (TextView) convertView.findViewById(R.id.text_rank);
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.valueText = (TextView) convertView.findViewById(R.id.text_value);
			holder.valueSubText = (TextView) convertView.findViewById(R.id.text_value_sub);
			holder.desc1Text = (TextView) convertView.findViewById(R.id.tv_des1);
			holder.desc2Text = (TextView) convertView.findViewById(R.id.tv_des2);
			holder.deleteView = convertView.findViewById(R.id.img_delete);
			holder.cheatView = convertView.findViewById(R.id.img_cheat);
			holder.arrowView = convertView.findViewById(R.id.img_arrow);
			convertView.setTag(holder);
		} else {
			holder = (RankViewHolder) convertView.getTag();
		}
		// orderNum 1 to 3 swaps the rank text for a medal image. Any other value, including 0,
		// shows the number as text.
		if (item.orderNum == 1) {
			// 第一
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.rank1);
			holder.rankText.setVisibility(View.GONE);
		} else if (item.orderNum == 2) {
			// 第二
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.rank2);
			holder.rankText.setVisibility(View.GONE);
		} else if (item.orderNum == 3) {
			// 第三
			holder.rankImage.setVisibility(View.VISIBLE);
			holder.rankImage.setImageResource(R.drawable.rank3);
			holder.rankText.setVisibility(View.GONE);
		} else {
			holder.rankImage.setVisibility(View.GONE);
			holder.rankText.setText(String.valueOf(item.orderNum));
			holder.rankText.setVisibility(View.VISIBLE);
		}


		// 是否进入编辑模式
		if (editMode) {
			holder.deleteView.setVisibility(View.VISIBLE);
			// The position is stored as an Integer tag so the shared listener can find the tapped
			// row.
			holder.deleteView.setTag(Integer.valueOf(position));
			holder.deleteView.setOnClickListener(clickListener);
			// The cheat control is attached only to student entries, that is, those without
			// orgInfo.
			if(StringUtils.isEmpty(item.orgInfo)){
				// 只针对用户
				holder.cheatView.setVisibility(View.VISIBLE);
				holder.cheatView.setTag(Integer.valueOf(position));
				holder.cheatView.setOnClickListener(clickListener);
			}

			holder.arrowView.setVisibility(View.GONE);
		} else {
			holder.deleteView.setVisibility(View.GONE);
			holder.cheatView.setVisibility(View.GONE);
			// The student branch below runs later and resets arrowView, so for students the arrow
			// follows sumDuration in both edit states.
			holder.arrowView.setVisibility(View.VISIBLE);
		}

		//判断是不是班级排行：有班级信息的就是班级
        if(StringUtils.isNotEmpty(item.orgInfo)){

			//显示班级信息-----------------------
			holder.nameText.setText(item.orgInfo);
			//平均值
			if(item.totalCount > 0) {
				if (mode == 1) {
					holder.valueText.setText(FormatUtils.formatDigits(Float.valueOf((item.totalValue / (item.totalCount + 0.0f)) * 100), 1));
				} else {
					holder.valueText.setText(FormatUtils.formatDigits(Float.valueOf(item.totalValue / (item.totalCount + 0.0f)), 1));
				}
			}else{
				holder.valueText.setText(R.string.text_default);
			}

			if(mode == 1) {
				//显示达标率
				holder.desc1Text.setText("达标率");
				holder.desc2Text.setText("%");

				holder.valueSubText.setText("达标人次:" + item.totalValue);
				holder.valueSubText.setVisibility(View.VISIBLE);
			}else{
				// Shows the raw totals, for example 18个 / 24人.
				holder.desc1Text.setText(item.totalValue+"个 / "+ item.totalCount +"人");
				holder.desc2Text.setText("个/人");

				holder.valueSubText.setText("人数:" + item.totalCount);
				// The person count is set but hidden in this mode.
				holder.valueSubText.setVisibility(View.GONE);
			}
			holder.headImage.setVisibility(View.GONE);
			holder.desc1Text.setVisibility(View.VISIBLE);
			holder.desc2Text.setVisibility(View.VISIBLE);

		}else {
            //显示学生信息-----------------------
			holder.valueSubText.setVisibility(View.GONE);
            holder.headImage.setVisibility(View.VISIBLE);
            // BPM divides orderValue by sumDuration/60, and it is computed only when sumDuration
            // is positive. Otherwise the description line is hidden and the arrow is made
            // invisible.
            if(item.sumDuration > 0){

                holder.desc1Text.setVisibility(View.VISIBLE);
                holder.desc1Text.setText("用时:"+ FormatUtils.formatMinutesSeconds(Math.round(item.sumDuration))
                        +"  BPM:"+FormatUtils.formatDigits(Float.valueOf(item.orderValue/(item.sumDuration/60)),1));
                holder.arrowView.setVisibility(View.VISIBLE);
            }else{
                holder.desc1Text.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
            holder.desc2Text.setVisibility(View.GONE);
            // Prefers fullName; when it is empty or equals the literal 匿名, it uses name if
            // non-empty, else nickName.
            holder.nameText.setText(StringUtils.isEmpty(item.fullName)||"匿名".equals(item.fullName)?(StringUtils.isNotEmpty(item.name)?item.name:item.nickName):item.fullName);
            ImageLoaderHelper.displayDefault(item.headUrl, holder.headImage);

            holder.valueText.setText(FormatUtils.formatCountWithUnit(this.valueType,item.orderValue));
        }
		return convertView;
	}

	public class RankViewHolder {
		public ImageView rankImage;
		public ImageView headImage;
		public TextView rankText;
		public TextView nameText;
		public TextView desc1Text;
		public TextView desc2Text;
		public TextView valueText;
		public TextView valueSubText;		//副标题
		public View deleteView;
		public View cheatView;
		public View arrowView;
	}

}
