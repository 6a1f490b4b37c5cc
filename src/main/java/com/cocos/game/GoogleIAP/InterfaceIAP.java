package com.cocos.game.GoogleIAP;

public interface InterfaceIAP {

	/**
	 * 初始化IAP
	 */
    public void initIAP();

	/**
	 * 恢复购买，检查是否有订单需要确认
	 */
	public void restorePurchase();

	/**
	 * 请求支持的商品列表进行商品信息查询，
	 * 成功后回调给 returnSkuDetails，在那里进行对商城的渲染
	 */
	public void requestProducts();

	/**
	 * 支付某个商品
	 * @param productID			商品ID
	 * @param purchasePayload	购买透传信息
	 */
	public void purchase(String productID, String purchasePayload);

	/**
	 * 版本号
	 * @return	版本号
	 */
	public String getVersion();

}
