/*
 * Holds one page value, the total shop count, with no setter.
 */
package com.evdazo.f3.android.corea.personalcentre.mc.bean;

/**
 * 商铺列表分页信息
 */
public class ShopBean {
	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}
}
