/*
 * Base for pages whose root view comes from initView, which each constructor calls after storing
 * its arguments, so initView runs before subclass field initializers and constructor bodies and
 * may rely only on fields set here.
 */
package com.gardenor.ecare.extra.viewpager;

import android.content.Context;
import android.view.View;

import com.gardenor.location.extra.net.QueryUserTerminalInfoResult;

public abstract class BasePager {
	protected Context ct;
	protected View view;
	protected QueryUserTerminalInfoResult terminalInfo;
	protected int isowner;

	public BasePager(Context ct) {
		this.ct = ct;
		view = initView();

	}

	public BasePager(Context ct, QueryUserTerminalInfoResult terminalInfo) {
		this.ct = ct;
		this.terminalInfo = terminalInfo;
		view = initView();

	}

	public View getRootView() {
		return view;
	}

	public abstract View initView();

}
