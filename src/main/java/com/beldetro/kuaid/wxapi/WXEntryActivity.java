/*
 * Inherits all behavior from Umeng's WXCallbackActivity and adds none of its own.
 */
package com.beldetro.kuaid.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
