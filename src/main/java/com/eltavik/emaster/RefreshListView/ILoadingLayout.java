package com.eltavik.emaster.RefreshListView;

/**
 * 提供加载布局的接口.
 * 
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * None
		 */
		NONE,
		/**
		 * RESET has no javadoc; it sits between NONE and the pull states.
		 */
		RESET,
		/**
		 * When the UI is in a state which ready to refresh.
		 */
		PULL_TO_REFRESH,
		/**
		 * When the UI is in a state which releases to refresh.
		 */
		RELEASE_TO_REFRESH,
		/**
		 * When the UI is currently refreshing, caused by
		 * confirmed.
		 */
		REFRESHING,
		@Deprecated
		LOADING,
		/**
		 * 没有更多数据,没有下拉.
		 */
		NO_MORE_DATA;
	}

	/**
	 * Get the state of the LoadingLayout.
	 * 
	 * @return The state of the LoadingLayout.
	 */
	public State getState();

	/**
	 * The LoadingLayout will call this method when the state has changed.
	 * 
	 * @param state - The new state of this LoadingLayout.
	 */
	public void setState(State state);

	/**
	 * Scale describes pull progress relative to the layout's content size.
	 */
	public void onPull(float scale);

	/**
	 * 
	 * <p/>
	 * 返回LoadingLayout的大小.
	 */
	public int getContentSize();

}
