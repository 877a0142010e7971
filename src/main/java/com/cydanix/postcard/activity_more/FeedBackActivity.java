/*
 * Collects user feedback and sends it through the default conversation of the Umeng FeedbackAgent.
 * The title bar's send button checks that the content is not empty. It then packs device details,
 * app version, content and contact into a single reply, clears the form and syncs the
 * conversation. The conversation is also synced once when the view is created. A hint label is
 * shown only while the contact field is empty.
 */
package com.cydanix.postcard.activity_more;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.application.MyApplication;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.KeyBoard;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.List;

public class FeedBackActivity extends BaseFragment {
	private FeedbackAgent agent;
	/**
	 * Taken from the agent in onActivityCreated, so every reply is added to and synced from this
	 * one conversation.
	 */
	private Conversation defaultConversation;
	EditText et_feedback_content;
	EditText et_feedback_contact;
	TextView tv_feedback_contactlabel;
	/**
	 * The agent's stored UserInfo, or a new empty one if it has none; it is always set back on the
	 * agent.
	 */
	UserInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_feedback, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		et_feedback_content = (EditText) getView().findViewById(
				R.id.et_feedback_content);
		et_feedback_contact = (EditText) getView().findViewById(
				R.id.et_feedback_contact);

		et_feedback_contact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The text is trimmed, so a contact of only spaces still counts as empty and keeps
				// the hint visible.
				String s = et_feedback_contact.getText().toString().trim();
				if (s.length() < 1) {
					tv_feedback_contactlabel.setVisibility(View.VISIBLE);
				} else {
					tv_feedback_contactlabel.setVisibility(View.GONE);
				}

			}
		});

		tv_feedback_contactlabel = (TextView) getView().findViewById(
				R.id.tv_feedback_contactlabel);

		agent = new FeedbackAgent(getActivity());
		defaultConversation = agent.getDefaultConversation();

		View.OnClickListener rightOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = et_feedback_content.getText().toString()
						.trim();
				// Content is trimmed before the check, so whitespace alone is rejected with a
				// toast and nothing is added.
				if (content.length() < 1) {

					Func.toast(getActivity(), "请输入反馈内容！");
				} else {
					// For example, SDK 19, model "X", app version "1.0", content "hi" and an empty
					// contact give "SV:19MX|SWV:1.0|C:hi|L:". The model follows the SDK number
					// with only "M" between them.
					content = "SV:" + Build.VERSION.SDK_INT + "M" + Build.MODEL
							+ "|SWV:"
							+ ((MyApplication) getActivity().getApplication()).getVersion()
							+ "|C:"
							+ content
							+ "|L:"
							+ et_feedback_contact.getText().toString().trim();
					defaultConversation.addUserReply(content);
					Func.DebugShowInToast(getActivity(), "content:" + content);
					// The fields are cleared and the success toast is shown right after the local
					// addUserReply, before sync runs, so the toast does not reflect whether the
					// upload worked.
					et_feedback_content.setText("");
					et_feedback_contact.setText("");
					Func.toast(getActivity(), "反馈成功！");
					sync();
				}
			}
		};
		// Set keyboard default status.
		KeyBoard.showKeyboardWithEditText(getActivity(),et_feedback_content,200);
		// BaseFragment's title right button triggers the send listener above.
		super.setTitleRightButton(0, "发送", rightOnClickListener);
		info = agent.getUserInfo();
		if (info == null)
			info = new UserInfo();
		agent.setUserInfo(info);
		// This initial sync runs once when the view is created; each send triggers another.
		sync();
	}

	/**
	 * Sends pending user replies and fetches developer replies. Both listener callbacks are empty,
	 * so sync results never reach the screen.
	 */
	void sync() {
		
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			
			@Override
			public void onSendUserReply(List<Reply> replyList) {

			}
			
			@Override
			public void onReceiveDevReply(
					List<DevReply> replyList) {

			}
		};
		defaultConversation.sync(listener);
	}
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden here because onActivityCreated shows it on the content field when
		// the view opens.
		KeyBoard.hide(getActivity());
		MobclickAgent.onPageEnd(getClass().getName());
	}
}
