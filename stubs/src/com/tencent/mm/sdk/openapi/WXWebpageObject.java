// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi): a web page link
// as a message's content.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
