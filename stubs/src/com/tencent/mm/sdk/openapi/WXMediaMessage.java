// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi): the message a
// SendMessageToWX.Req carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** What the message shows: a web page, for this app. */
	public interface IMediaObject {
	}
}
