/*
 * Hosts a chat screen opened by a rong URI. onCreate binds the views and installs the listeners,
 * then initData parses the URI into target id, title, portrait and conversation type, and points
 * the embedded ConversationFragment at that conversation. It then connects to the IM service when
 * the intent is a push or no client exists. A chat quota stored in preferences under basic_chat,
 * default 2, is decremented each time the ConnectionListener action runs, and at zero or below a
 * banner appears that opens the payment screen. Back navigation starts MainActivity unless it is
 * the base of a recent task.
 */
package com.lanmevik.aa.ui.message;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.sdk.AnalyticsAgent;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.callback.Action;
import com.lanmevik.aa.logic.model.message.ConnectionListener;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Iterator;
import java.util.Locale;

public class ConversationActivity extends AppCompatActivity {
	
    /**
     * 目标 Id
     */
    private String targetId;

    /**
     * 会话类型
     */
    private Conversation.ConversationType conversationType;
	private String targetIds;
	/**
	 * Holds the text before the last '@' of the title parameter; portraitUri holds the text after
	 * it, and stays null when no '@' follows position 0.
	 */
	private String title;
	private String portraitUri;
	private LinearLayout returnLayout,chatLimitLayout;
	private TextView titleView;
	
	 
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Must run before initListener and initData, which dereference these views.
	 */
	public void initView(){
		returnLayout = (LinearLayout) findViewById(R.id.layout_return);
		chatLimitLayout = (LinearLayout) findViewById(R.id.chat_limit_layout);
		titleView = (TextView) findViewById(R.id.toolbar_title);
	}
	
	protected void initListener() {
		chatLimitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ConversationActivity.this,PayMentActivity.class);
				startActivity(intent);
			}
		});
		
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Replaces the static listener with one bound to this activity. Example on a fresh
		// install: the first call stores 1 and hides the banner, and the second stores 0, shows
		// the banner and toggles the soft keyboard.
		ConnectionListener.setListener(new Action() {
			
			@Override
			public void execute() {
				int basicChat=PreferenceUtils.getInt("basic_chat",2,ConversationActivity.this);
				basicChat--;
				PreferenceUtils.putInt("basic_chat", basicChat, ConversationActivity.this);
				// Rereads the value just written, so the branch tests the decremented count.
				if(PreferenceUtils.getInt("basic_chat",2,ConversationActivity.this)>0){
					chatLimitLayout.setVisibility(View.GONE);
				}else{
					chatLimitLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	
	protected void initData() {
		// Asks the SDK to attach user info to outgoing messages.
		RongIM.getInstance().setMessageAttachedUserInfo(true);
		Intent intent = getIntent();
		// parseIntent must come first, because it fills the title, targetId and conversationType
		// used below.
		parseIntent(intent);
		titleView.setText(title);
		connectIfNeeded(intent);
		// The banner is hidden while quota remains or the user is VIP; this assumes
		// StarLinkApplication.loginInfo and its user are non-null.
		if(PreferenceUtils.getInt("basic_chat",2,this) > 0
				||StarLinkApplication.loginInfo.getUser().isVipType()){
			chatLimitLayout.setVisibility(View.GONE);
		}else{
			chatLimitLayout.setVisibility(View.VISIBLE);
		}
	}
	    
	/**
	 * Requires intent data that carries a title query parameter and a last path segment naming a
	 * conversation type.
	 */
	private void parseIntent(Intent intent) {
		targetId = intent.getData().getQueryParameter("targetId");
		targetIds = intent.getData().getQueryParameter("targetIds");
		String titleAndHeadPic=intent.getData().getQueryParameter("title");
		Log.e("--titleAndHeadPic:", titleAndHeadPic);
		int index = titleAndHeadPic.lastIndexOf("@");
		if(index > 0){
			title=titleAndHeadPic.substring(0, index);
			portraitUri=titleAndHeadPic.substring(index+1,titleAndHeadPic.length());
		}else{
			title=titleAndHeadPic;
		}
		Log.e("--", title+"        "+portraitUri);
		// The last path segment is upper-cased, whatever the device's language, to match the enum
		// constant names; valueOf throws IllegalArgumentException on an unknown type.
		conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
		// The fragment is pointed at the conversation here already, before any connect attempt.
		setConversation(conversationType, targetId);
	}

	/**
	 * Only intents with the rong scheme act. A push=true intent always reconnects, a missing
	 * instance or client also connects, and otherwise the conversation is simply rebound; the
	 * token falls back to "default" when none is stored.
	 */
	private void connectIfNeeded(Intent intent) {
    	String token = null;
    	if (getApplicationContext() != null) {
            token = PreferenceUtils.getString("DEMO_TOKEN", "default", getApplicationContext());
    	}
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {
                connect(token);
            } else if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            	connect(token);
            } else {
            	setConversation(conversationType, targetId);
            }
        }
    }

	/**
	 * 仅在主进程中连接，成功后进入对话界面。
	 */
	private void connect(String token) {
        // onTokenIncorrect and onError do nothing, so after a failed connect the fragment keeps
        // the URI set by parseIntent.
        String packName = getApplicationInfo().packageName;
        if (packName.equals(StarLinkApplication.getCurrentProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userId) {
                    onUserConnected(userId);
                }

				// A plain helper inside the callback, not an SDK override; it rebinds the
				// conversation once the user id arrives.
				public void onUserConnected(String userid) {
					setConversation(conversationType, targetId);
				}

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
	}
	
	/**
	 * 进入对话界面,
	 * 
	 * @param conversationType 会话类型
	 * @param targetId 目标id
	 */
    private void setConversation(Conversation.ConversationType conversationType, String targetId) {
    	// Assumes the conversation layout declares a ConversationFragment with id conversation.
    	ConversationFragment  conversationFragment = (ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        conversationFragment.setUri(uri);
        // The provider is registered only when both title and portrait are known, because
        // getTargetUserInfo parses portraitUri.
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(portraitUri)) {
        	 // The provider is global and replaces any earlier one; true lets the SDK cache the
        	 // info it returns.
        	 RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                 @Override
                 public UserInfo getUserInfo(String userId) {
                     return getTargetUserInfo(userId);
                 }
             }, true);
        }
	}
	
    /**
     * 用会话目标的 id、名称和头像构建用户信息。
     */
    private UserInfo getTargetUserInfo(String userId) {
    	UserInfo userInfo = null;
       	// Only the conversation target is known here; for anyone else, the current user too, it
       	// returns null.
       	if (targetId.equals(userId)) {
       		// portraitUri is non-null here, because setConversation registers this provider only
       		// after checking it.
       		userInfo = new UserInfo(targetId, title,Uri.parse(portraitUri));
       	}
        return userInfo;
    }

	@Override
	public void onBackPressed() {
		// super already finishes the activity; the check then starts MainActivity when it is not
		// the base of a recent task.
		super.onBackPressed();
		Intent intent;
		if (!isActivityRunning(MainActivity.class)) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } 
        finish();
	}
	
	private boolean isActivityRunning(final Class<?> activityClass) {
	    final Intent intent = new Intent(this, activityClass);
	    final ComponentName cName = intent.resolveActivity(getPackageManager());
	    boolean isRunning = false;
	    if (cName != null) {
	        ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the ten most recent tasks are checked, and only their base activity, so a
	        // MainActivity sitting above another root is not counted.
	        for (ActivityManager.RunningTaskInfo rti : mgr.getRunningTasks(10)) {
	            if(rti.baseActivity.equals(cName)){
	                isRunning = true;
	                break;
	            }
	        }
	    }
	    return isRunning;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can time each visit to this screen.
		AnalyticsAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}
	 
}
