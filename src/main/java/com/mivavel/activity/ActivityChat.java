/*
 * Runs a one-to-one chat screen on the chat SDK. onCreate reads the peer from the intent extras
 * and fetches that conversation. While the screen is resumed, an event listener reloads the list
 * for any message to or from the peer. Sending puts a message in unsent and shows it at once; the
 * send callback then moves it out of unsent or adds it to failed. A long press on one's own
 * message opens ChatDialog for a result, and the position it returns picks the message handed to
 * resend, while MessageAdapter draws the shared messages list and reads unsent and failed to label
 * each bubble.
 */
package com.mivavel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.emoji.FaceConversionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 和一个用户的聊天
 */
public class ActivityChat extends BaseActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * 长按消息后在 ChatDialog 中选择重发的消息位置，由 ChatDialog 写入
	 */
	public static int resendPos = -1;

	/**
	 * Tags the ChatDialog request, so onActivityResult acts only on that dialog's answer.
	 */
	private static final int REQUEST_CODE_DIALOG = 1;
	// ChatDialog 选择重发时的结果码
	static final int RESULT_CODE_RESEND = 2;
	// 相隔超过这么久的消息之间显示时间
	private static final long TIME_GAP = 5 * 60 * 1000;

	private String userName;
	private String toChatUsername;// 对方的 userID
	private String receiveAvatar;// 对方的头像
	/**
	 * When true, finish() reports RESULT_OK to the caller.
	 */
	private boolean isFromContact;

	private TextView tv_title;
	private ListView lv;
	private EditText ed_input;
	private MessageAdapter adapter;

	/**
	 * Fetched once in onCreate by the peer's ID string; refreshMessages reads all of its messages
	 * on each call.
	 */
	private EMConversation conversation;
	// 显示的消息：会话中的消息，后面跟着还没发送成功的消息
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	// 发送中或发送失败的消息
	private List<EMMessage> unsent = new ArrayList<EMMessage>();
	// 发送失败的消息
	private List<EMMessage> failed = new ArrayList<EMMessage>();

	private EMEventListener eventListener = new EMEventListener() {

		// Matches both directions, a message from the peer or one sent to the peer; messages of
		// other chats are ignored.
		@Override
		public void onEvent(EMMessage message) {
			// 只关心和当前聊天对象之间的消息
			if (toChatUsername.equals(message.getFrom())
					|| toChatUsername.equals(message.getTo())) {
				refreshMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that JYApplication.exit() can finish this screen; the list holds it only
		// weakly.
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_chat);
		// ADJUST_RESIZE shrinks the layout so the input stays above the keyboard; STATE_HIDDEN
		// keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		// The int extra becomes the chat user name, e.g. 1024 becomes "1024", and a missing extra
		// gives "0". Every from/to comparison below uses this string.
		toChatUsername = String.valueOf(intent.getIntExtra("userID", 0));
		receiveAvatar = intent.getStringExtra("receiveAvatar");
		isFromContact = intent.getBooleanExtra("isFromContact", false);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.act_chat_title);
		lv = (ListView) findViewById(R.id.act_chat_list);
		ed_input = (EditText) findViewById(R.id.act_chat_input);

		tv_title.setText(userName);
		adapter = new MessageAdapter(this);
		lv.setAdapter(adapter);
		lv.setDivider(null);
		lv.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(eventListener);
		// 离开期间收到的消息已经在会话中了
		refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(eventListener);
	}

	/**
	 * 从会话重新取出消息并显示，滚到最后一条
	 */
	private void refreshMessages() {
		// Copies the conversation's list, so the unsent messages appended below never change the
		// conversation itself.
		List<EMMessage> all = new ArrayList<EMMessage>(conversation.getAllMessages());
		List<String> ids = new ArrayList<String>();
		for (EMMessage m : all) {
			if (m.getMsgId() != null) {
				ids.add(m.getMsgId());
			}
		}
		// An unsent message is appended only if neither the same object nor a message with its ID
		// is already in the conversation. Example: once the SDK has put a message with ID a into
		// the conversation, it is shown once, from the conversation. A message with no ID is
		// matched by object only.
		for (EMMessage m : unsent) {
			// 已经进了会话的不再重复显示
			if (!all.contains(m) && (m.getMsgId() == null || !ids.contains(m.getMsgId()))) {
				all.add(m);
			}
		}
		// The adapter reads this same list object, so it is refilled rather than replaced.
		messages.clear();
		messages.addAll(all);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest row; skipped when the list is empty, where the index would be -1.
		if (adapter.getCount() > 0) {
			lv.setSelection(adapter.getCount() - 1);
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 发送输入框中的文字
	 */
	public void send(View view) {
		String content = ed_input.getText().toString();
		// Whitespace-only input is refused, but the untrimmed text is what gets sent.
		if (TextUtils.isEmpty(content.trim())) {
			Toast.makeText(this, "不能发送空消息", Toast.LENGTH_SHORT).show();
			return;
		}
		ed_input.setText("");
		sendText(content);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		sendMessage(message);
	}

	private void sendMessage(final EMMessage message) {
		// A failed message that is sent again loses its failed mark and shows as sending. The
		// contains check keeps at most one entry per message in unsent.
		failed.remove(message);
		if (!unsent.contains(message)) {
			unsent.add(message);
		}
		refreshMessages();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// runOnUiThread moves the list and adapter changes onto the UI thread, where they
				// are made everywhere else.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						unsent.remove(message);
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The message also stays in unsent, so it remains listed.
						failed.add(message);
						refreshMessages();
						Toast.makeText(ActivityChat.this, "发送失败，长按消息可重发",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 重发：发送失败的消息原样再发，已发出的文字消息再发一条同样的，发送中的不重发
	 */
	private void resend(EMMessage message) {
		// Three cases: a failed message is re-sent as the same object, and a delivered text
		// message is sent again as a new message with the same text. A message still sending, or a
		// delivered non-text one, is left alone.
		if (failed.contains(message)) {
			sendMessage(message);
		} else if (!unsent.contains(message) && message.getType() == EMMessage.Type.TXT) {
			sendText(((TextMessageBody) message.getBody()).getMessage());
		}
	}

	private boolean isMine(EMMessage message) {
		return !toChatUsername.equals(message.getFrom());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 只有自己发的消息可以重发
		if (!isMine(messages.get(position))) {
			// Returning false leaves the long press unhandled, so no dialog opens for the peer's
			// messages.
			return false;
		}
		Intent intent = new Intent(this, ChatDialog.class);
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_CODE_DIALOG);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DIALOG && resultCode == RESULT_CODE_RESEND) {
			// The position comes from the result extra, or from resendPos when no Intent came
			// back. resendPos is reset so that a later result cannot reuse it. The bounds check
			// covers a list that changed while the dialog was open.
			int position = data != null ? data.getIntExtra("position", -1) : resendPos;
			resendPos = -1;
			if (position >= 0 && position < messages.size()) {
				resend(messages.get(position));
			}
		}
	}

	@Override
	public void finish() {
		// 从会话列表进入时，返回后让会话列表刷新
		if (isFromContact) {
			// Set only when the screen was opened from the contact list; otherwise the result is
			// left unchanged.
			setResult(RESULT_OK);
		}
		super.finish();
	}

	class MessageAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public MessageAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, so below each view is set in every
			// branch.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_chat, null);
				holder.time = (TextView) convertView.findViewById(R.id.item_chat_time);
				holder.left = convertView.findViewById(R.id.item_chat_left);
				holder.avatar = (ImageView) convertView.findViewById(R.id.item_chat_avatar);
				holder.leftText = (TextView) convertView.findViewById(R.id.item_chat_left_text);
				holder.right = convertView.findViewById(R.id.item_chat_right);
				holder.status = (TextView) convertView.findViewById(R.id.item_chat_status);
				holder.rightText = (TextView) convertView.findViewById(R.id.item_chat_right_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMMessage message = getItem(position);
			// 第一条和与上一条相隔较久的消息上面显示时间
			long time = message.getMsgTime();
			// The time shows above the first message and above any message more than TIME_GAP
			// after the previous one. Example: 10:00:00 then 10:06:00 differ by 360000 ms, which
			// is over 300000, so the time shows; at 10:04:00 it stays hidden. A time of 0 never
			// shows.
			long lastTime = position > 0 ? getItem(position - 1).getMsgTime() : 0;
			if (time > 0 && (position == 0 || time - lastTime > TIME_GAP)) {
				holder.time.setText(DateUtils.getTimestampString(new Date(time)));
				holder.time.setVisibility(View.VISIBLE);
			} else {
				holder.time.setVisibility(View.GONE);
			}

			CharSequence content;
			// Images and voice show a bracket label; every other type is read as a text body and
			// passed through FaceConversionUtil for display.
			if (message.getType() == EMMessage.Type.IMAGE) {
				content = "[图片]";
			} else if (message.getType() == EMMessage.Type.VOICE) {
				content = "[语音]";
			} else {
				TextMessageBody body = (TextMessageBody) message.getBody();
				content = FaceConversionUtil.getInstance().getExpressionString(context,
						body.getMessage());
			}

			// Both visibilities are set each time, because a recycled row may have shown the other
			// side.
			if (isMine(message)) {
				holder.left.setVisibility(View.GONE);
				holder.right.setVisibility(View.VISIBLE);
				holder.rightText.setText(content);
				// failed is checked first because a failed message stays in unsent too.
				if (failed.contains(message)) {
					holder.status.setText("发送失败");
				} else if (unsent.contains(message)) {
					holder.status.setText("发送中");
				} else {
					holder.status.setText("");
				}
			} else {
				holder.right.setVisibility(View.GONE);
				holder.left.setVisibility(View.VISIBLE);
				holder.leftText.setText(content);
				// Every peer bubble uses the one avatar URL from the intent; the default picture
				// is used when it is empty, while it loads and if it fails.
				if (TextUtils.isEmpty(receiveAvatar)) {
					Picasso.with(context).load(R.mipmap.icon_default_boy).into(holder.avatar);
				} else {
					Picasso.with(context).load(receiveAvatar)
							.placeholder(R.mipmap.icon_default_boy)
							.error(R.mipmap.icon_default_boy)
							.into(holder.avatar);
				}
			}
			return convertView;
		}

		class ViewHolder {
			private TextView time;
			private View left;
			private ImageView avatar;
			private TextView leftText;
			private View right;
			private TextView status;
			private TextView rightText;
		}
	}
}
