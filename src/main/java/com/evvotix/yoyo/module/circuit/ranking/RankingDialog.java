/*
 * Hosts a ranking popup that has several pages inside one inflated layout: loading, loading text,
 * run success and the ranking list. showPage hides the other pages and each caller sets its own
 * page visible. After setContentView, findViews caches views in four index-addressed lists that
 * every show method reads by fixed position, so the order of the add calls is a contract. The list
 * page binds the user's own rank and distance from AppSettings, plus a RankingAdapter for the
 * others; the success page reads the current city and run result from CircuitSession. Close and
 * success buttons cancel the dialog, and other wired clicks go to a ViewClickListener.
 */
package com.evvotix.yoyo.module.circuit.ranking;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.voice.VoicePlayer;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.circuit.CircuitSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜对话框
 */
public class RankingDialog extends Dialog implements View.OnClickListener {
	private RankingAdapter adapter;
	/**
	 * Filled by collectItemViews from the list page: 0 avatar, 1 nick, 2 rank text, 3 distance, 4
	 * ListView, 5 empty text, 6 button bar.
	 */
	private List<View> itemViews;
	// 0: 加载中, 1: 加载文字, 2: 跑到成功, 3: 排行列表, 4: 排行条目
	private List<RelativeLayout> rows;
	/**
	 * 0 header text, 1 success header, 2 list mask, 3 button mask, in findViews order.
	 */
	private List<View> headerViews;
	/**
	 * 0 nick, 1 station, 2 avatar, 3 result text on the success page, matching the switch in
	 * bindRunSuccess.
	 */
	private List<View> infoViews;
	private ViewClickListener clickListener;
	private Context context = null;
	private VoicePlayer voicePlayer = null;

	/**
	 * Only the one-argument constructor creates the view lists, the adapter and the voice player.
	 * This constructor leaves them null, so index lookups and ensureInflated() need the other one.
	 */
	public RankingDialog(Context context, int theme) {
		super(context, theme);
	}

	public RankingDialog(Context context) {
		this(context, R.style.global_dialog_trans);
		rows = new ArrayList<RelativeLayout>();
		itemViews = new ArrayList<View>();
		headerViews = new ArrayList<View>();
		infoViews = new ArrayList<View>();
		adapter = new RankingAdapter(context, R.layout.list_item_ranking);
		this.context = context;
		// Built from the application context and released only in release().
		voicePlayer = new VoicePlayer(this.context.getApplicationContext());
	}

	private void bindMyRank(int rank, double metre) {
		bindUserRow(AppSettings.getNickName(), AppSettings.getAvatar(), rank,
				metre);
	}

	private void fillRankingList(RelativeLayout content, JSONArray list,
			int errno, ListView listView) {
		ImageView mask = (ImageView) headerViews.get(2);
		ImageView buttonMask = (ImageView) headerViews.get(3);
		// A null or empty array hides the list and both masks and shows the empty text. errno
		// above -1 means the reply carried an errno (only 0 reaches here), giving the no-ranking
		// text; -1 marks a missing errno, which gives the failure text.
		if (list == null || list.length() <= 0 || content == null
				|| listView == null) {
			mask.setVisibility(View.GONE);
			buttonMask.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			TextView emptys = (TextView) itemViews.get(5);
			emptys.setVisibility(View.VISIBLE);
			if (errno > -1) {
				emptys.setText("暂无排名");
			} else {
				emptys.setText("获取数据失败");
			}
			return;
		}
		listView.setVisibility(View.VISIBLE);
		mask.setVisibility(View.VISIBLE);
		buttonMask.setVisibility(View.VISIBLE);
		// Setting the items and then the adapter again makes the ListView rebuild its rows from
		// the new array.
		adapter.setItems(list);
		listView.setAdapter(adapter);
	}

	private void bindUserRow(String nick, String avatar, int rank, double metre) {
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				Avatar avatarView = (Avatar) itemViews.get(i);
				avatarView.setImageUrl(avatar);
				break;

			case 1:
				TextView nickView = (TextView) itemViews.get(i);
				nickView.setText(nick);
				break;

			case 2:
				// A rank of 0, the default when my_ranking is absent, shows 无 instead of a number;
				// rank 7 gives "排名: 7名".
				String panming = "排名: " + (rank != 0 ? (rank + "名") : "无");
				TextView panming_tv = (TextView) itemViews.get(i);
				panming_tv.setText(panming);
				break;

			case 3:
				// Distance goes from metres to kilometres before formatting, so 2500 is passed as
				// "2.5".
				String mg = CommonUtils.formatDecimal((metre / 1000) + "")
						+ " 公里";
				TextView metreView = (TextView) itemViews.get(i);
				metreView.setText(mg);
				break;
			}
		}
		// The highlight background is set on the list_item_rank_wrap found inside the list page.
		RelativeLayout rank_item_wrap = rows.get(3);
		View wrap = rank_item_wrap
				.findViewById(R.id.list_item_rank_wrap);
		wrap.setBackgroundResource(R.mipmap.ranking_frist_bg);
	}

	/**
	 * Hides pages 0 to 3 except the given one, without making it visible; callers set it VISIBLE
	 * themselves. Row 4 is never touched here.
	 */
	private void showPage(int page) {
		for (int i = 0; i < 4; i++) {
			if (i != page) {
				rows.get(i).setVisibility(View.GONE);
			}
		}
	}

	private void ensureInflated() {
		// An empty rows list means findViews has not run, and the check keeps the lists from being
		// filled twice. It needs a content view already set and the lists created by the
		// one-argument constructor.
		if (rows.size() < 1) {
			configureDialog();
			findViews();
		}
	}

	private void collectItemViews() {
		// Runs after all five rows are added, so index 3 is the list page.
		if (rows.size() > 3) {
			RelativeLayout content = rows.get(3);
			Avatar avatar = (Avatar) content
					.findViewById(R.id.item_msg_avatar);
			TextView nick = (TextView) content.findViewById(R.id.item_msg_nick);
			TextView msgContent = (TextView) content
					.findViewById(R.id.item_msg_content);
			TextView msgMg = (TextView) content
					.findViewById(R.id.item_msg_milgge);
			ListView listView = (ListView) content
					.findViewById(R.id.list_yoyoxm);
			LinearLayout buttons = (LinearLayout) content.findViewById(R.id.world_buttons);
			TextView emptys = (TextView) content.findViewById(R.id.list_emptys);
			itemViews.add(avatar);
			itemViews.add(nick);
			itemViews.add(msgContent);
			itemViews.add(msgMg);
			itemViews.add(listView);
			itemViews.add(emptys);
			itemViews.add(buttons);
		}
	}

	private void findViews() {
		TextView headerText = (TextView) findViewById(R.id.rank_header_station);
		TextView headerSuccess = (TextView) findViewById(R.id.rank_header_success_pic);
		ImageView mask = (ImageView) findViewById(R.id.rank_item_mask);
		ImageView buttonMask = (ImageView) findViewById(R.id.rank_button_mask);
		headerViews.add(headerText);
		headerViews.add(headerSuccess);
		headerViews.add(mask);
		headerViews.add(buttonMask);
		
		ImageView close = (ImageView) findViewById(R.id.world_rank_close);
        close.setOnClickListener(this);
        TextView runIn = (TextView) findViewById(R.id.world_buttons_runIn);
        TextView runOut = (TextView) findViewById(R.id.world_buttons_runOut);
        runIn.setOnClickListener(this);
        runOut.setOnClickListener(this);

		RelativeLayout item = (RelativeLayout) findViewById(R.id.list_item_rank_wrap);
		RelativeLayout loadings = (RelativeLayout) findViewById(R.id.world_loadings);
		RelativeLayout loadingsTexts = (RelativeLayout) findViewById(R.id.world_loadings_texts);
		RelativeLayout success = (RelativeLayout) findViewById(R.id.world_run_success);
		TextView successNick = (TextView) success
				.findViewById(R.id.world_run_success_nick);
		TextView successContent = (TextView) success
				.findViewById(R.id.world_run_success_content);
		TextView successStation = (TextView) success
				.findViewById(R.id.world_run_success_station);
		LinearLayout successBtn = (LinearLayout) success
				.findViewById(R.id.world_run_success_btn);
		successBtn.setOnClickListener(this);
		Avatar successAvatar = (Avatar) success
				.findViewById(R.id.item_msg_avatar);
		infoViews.add(successNick);
		infoViews.add(successStation);
		infoViews.add(successAvatar);
		infoViews.add(successContent);
		RelativeLayout list = (RelativeLayout) findViewById(R.id.world_rank_list);
		// The page indices come from this add order; reordering these calls breaks every rows.get
		// lookup.
		rows.add(loadings);
		rows.add(loadingsTexts);
		rows.add(success);
		rows.add(list);
		rows.add(item);

		collectItemViews();
	}

	private void bindRunSuccess() {
		int countryCode = CircuitSession.getInstance().currentCity.cityCode;
		CircuitCity current = null;
		ArrayList<CircuitCity> cities = Session.getCircuitCities();
		// cityCode is used directly as an index into the city list. When it is past the end,
		// current stays null and the station and result texts keep whatever they held before.
		if (countryCode < cities.size()) {
			current = cities.get(countryCode);
		}
		for (int i = 0; i < infoViews.size(); i++) {
			switch (i) {
			case 0:
				TextView nick = (TextView) infoViews.get(i);
				nick.setText(AppSettings.getNickName());
				break;

			case 1:
				TextView station = (TextView) infoViews.get(i);
				if(current != null){
					station.setText("成功跑到" + current.countryName + "·"
							+ current.cityName);
				}
				break;

			case 2:
				Avatar avatar = (Avatar) infoViews.get(i);
				avatar.setImageUrl(AppSettings.getAvatar());
				break;

			case 3:
				TextView content = (TextView) infoViews.get(i);
				if(current != null){
					String rank_cnt = CircuitSession.getInstance().runResult.next_city.rank_cnt;
					String run_days = CircuitSession.getInstance().runResult.next_city.run_days;
					// An empty rank_cnt or run_days prints as 0, e.g. rank_cnt "12" and run_days
					// "" give 第12个到达<city>,用时0天.
					content.setText("第" + (rank_cnt.isEmpty() ? 0 : rank_cnt) + "个到达" + current.cityName + ","
						+ "用时" + (run_days.isEmpty() ? 0 : run_days) + "天");
				}
				break;
			}
		}
	}

	public void showSuccessHeader() {
		TextView headerText = (TextView) headerViews.get(0);
		TextView headerSuccess = (TextView) headerViews.get(1);
		// The two headers are kept mutually exclusive: this hides the header text and shows the
		// success header, and setHeaderText does the reverse.
		if(headerText.getVisibility() == View.VISIBLE){
			headerText.setVisibility(View.GONE);
		}
		headerSuccess.setVisibility(View.VISIBLE);
	}

	public void setContentLayout(int layoutId) {
		// setContentView must come first so findViewById in findViews can see the layout.
		setContentView(layoutId);
		ensureInflated();
	}

	public void addContent(View contentView,
			LinearLayout.LayoutParams lParams) {
		ensureInflated();
		showPage(0);
		RelativeLayout loadings = rows.get(0);
		if (loadings != null) {
			// Null layout params fall back to filling the loading row in both directions.
			ViewGroup.LayoutParams params = lParams == null ? new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT) : lParams;
			loadings.addView(contentView, params);
			loadings.setVisibility(View.VISIBLE);
		}
	}

	public void setClickListener(ViewClickListener listener) {
		clickListener = listener;
	}

	public void setHeaderText(String txt) {
		TextView headerText = (TextView) headerViews.get(0);
		TextView headerSuccess = (TextView) headerViews.get(1);
		if(headerText.getVisibility() == View.GONE){
			headerText.setVisibility(View.VISIBLE);
		}
		headerSuccess.setVisibility(View.GONE);
		headerText.setText(txt);
	}

	public void showRankingList(JSONObject data, ListView listView) {
		ensureInflated();
		setHeaderText(CircuitSession.getInstance().currentCity.cityName + "·今日榜");
		showPage(3);
		RelativeLayout list = rows.get(3);
		if (list != null) {
			list.setVisibility(View.VISIBLE);
			// Each missing key gets a default: data becomes an empty object, my_ranking 0,
			// my_metre 0 and ranking_list an empty array, while errno becomes -1 a few lines down.
			// An empty reply therefore still renders, with the failure text.
			JSONObject rankingData = (data.has("data") ? data
					.optJSONObject("data") : new JSONObject());
			int myRanking = (rankingData.has("my_ranking") ? rankingData
					.optInt("my_ranking") : 0);
			Double meiClick = (rankingData.has("my_metre") ? rankingData
					.optDouble("my_metre") : 0);
			bindMyRank(myRanking, meiClick);
			JSONArray retList = (rankingData.has("ranking_list") ? rankingData
					.optJSONArray("ranking_list") : new JSONArray());
			int errno = data.has("errno") ? data.optInt("errno") : -1;
			fillRankingList(list, retList, errno, listView);
		}
	}
	
	public void showRankingWithButtons(JSONObject data, boolean flag){
		// Reads itemViews without ensureInflated, so initLayout must have run first.
		ListView list = (ListView) itemViews.get(4);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
		// With the buttons, the list gets a 40dp bottom margin to clear the bar. Without them the
		// margin is 0 and the bar's visibility is left as it was. The top margin is 70dp in both
		// cases.
		if(flag){
			itemViews.get(6).setVisibility(View.VISIBLE);
			params.setMargins(0, CommonUtils.dp2px(70.0F), 0, CommonUtils.dp2px(40.0F));
		} else {
			params.setMargins(0, CommonUtils.dp2px(70.0F), 0, 0);
		}
		list.setLayoutParams(params);
		showRankingList(data, list);
	}

	public void initLayout() {
		setContentLayout(R.layout.rank_dialog_utils);
	}

	public void showLoadingView(View loading,
			LinearLayout.LayoutParams params) {
		ensureInflated();
		showPage(1);
		RelativeLayout loadingTexts = rows.get(1);
		if (loadingTexts != null) {
			loadingTexts.setVisibility(View.VISIBLE);
		}
	}

	public void configureDialog() {
		// Touches outside do not close the dialog, but the back key cancels it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	public void showResultView() {
		ensureInflated();
		showPage(2);
		RelativeLayout success = rows.get(2);
		if (success != null) {
			success.setVisibility(View.VISIBLE);
			showSuccessHeader();
			bindRunSuccess();
		}
	}

	/**
	 * Cancels the dialog, then empties and nulls every view list and the adapter. Any show or
	 * lookup call after this fails, so the dialog cannot be reused.
	 */
	public void release() {
		cancel();
		rows.clear();
		itemViews.clear();
		headerViews.clear();
		infoViews.clear();
		adapter = null;
		rows = null;
		infoViews = null;
		itemViews = null;
		headerViews = null;
		if (voicePlayer != null) {
			voicePlayer.release();
		}
		voicePlayer = null;
	}

	@Override
	public void onClick(View v) {
		// The success button and the close icon just cancel. Run-in, run-out and any other view
		// wired to this listener go to clickListener if one is set.
		switch (v.getId()) {
		case R.id.world_run_success_btn:
			cancel();
			break;
		case R.id.world_rank_close:
		    cancel();
		    break;
		default:
			if(clickListener != null) {
				clickListener.onClick(v);
			}
			break;
		}
	}

	/**
	 * Receives clicks the dialog does not handle itself.
	 */
	public interface ViewClickListener {
		void onClick(View v);

		void onDialogClosed();
	}
}
