/*
 * Stand-in for the MaterialRefreshLayout library's listener (see MaterialRefreshLayout): told when
 * the user pulls the list down to refresh it or up at its end to load more.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

	public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
	}
}
