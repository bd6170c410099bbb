package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.ui.message.ConversationActivity;
import com.lanmevik.aa.ui.message.MessageFragment;
import com.lanmevik.aa.ui.online.OnlinePersionActivity;
import com.lanmevik.aa.ui.root.IPayNowActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.ui.root.SelectPayActivity;
import com.lanmevik.aa.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import stub.backend.BackendServer;

public class MessagePayJobsTest extends AppTestBase {

    /** Logs in and connects the chat stand-in as the app does after a log-in. */
    private static void signIn(long uid) {
        loginAs(uid, "123456");
        StarLinkApplication.instance.initRongIM();
        waitFor(() -> String.valueOf(uid).equals(PreferenceUtils.getString("DEMO_TOKEN", "", StarLinkApplication.instance)));
        shadowOf(Looper.getMainLooper()).idle();
        // The chat stand-in keeps its conversations for the whole run: start with all of them read.
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId());
        }
    }

    /** The profile of uid, loaded, with its chat button tapped. */
    private static OnlinePersionActivity tapChatOnProfile(String uid) {
        Bundle extras = new Bundle();
        extras.putString("uid", uid);
        OnlinePersionActivity profile = Robolectric.buildActivity(OnlinePersionActivity.class,
                new Intent(StarLinkApplication.instance, OnlinePersionActivity.class).putExtras(extras)).setup().get();
        // The profile starts with the uid as an extra, as another screen would open it; a
        // non-empty title name means its profile answer arrived before the chat button is tapped.
        waitFor(() -> !text(profile, R.id.online_persion_title_name).isEmpty());
        profile.findViewById(R.id.online_chat_layout).performClick();
        return profile;
    }

    /** The conversation screen the rong:// intent a screen started resolves to, built and shown. */
    private static ConversationActivity openedChat(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ResolveInfo target = from.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(from, target.activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    /** Logs in as a non-VIP user whom uid has written to, and opens the Messages tab. */
    private static MainActivity messagesTabWithMessageFrom(String uid, String text) {
        signIn(100001);
        // The message is delivered before the main screen is built, so the Messages tab shows the
        // conversation on its first load.
        RongIMClient.getInstance().receiveMessage(Message.obtain(uid, Conversation.ConversationType.PRIVATE, text));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, "消息").performClick();
        return main;
    }

    /** The Messages tab's list of conversations, once its page is in place. */
    private static ListView conversationList(MainActivity main) {
        waitFor(() -> find(main.findViewById(R.id.viewpager_chat), ListView.class) != null);
        return find(main.findViewById(R.id.viewpager_chat), ListView.class);
    }

    /** Taps the Messages tab's most recent conversation and shows the screen that opens. */
    private static ConversationActivity tapFirstConversation(MainActivity main) {
        ListView list = conversationList(main);
        // performItemClick needs a row view, so one is built from the adapter; position 0 is the
        // most recent conversation.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return openedChat(main);
    }

    private static TextView badge(MainActivity main) {
        // The badge is taken by position: the second child of the tab bar's second item.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(1)).getChildAt(1);
    }

    /** The first view of the given type under root (the chat stand-in's views carry no ids). */
    private static <T extends View> T find(View root, Class<T> type) {
        List<View> found = findViews(root, type::isInstance);
        // Returns null instead of failing so callers can poll for the view with waitFor.
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    /** Types text into the conversation's input and taps send. */
    private static void send(ConversationActivity chat, String text) {
        View conversation = chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        find(conversation, EditText.class).setText(text);
        find(conversation, Button.class).performClick();
    }

    private static Object lastMessage(ConversationActivity chat) {
        ListView list = find(chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), ListView.class);
        // The adapter's last item is the newest message; tests compare its text form, the sender's
        // name, a colon and the text.
        return list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    @Test
    public void vipOpensChatFromProfile() {
        // Buying pack 2 before signing in makes 100002 a VIP, so the chat button opens the chat
        // instead of the prompt.
        buyPack(100002, 2);
        signIn(100002);
        ConversationActivity chat = openedChat(tapChatOnProfile("100003"));
        // The chat is addressed by its targetId query parameter, while the toolbar shows the
        // target's name instead of the id.
        assertEquals("100003", chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("晴天", text(chat, R.id.toolbar_title));
    }

    @Test
    public void nonVipGetsVipPromptInsteadOfChat() {
        signIn(100001);
        OnlinePersionActivity profile = tapChatOnProfile("100003");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // 100001 has bought nothing, so the chat button shows a dialog; its positive button must
        // lead to the payment screen.
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnPositive).performClick();
        next(profile, PayMentActivity.class);
    }

    @Test
    public void vipChatsAndGoesBackToMain() {
        buyPack(100002, 2);
        signIn(100002);
        ConversationActivity chat = openedChat(tapChatOnProfile("100003"));
        send(chat, "你好");
        // The sent message carries the sender's own name, and the limit banner stays hidden for a
        // VIP.
        assertEquals("阿杰: 你好", lastMessage(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_limit_layout).getVisibility());
        // The return button must both finish the chat and start MainActivity.
        chat.findViewById(R.id.layout_return).performClick();
        assertTrue(chat.isFinishing());
        next(chat, MainActivity.class);
    }

    @Test
    public void messagesTabListsConversationsAndOpensOne() {
        MainActivity main = messagesTabWithMessageFrom("100004", "在吗");
        // The conversation from 100004 is the list's first row, ending with its last text.
        assertTrue(conversationList(main).getAdapter().getItem(0).toString().endsWith(": 在吗"));
        ConversationActivity chat = tapFirstConversation(main);
        assertEquals("100004", chat.getIntent().getData().getQueryParameter("targetId"));
        assertTrue(lastMessage(chat).toString().endsWith(": 在吗"));
    }

    @Test
    public void chatWhoseTitleCarriesAPortraitOnATurkishDevice() {
        MainActivity main = messagesTabWithMessageFrom("200001", "在吗");
        Locale device = Locale.getDefault();
        // The Turkish locale is set only around opening the chat and restored in finally, so later
        // tests keep the device locale; a title given as a name, an @ and an image address must
        // still show only the name.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            RongIM.getInstance().startPrivateChat(main, "100004", "老张@http://app.example/img/head100004.png");
            assertEquals("老张", text(openedChat(main), R.id.toolbar_title));
        } finally {
            Locale.setDefault(device);
        }
        // The chat names its own target only: another sender keeps his id.
        RongIMClient.getInstance().receiveMessage(Message.obtain("200001", Conversation.ConversationType.PRIVATE, "还在吗"));
        // The new message from 200001 moves its conversation to the top, and that row starts with
        // the raw id.
        assertTrue(conversationList(main).getAdapter().getItem(0).toString().startsWith("200001"));
    }

    @Test
    public void messagesTabAfterTheMainScreenIsRecreated() {
        signIn(100001);
        // Kept as a controller so the same screen can be recreated in place.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(main.get(), "消息").performClick();
        conversationList(main.get());
        // Recreated (a system setting changed) before the storage permission was answered.
        tab(main.recreate().get(), "消息").performClick();
        // Idling lets the recreated fragments attach their views before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Each message page shows its conversation list.
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            // Pages that are not MessageFragment pass; every MessageFragment must hold a list in
            // its view.
            assertTrue(!(page instanceof MessageFragment) || find(page.getView(), ListView.class) != null);
        }
    }

    @Test
    public void nonVipChatLimitShowsBannerAtZeroThatOpensPayment() {
        MainActivity main = messagesTabWithMessageFrom("100005", "你好呀");
        ConversationActivity chat = tapFirstConversation(main);
        View banner = chat.findViewById(R.id.chat_limit_layout);
        send(chat, "你好");
        // basic_chat counts the non-VIP's remaining free messages from a default of 2: the first
        // send leaves 1 with the banner hidden, the second leaves 0 and shows the banner.
        assertEquals(1, PreferenceUtils.getInt("basic_chat", 2, chat));
        assertEquals(View.GONE, banner.getVisibility());
        send(chat, "在的");
        assertEquals(0, PreferenceUtils.getInt("basic_chat", 2, chat));
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        next(chat, PayMentActivity.class);
    }

    @Test
    public void unreadBadgeOnMessagesTab() {
        signIn(100001);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RongIMClient.getInstance().receiveMessage(Message.obtain("100006", Conversation.ConversationType.PRIVATE, "hi"));
        waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
        // One unread message shows 1; after 99 more, 100 unread in all, the badge caps its text at
        // 99+.
        assertEquals("1", badge(main).getText().toString());
        for (int i = 0; i < 99; i++) {
            RongIMClient.getInstance().receiveMessage(Message.obtain("100006", Conversation.ConversationType.PRIVATE, "hi" + i));
        }
        waitFor(() -> "99+".equals(badge(main).getText().toString()));

        // A second account logs in on the device: it sees only its own conversation and unread count.
        loginAs(100002, "123456");
        // Reconnects the chat client for the new session; getCurrentUserId reading 100002 confirms
        // the switch.
        StarLinkApplication.instance.initRongIM();
        waitFor(() -> "100002".equals(RongIMClient.getInstance().getCurrentUserId()));
        MainActivity his = Robolectric.buildActivity(MainActivity.class).setup().get();
        RongIMClient.getInstance().receiveMessage(Message.obtain("100007", Conversation.ConversationType.PRIVATE, "嗨"));
        waitFor(() -> badge(his).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(his).getText().toString());
        tab(his, "消息").performClick();
        ListView list = conversationList(his);
        // The newest row shows its unread count in brackets, (1) for the one message, and no row
        // may show 100001's last message hi98.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith(" (1): 嗨"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(list.getAdapter().getItem(i).toString().endsWith(": hi98"));
        }
        tapFirstConversation(his);
        // Opening the conversation reads its one message, so the badge must be hidden.
        assertEquals(View.GONE, badge(his).getVisibility());
    }

    /** The payment screen as the app opens it, loaded, with the pack at position tapped. */
    private static SelectPayActivity choosePack(int position) {
        PayMentActivity payment = Robolectric.buildActivity(PayMentActivity.class).setup().get();
        ListView packs = (ListView) payment.findViewById(R.id.pack_list);
        ViewGroup notices = (ViewGroup) payment.findViewById(R.id.marqueeView);
        // Waits for four packs and at least one notice, then for all four rows to be laid out, so
        // the bottom check can require the fourth row to fit inside the list.
        waitFor(() -> packs.getAdapter().getCount() == 4 && notices.getChildCount() > 0);
        assertEquals("新用户注册即可免费聊天", ((TextView) notices.getChildAt(0)).getText().toString());
        // Every pack is drawn within the list's height, not only the first.
        waitWithClock(() -> packs.getChildCount() == 4);
        assertTrue(packs.getChildAt(3).getBottom() <= packs.getHeight());
        // Position 1 is the VIP month pack priced 19.9, as buyPackIsToldNotPaid checks.
        packs.performItemClick(packs.getAdapter().getView(position, null, packs), position, position);
        return next(payment, SelectPayActivity.class);
    }

    /** Pays for the 19.9 VIP pack with the billing stand-in's answer, signing on the test thread. */
    private static SelectPayActivity payForVipPack(String respCode) {
        loginAs(100001, "123456");
        SelectPayActivity pay = choosePack(1);
        IpaynowPlugin.setNextResultForTest(respCode, "", "支付成功");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pay.findViewById(R.id.splay_play).performClick();
        return pay;
    }

    @Test
    public void buyPackIsToldNotPaid() {
        loginAs(100001, "123456");
        SelectPayActivity pay = choosePack(1);
        assertEquals("VIP会员一个月", text(pay, R.id.splay_name));
        assertEquals("19.9元", text(pay, R.id.splay_price));
        pay.findViewById(R.id.splay_alipay_layout).performClick();
        pay.findViewById(R.id.splay_play).performClick();
        // With alipay chosen and nothing paid, the order for 1990 stays unpaid: a not-paid toast,
        // score 0, no VIP and the screen left open.
        waitFor(() -> lastToast() != null && lastToast().contains("未支付"));
        assertEquals("1990", BackendServer.orderAmount(BackendServer.lastOrderId()));
        assertEquals(0, StarLinkApplication.loginInfo.getUser().getScore());
        assertFalse(StarLinkApplication.loginInfo.getUser().isVipType());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidOrderUpdatesScoreAndVip() {
        SelectPayActivity pay = payForVipPack("00");
        assertTrue(BackendServer.markOrderPaid(BackendServer.lastOrderId()));
        waitFor(() -> pay.isFinishing());
        assertEquals(200, StarLinkApplication.loginInfo.getUser().getScore());
        assertTrue(StarLinkApplication.loginInfo.getUser().isVipType());
        assertTrue(PreferenceUtils.getString("login_user", "", pay).contains("\"vipType\":true"));
    }

    @Test
    public void paidAnswerForUnpaidOrderChangesNothing() {
        // The listener is added before paying so the answer to the order check is recorded.
        List<String> finished = answeredRequests();
        SelectPayActivity pay = payForVipPack("00");
        // The plugin reports code 00 with a success message, yet the order was never marked paid;
        // once order/get.do is answered nothing may have changed.
        waitFor(() -> finished.stream().anyMatch(url -> url.contains("order/get.do")));
        assertEquals(0, StarLinkApplication.loginInfo.getUser().getScore());
        assertFalse(StarLinkApplication.loginInfo.getUser().isVipType());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void webPayPageSignsPackAndIsToldNotPaid() {
        loginAs(100001, "123456");
        // Pay type 1 becomes the list page's type parameter, loaded together with the session
        // token.
        Intent intent = new Intent(StarLinkApplication.instance, IPayNowActivity.class).putExtra("com.nexion.paytype", 1);
        IPayNowActivity page = Robolectric.buildActivity(IPayNowActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://api.datingapp.example/pay/list.do?type=1&token=" + StarLinkApplication.loginInfo.getToken(),
                shadowOf(webView).getLastLoadedUrl());
        js(shadowOf(webView).getJavascriptInterface("Android"), "startPay", "2", "3");
        waitFor(() -> lastToast() != null && lastToast().contains("未支付"));
        assertEquals("4990", BackendServer.orderAmount(BackendServer.lastOrderId()));
    }
}
