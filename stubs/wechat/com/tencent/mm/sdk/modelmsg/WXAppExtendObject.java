// Stand-in for the WeChat SDK's app extend object: holds the extra info and file path.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public String filePath;
}
