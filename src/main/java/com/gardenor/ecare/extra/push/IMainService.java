package com.gardenor.ecare.extra.push;

/** 需要实现的主服务接口 */
public interface IMainService {
	public void setPushEventHandler(PushEventHandler handler);
	public void removePushEventHandler(PushEventHandler handler);
	public void download(String url);
	public void loadMoreData(RefreshListener listener);
	public boolean isLoading();
	public void getTerminalConfig();
	
}
