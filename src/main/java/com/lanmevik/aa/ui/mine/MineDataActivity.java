/*
 * Shows the signed-in user's profile and lets the user edit it: basic fields, preference fields, a
 * three-slot album preview and a list of question entries. initData sets the row labels and starts
 * an asynchronous request for the server's option lists, and onResume reloads the profile every
 * time the screen appears, writing its values into those rows. Tapping a row either opens another
 * activity or builds an OptionsPickerView, using fixed numeric ranges or whatever the option lists
 * hold at that moment. A selection goes to update, which sends one field to the server and, on
 * success, writes the formatted value back into the same row.
 */
package com.lanmevik.aa.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.settingview.SettingView;
import com.lanmevik.aa.logic.adapter.EmotionAdapter;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.mine.Emotion;
import com.lanmevik.aa.logic.model.mine.OptionItem;
import com.lanmevik.aa.logic.model.mine.UserInfoResponse;
import com.lanmevik.aa.logic.model.sysparam.NamedItem;
import com.lanmevik.aa.logic.model.sysparam.SysParamGroup;
import com.lanmevik.aa.logic.model.sysparam.SysParamListResponse;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.ListViewUtils;
import com.lanmevik.aa.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;

public class MineDataActivity extends BasicActivity {

    /**
     * Log tag used by loadProfile for the user id, server messages and failure statuses.
     */
    public static final String TAG = "_MineDataActivity";

	/**
	 * Row positions in these three views follow the label arrays passed in initData, and both the
	 * click switches and update depend on that order.
	 */
	private SettingView basicInfoView;
	private SettingView preferenceView;
	private SettingView testQuestionView;
	private LinearLayout albumListLayout;
	private RelativeLayout albumLayout;
	private TextView albumCountView;
	private ListView emotionListView;

	/**
	 * Holds every picture URL from the last profile load; only the first three are drawn, but the
	 * count label shows the full size.
	 */
	private List<String> picUrls = new ArrayList<>();
	/**
	 * This same list instance is handed to questionAdapter, so loadProfile clears and refills it
	 * in place rather than assigning a new list.
	 */
	private List<Emotion> questions = new ArrayList<>();
	/**
	 * The option lists start empty and are replaced as whole lists by applySysParams once the
	 * system-parameter request succeeds.
	 */
	private List<NamedItem> emotOptions = new ArrayList<>();
    private List<NamedItem> loveOptions = new ArrayList<>();
    private List<NamedItem> salaryOptions = new ArrayList<>();
    private List<NamedItem> sexOpinionOptions = new ArrayList<>();
    private List<NamedItem> boyLovePartOptions = new ArrayList<>();
    private List<NamedItem> girlLovePartOptions = new ArrayList<>();
    private List<NamedItem> workOptions = new ArrayList<>();
    private List<NamedItem> eduLevelOptions = new ArrayList<>();

	/**
	 * Static, so the skill list from the server is shared by every instance of this activity and
	 * outlives any one of them.
	 */
	public static List<NamedItem> userSkill = new ArrayList<>();
    public List<NamedItem> constellation = new ArrayList<>();
    private EmotionAdapter questionAdapter;
	/**
	 * Set from the profile on each successful load; while it is empty, the satisfied-part picker
	 * falls into the non-male branch.
	 */
	private String sex = "";
    /**
     * Reassigned on each picker tap, so only the most recently built picker is referenced here.
     */
    private OptionsPickerView pickerView;
    private String reserveText1 = "";
    private String reserveText2 = "";
    private String reserveText3 = "";
    private String reserveText4 = "";
    private String reserveText5 = "";
    private String reserveText6 = "";
    private String reserveText7  = "";
    private String reserveText8  = "";
	@Override
	public int getlayoutRes() {
		return R.layout.activity_minedata;

	}

	@Override
	protected void initView() {
		// The three setting views, the album views and the question list are looked up by id from
		// activity_minedata.
		basicInfoView = (SettingView) findViewById(R.id.setting_view_01);
		preferenceView = (SettingView) findViewById(R.id.setting_view_02);
		testQuestionView = (SettingView) findViewById(R.id.setting_view_03);
		albumListLayout = (LinearLayout) findViewById(R.id.mine_user_album_list);
		albumLayout = (RelativeLayout) findViewById(R.id.mine_user_album_layout);
		albumCountView = (TextView) findViewById(R.id.mine_album_count);
		emotionListView = (ListView) findViewById(R.id.mine_emotionlist);

		// The adapter gets the questions list; loadProfile later refills that list and then calls
		// notifyDataSetChanged.
		questionAdapter = new EmotionAdapter(MineDataActivity.this, questions);
		emotionListView.setAdapter(questionAdapter);

	}

    @Override
    protected void initListener() {
        //查看相册
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logged-in user's uid goes into the bundle under "com.nexion.uid", so
                // StarLinkApplication.loginInfo and its user must already be set when the album
                // row is tapped.
                Bundle bundle = new Bundle();
                bundle.putLong(
                        "com.nexion.uid",
                        StarLinkApplication.loginInfo.getUser().getUid());
                //进入相册界面
                jumpToActivity(AlbumsActivity.class, bundle);
            }
        });

        //基础信息
        basicInfoView.setOnSettingViewItemClickListener(new SettingView.ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // A fresh list is built for every tap and captured by the select listener, so
                // options1 always indexes the exact entries the picker was shown.
                final ArrayList<OptionItem> items = new ArrayList<>();
                items.clear();
                switch (position) {
                case 0://昵称
                    startActivity(new Intent(MineDataActivity.this, ChangeNicknameActivity.class));
                    break;
                case 1:
                    pickerView = new OptionsPickerView(MineDataActivity.this);

                    // Ages 18 to 59 inclusive, which is 42 entries; options1 0 gives "18", sent to
                    // the server as a bare number, and update adds the age suffix for display.
                    for (int i=18; i < 60; i++) {
                        items.add(new OptionItem(i, String.valueOf(i), String.valueOf(i), ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            update(1, position, "age",item.getName());
                        }
                    });
                    pickerView.show();
                    break;
                case 2:
                    pickerView = new OptionsPickerView(MineDataActivity.this);

                    // Heights 150 to 199; names carry "cm", so selecting "172cm" sends "172" and
                    // update adds "cm" back on the row.
                    for (int i=150; i < 200; i++) {
                        items.add(new OptionItem(i, String.valueOf(i)+"cm", String.valueOf(i)+"cm", ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            String height = item.getName().replace("cm", "");
                            update(1, position, "height",height);
                        }
                    });
                    pickerView.show();
                    break;
                case 3:
                    pickerView = new OptionsPickerView(MineDataActivity.this);

                    // Weights 35 to 99, handled like height: "60kg" is sent as "60" and shown
                    // again as "60kg".
                    for (int i=35; i < 100; i++) {
                        items.add(new OptionItem(i, String.valueOf(i)+"kg", String.valueOf(i)+"kg", ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            String weight = item.getName().replace("kg", "");
                            update(1, position, "weight",weight);
                        }
                    });
                    pickerView.show();
                    break;
                case 4://职业
                    pickerView = new OptionsPickerView(MineDataActivity.this);
                    // Work names come from workOptions; each OptionItem's id is its position in
                    // this array, not any id from the server.
                    String[] arrWork = SettingUtils.getNames(workOptions);
                    for (int i = 0; i < arrWork.length; i++) {
                        items.add(new OptionItem(i, arrWork[i], arrWork[i], ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            update(1, position, "work",item.getName());
                        }
                    });
                    pickerView.show();
                    break;
				case 5:

                    pickerView = new OptionsPickerView(MineDataActivity.this);
                    // Education levels come from eduLevelOptions, filled by the "user.eduLevel"
                    // parameter group.
                    String[] arrEduLevel = SettingUtils.getNames(eduLevelOptions);
                    for (int i = 0; i < arrEduLevel.length; i++) {
                        items.add(new OptionItem(i, arrEduLevel[i], arrEduLevel[i], ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            update(1, position, "eduLevel",item.getName());
                        }
                    });
                    pickerView.show();
					break;
                case 6://星座
                    pickerView = new OptionsPickerView(MineDataActivity.this);
                    // Constellation names come from the public constellation list set by
                    // applySysParams.
                    String[] arrcon = SettingUtils.getNames(constellation);
                    for (int i = 0; i < arrcon.length; i++) {
                        items.add(new OptionItem(i, arrcon[i], arrcon[i], ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            update(1, position, "constellation",item.getName());
                        }
                    });
                    pickerView.show();

                    break;
                }
            }
        });
		//资料偏好
		preferenceView.setOnSettingViewItemClickListener(new SettingView.ItemClickListener() {
			@Override
			public void onItemClick(final int position) {
                final ArrayList<OptionItem> items = new ArrayList<>();
                items.clear();
				switch (position) {
				case 0://满意部位
                    pickerView = new OptionsPickerView(MineDataActivity.this);
                    String[] arrLovePart;
                    // Only an exact "男" selects the boy list; any other value, including the empty
                    // string before the first profile load, selects the girl list.
                    if(sex.equals("男")){
                        arrLovePart = SettingUtils.getNames(boyLovePartOptions);
                    }else{
                        arrLovePart = SettingUtils.getNames(girlLovePartOptions);
                    }
                    for (int i = 0; i < arrLovePart.length; i++) {
                        items.add(new OptionItem(i, arrLovePart[i], arrLovePart[i], ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            // Group 2 makes update write the confirmed value into preferenceView
                            // instead of basicInfoView.
                            update(2, position, "lovePart",item.getName());
                        }
                    });
                    pickerView.show();
					break;
                case 1://情感状态
                    pickerView = new OptionsPickerView(MineDataActivity.this);
                    String[] arrEmot = SettingUtils.getNames(emotOptions);
                    for (int i = 0; i < arrEmot.length; i++) {
                        items.add(new OptionItem(i, arrEmot[i], arrEmot[i], ""));
                    }
                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                           OptionItem item = items.get(options1);
                            update(2, position, "emot",item.getName());
                        }
                    });
                    pickerView.show();
                    break;
                case 2://对性看法
                    pickerView = new OptionsPickerView(MineDataActivity.this);
                    String[] arrSexOpinion = SettingUtils.getNames(sexOpinionOptions);
                    for (int i = 0; i < arrSexOpinion.length; i++) {
                        items.add(new OptionItem(i, arrSexOpinion[i], arrSexOpinion[i], ""));
                    }

                    pickerView.setPicker(items);
                    pickerView.setCyclic(false);
                    pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            OptionItem item = items.get(options1);
                            // The key sent to the server is "sexOppion", the same spelling as the
                            // profile getter used in loadProfile.
                            update(2, position, "sexOppion",item.getName());
                        }
                    });
                    pickerView.show();
                    break;
                case 3://我的技能
                        // Skills are edited elsewhere; because onResume calls loadProfile, the row
                        // shows the new value on return.
                        jumpToActivity(MineSkillActivity.class);

                    break;
				case 4://个性签名
                    jumpToActivity(ChangeSignActivity.class);
					break;
				}
			}
		});
		// 测试问题
		testQuestionView.setOnSettingViewItemClickListener(new SettingView.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// This view has one row, so every position opens QuestionActivity.
				jumpToActivity(QuestionActivity.class);
			}
		});
		//问题列表点击某项，进入回答界面
		emotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes questions, the list behind the adapter, so the tapped entry's
				// question and answer text are passed to AnswerActivity.
				Bundle bundle=new Bundle();
				bundle.putString("question",questions.get(position).getQuestion());
				bundle.putString("answer",questions.get(position).getAnswer());
				jumpToActivity(AnswerActivity.class,bundle);
			}
		});
    }

	@Override
    protected void initData() {
		// The option request is asynchronous, so the labels below are set before any option list
		// arrives.
		setTitle("资料", true);
        getSysparamData();
        // The order of these labels fixes the row positions used by the click switches and by
        // update; reordering one means changing both.
        SettingUtils.setupSettingItems(this, new String[] { "昵称", "年龄", "身高", "体重", "职业", "学历", "星座" }, null, basicInfoView);
        SettingUtils.setupSettingItems(this, new String[] { "满意部位", "感情状况", "对性看法", "我的技能", "个性签名" }, null, preferenceView);
        SettingUtils.setupSettingItems(this, new String[] { "添加测试问题" }, null, testQuestionView);
    }

    /**
     * group 1 targets basicInfoView and any other value targets preferenceView; index is the row.
     * Only rows 1 to 3 of group 1 get a unit suffix, so key "height" with value "172" shows
     * "172cm" on row 2. A status other than "success" leaves the row unchanged and shows no
     * message.
     */
    public void update(final int group, final int index, final String key, final String value) {
        // update user info
        UserApi.getInstance().updateUserField(key, value, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 obj, String status) {
                if ("success".equals(status)) {
                    if (group == 1) {
                        if (index == 1) {
                            basicInfoView.setItemValue(value + "岁", index);
                        } else if (index == 2) {
                            basicInfoView.setItemValue(value + "cm", index);
                        } else if (index == 3) {
                            basicInfoView.setItemValue(value + "kg", index);
                        } else {
                            basicInfoView.setItemValue(value, index);
                        }
                    } else {
                        preferenceView.setItemValue(value, index);
                    }
                }
            }
        });
    }

	/**
	 * Shows the progress bar, fetches the profile and, on success, rebuilds the album strip, fills
	 * every row, refills the question list and stores the user's sex.
	 */
	private void loadProfile() {
		showProgressBar(true);
		UserApi.getInstance().getUserInfo(new QueryStringBuilder.ResultCallback<UserInfoResponse>() {

			@Override
			public void onResult(UserInfoResponse obj, String status) {
				if ("success".equals(status)) {
					// The progress bar is hidden on success and on every failure.
					showProgressBar(false);
					Log.d(TAG, String.valueOf(obj.getUid()));
					// With no picture list, the album views from the previous load are left as
					// they were.
					if (obj.getPicList() != null) {
						picUrls.clear();
						picUrls.addAll(obj.getPicList());
						albumCountView.setText(String.valueOf(picUrls.size()));
						albumListLayout.removeAllViews();
						// There are always three equal-weight cells, so the layout stays the same
						// width with fewer photos; with two URLs, the third cell is an empty
						// LinearLayout.
						for (int i = 0; i < 3; i++) {
							LinearLayout linearLayout = new LinearLayout(MineDataActivity.this);
							LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							itemParams.weight = 1;

							if (picUrls.size() > i) {
								ImageView photoView = new ImageView(
										MineDataActivity.this);
								// getDimension returns pixels as a float, and the cast drops the
								// fraction; the same value is used for width and height, giving
								// square thumbnails.
								int width = (int) getResources()
										.getDimension(
												R.dimen.home_page_photo_w_h);
								photoView.setLayoutParams(new ViewGroup.LayoutParams(
										width, width));
								photoView
										.setScaleType(ImageView.ScaleType.FIT_XY);
								
								linearLayout.addView(photoView);
								
								ImageHelper.loadImage(
										MineDataActivity.this, picUrls.get(i),
										photoView);
							}
							albumListLayout.addView(linearLayout, itemParams);
						}
					}

					// Row positions match the initData labels; numeric fields get the same units
					// update adds, so a loaded age of 25 and a picked age of 25 look the same.
					basicInfoView.setItemValue(obj.getNick(), 0);
					basicInfoView.setItemValue(String.valueOf(obj.getAge()) + "岁", 1);
					basicInfoView.setItemValue(String.valueOf(obj.getHeight()) + "cm", 2);
					basicInfoView.setItemValue(String.valueOf(obj.getWeight()) + "kg", 3);
					basicInfoView.setItemValue(obj.getWork(), 4);
					basicInfoView.setItemValue(obj.getEduLevel(), 5);
					basicInfoView.setItemValue(obj.getConstellation(), 6);

					preferenceView.setItemValue(obj.getLovePart(), 0);
					preferenceView.setItemValue(obj.getEmot(), 1);
					preferenceView.setItemValue(obj.getSexOppion(), 2);
					preferenceView.setItemValue(obj.getSkill(), 3);
					preferenceView.setItemValue(obj.getSign(), 4);

					//问题列表
					questions.clear();
					// Refilled in place because questionAdapter holds this list; the height
					// recalculation and notifyDataSetChanged come after the refill.
					questions.addAll(obj.getEmotionList());
					ListViewUtils.setListViewHeightBasedOnChildren(emotionListView);
					questionAdapter.notifyDataSetChanged();
					//user Sex
					sex = obj.getSex();
				} else {
					// On failure, the server message is shown when there is one, otherwise a
					// generic network-trouble toast is shown and the status is logged.
					if (obj.getMessage() != null) {
						Log.d(TAG, obj.getMessage());
						showMiddleToast(obj.getMessage());
						showProgressBar(false);
					} else {
						showProgressBar(false);
						showMiddleToast("网络开小差了，请检查网络设置!");
						Log.d(TAG, "" + status);
					}
				}
			}
		});
	}

	/**
	 * Reloading on every resume brings back edits made in the nickname, skill and signature
	 * screens.
	 */
	@Override
    public void onResume() {
		super.onResume();
		loadProfile();
	}

    /**
     * A status other than "success" is ignored, and the option lists keep whatever they held
     * before.
     */
    public void getSysparamData() {
        UserApi.getInstance().getSysParams(new QueryStringBuilder.ResultCallback<SysParamListResponse>() {
            @Override
            public void onResult(SysParamListResponse response, String status) {
                if ("success".equals(status)) {
                    applySysParams(response);
                }
            }
        });
    }

    /**
     * Each group's category selects the list it replaces; unknown categories are skipped, and a
     * later group with the same category overwrites an earlier one. A null response or an empty
     * data list returns without changing anything.
     */
    private void applySysParams(SysParamListResponse response) {
        if (response == null || response.getData().isEmpty()) {
            return;
        }

        for (SysParamGroup info : response.getData()) {
            if ("user.emot".equals(info.getCategory())) {
                this.emotOptions = info.getParams();

            } else if ("user.love".equals(info.getCategory())) {
                this.loveOptions = info.getParams();

            } else if ("user.salary".equals(info.getCategory())) {
                this.salaryOptions = info.getParams();

            } else if ("user.eduLevel".equals(info.getCategory())) {
                this.eduLevelOptions = info.getParams();
            } else if ("user.sexOppion".equals(info.getCategory())) {
                this.sexOpinionOptions = info.getParams();
            } else if ("user.lovePart.boy".equals(info.getCategory())) {
                this.boyLovePartOptions = info.getParams();
            } else if ("user.lovePart.girl".equals(info.getCategory())) {
                this.girlLovePartOptions = info.getParams();
            } else if ("user.work".equals(info.getCategory())) {
                this.workOptions = info.getParams();
            } else if ("user.eduLevel".equals(info.getCategory())) {
                this.eduLevelOptions = info.getParams();
            }  else if ("user.skill".equals(info.getCategory())) {
                // Assigning through this still sets the static field, so the new skill list is
                // visible to every instance.
                this.userSkill = info.getParams();
            }else if ("user.constellation".equals(info.getCategory())) {
                this.constellation = info.getParams();
            }
        }
    }

}
