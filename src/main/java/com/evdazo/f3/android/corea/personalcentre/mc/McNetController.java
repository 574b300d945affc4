/*
 * Builds and sends every membership-card request to the server, and builds the two URLs the card
 * screens open. Each request method puts the fixed client and ecid entries into a String map, adds
 * its own fields, turns the map into JSON with Gson and passes it to HttpManager.postAsync at
 * HOST_ADDRESS plus an endpoint path. Results reach the caller only through the callback it passes
 * in. Requests that carry a password instead encrypt the whole JSON with PUBLIC_KEY through
 * RSAUtils and post the resulting bytes. destroyAllTask later uses the tag each caller passes to
 * cancel that caller's pending requests.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.MD5Utils;
import com.evdazo.f3.android.util.RSAUtils;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690537.android.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 会员卡网络交互控制器
 * 
 */
public class McNetController {

	/**
	 * Base of every endpoint and of the recharge payment URL; it ends in a slash, so endpoint
	 * paths are appended without a leading one.
	 */
	private static final String HOST_ADDRESS = "https://api.vendor.example/";//服务器

	/**
	 * Base64 text of the RSA public key that postWithRsa, savePayPwd and rsaEncodeByPubKeyBase64
	 * hand to RSAUtils.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsiBdCx1KOXsYyVCnukPWb15QeqpmtMrF6POd8hd0NGS3igUjPzOlhpJMn+pwoL/pzx55//SYrqM229g2hwQUHCjsefG3toeCuNJCiIbMAxKDe31W+3nKvVBq0tEwIQd8TWw4bgN/avpVaZKY3afFR9OegtRfcVjiX3AnRsaw8cQIDAQAB";

	/**
	 * Sent as the ecid value in every request body and in both built URLs.
	 */
	private static final String ECID = "690537";

	/**
	 * Rows per page for the paged lists; kept as a String because every parameter map holds only
	 * String values.
	 */
	private static final String PAGE_SIZE = "10";

	/**
	 * Cancels every request posted with this tag; the screens pass themselves as the tag and call
	 * this from onDestroy to drop their outstanding requests.
	 */
	public static void destroyAllTask(Object tag) {
		HttpManager.cancelTag(tag);
	}

	/**
	 * Posts the ciphertext bytes rather than the JSON text; any exception from the encryption
	 * reaches the caller before anything is sent.
	 */
	public static void postWithRsa(String url, String json,final HttpManager.ResultCallback<?> callback, Object tag) throws Exception {
		// getBytes() uses the platform default charset, so non-ASCII values are encrypted in that
		// encoding.
		byte[] data = RSAUtils.encryptByPublicKey(json.getBytes(), PUBLIC_KEY);
		HttpManager.postAsync(url, data, callback, tag);
	}
	
	/**
	 * Only builds the URL that starts the recharge payment for an order and sends nothing; for
	 * orderId 123 the result is HOST_ADDRESS followed by
	 * app/mc_recharge!alipayOrder?client=android&ecid=690537&orderId=123, with the id appended as
	 * given.
	 */
	public static String createAliPayUrl(String orderId) {
		StringBuilder sb = new StringBuilder(HOST_ADDRESS);
		sb.append("app/mc_recharge!alipayOrder");
		sb.append("?client=").append("android");
		sb.append("&ecid=").append(ECID);
		sb.append("&orderId=").append(orderId);
		return sb.toString();
	}

	/**
	 * 获得页面Initial一些数据
	 * 
	 * @param termuserId
	 */
	public static void getInitData(String termuserId, final HttpManager.ResultCallback<?> callback, Object tag) {
		// Body pattern shared by every request method below: client and ecid first, then the
		// method's own fields, all as Strings.
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("termuserId", termuserId);
		Gson gson = new Gson();
		// Gson turns the map into one flat JSON object such as
		// {"client":"android","ecid":"690537","termuserId":"..."}; key order follows HashMap
		// iteration and is not fixed.
		String params = gson.toJson(mapParams);
		// The full parameter JSON, ids included, goes to the debug log.
		LogManager.d("UI--->getInitData Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_card_set!initCardSet.action", params, callback, tag);
	}

	/**
	 * 
	 * 获取验证码
	 * 
	 * @param type
	 *            0为默认,1为注册,2为登录,3为重置密码, 4为领卡,5为设置支付密码,6为修改支付密码:
	 * @param phoneNum
	 */
	public static void getCaptcha(String phoneNum, final HttpManager.ResultCallback<?> callback, Object tag, int type) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		// The type number is sent as text under operType, so 4 becomes "4"; getCard later sends
		// that same "4" together with the code the user received.
		mapParams.put("operType", String.valueOf(type));
		mapParams.put("phone", phoneNum);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/captcha!getCaptcha.action", params, callback, tag);
	}

	/**
	 * 领卡操作
	 * 
	 * @param cardSetId
	 * @param mcMemberId
	 * @param phone
	 * @param captchaCode
	 */
	public static void getCard(String cardSetId, String mcMemberId, String phone, String captchaCode, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("cardSetId", cardSetId);
		mapParams.put("phone", phone);
		mapParams.put("captchaCode", captchaCode);
		// The fixed operType 4 matches the card-claiming type listed for getCaptcha, so
		// captchaCode here should come from a getCaptcha call made with type 4.
		mapParams.put("operType", "4");
		// The phone number is also sent as the member name.
		mapParams.put("membername", phone);
		mapParams.put("memberId", mcMemberId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		LogManager.d("UI--->getCard Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!getCard.action", params, callback, tag);
	}

	/**
	 * 获取会员卡说明
	 */
	public static void getManual(String cardSetId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("cardSetId", cardSetId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		LogManager.d("UI--->getManual Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_card_set!getExplain.action", params, callback, tag);
	}

	/**
	 * 获取商铺列表
	 */
	public static void getShops(String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		// Only page 1 is requested, with PAGE_SIZE rows; the id passed in goes out under the
		// cardSetId key.
		mapParams.put("curPage", "1");
		mapParams.put("pageSize", PAGE_SIZE);
		mapParams.put("cardSetId", memberId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		LogManager.d("UI--->getShops Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_store!page.action", params, callback, tag);
	}

	/**
	 * 获得会员信息
	 * 
	 * @param termuserId
	 */
	public static void getProfile(String termuserId, String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		// The termuserId argument is sent under the key userId here, while getInitData sends it as
		// termuserId.
		mapParams.put("userId", termuserId);
		mapParams.put("memberId", memberId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		LogManager.d("UI--->getProfile Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!getProfile", params, callback, tag);
	}

	/**
	 * 提交用户信息
	 * 
	 * @param userName
	 * @param address
	 * @param phone
	 * @param captcha
	 */
	public static void submitProfile(String userName, String address, String phone, String captcha, String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		mapParams.put("memberName", userName);
		// The address argument is sent under memberRemark.
		mapParams.put("memberRemark", address);
		mapParams.put("memberMobile", phone);
		mapParams.put("captchaCode", captcha);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		LogManager.d("UI--->submitProfile Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!saveProfile", params, callback, tag);
	}

	/**
	 * Sends only the member id and name, without the phone, remark and captcha that submitProfile
	 * sends.
	 */
	public static void saveUserName(String memberName, String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		mapParams.put("memberName", memberName);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		LogManager.d("UI--->submitProfile Params: " + params);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!saveMemberName", params, callback, tag);
	}

	/**
	 * 获取余额和积分经验值remainMoney累计账户余额 remainPoint当前积分 pointExperience断经验值
	 * 
	 * @param memberId
	 * @param callback
	 * @param tag
	 */
	public static void getMineBalance(String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!getAccountBalance", params, callback, tag);
	}

	/**
	 * 余额订单历史数据
	 * 
	 * @param curPage
	 * @param memberId
	 * @param type
	 * @param callback
	 * @param tag
	 */
	public static void getOrderHistory(int curPage, String memberId, String type, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		mapParams.put("type", type);
		// Paging: curPage 3 with PAGE_SIZE 10 asks for the third page of ten records; type is
		// passed through unchanged.
		mapParams.put("curPage", String.valueOf(curPage));
		mapParams.put("pageSize", PAGE_SIZE);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!listRechargeRecord", params, callback, tag);
	}

	/**
	 * 积分历史记录
	 * 
	 * @param curPage
	 * @param memberId
	 * @param callback
	 * @param tag
	 */
	public static void getPointHistory(int curPage, String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		// Same paging as getOrderHistory, applied to the point log.
		mapParams.put("curPage", String.valueOf(curPage));
		mapParams.put("pageSize", PAGE_SIZE);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_point_log!listPointLog", params, callback, tag);
	}

	/**
	 * 经验历史记录
	 * 
	 * @param curPage
	 * @param memberId
	 * @param callback
	 * @param tag
	 */
	public static void getExperienceHistory(int curPage, String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		// Same paging as getOrderHistory, applied to the experience records.
		mapParams.put("curPage", String.valueOf(curPage));
		mapParams.put("pageSize", PAGE_SIZE);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_experience_level!listExperience", params, callback, tag);
	}

	/**
	 * 获得充值插件Initial一些数据
	 */
	public static void getInitRechargeData(final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		// No member id is needed; the body holds only client and ecid.
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!getInitRechargeInfo", params, callback, tag);
	}

	/**
	 * 提交充值信息
	 * 
	 * @param rechargePointSetId
	 */
	public static void submitRechargeOrder(String rechargePointSetId, String memberId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("rechargePointSetId", rechargePointSetId);
		mapParams.put("memberId", memberId);
		// The payment method is fixed at "1"; only the chosen recharge set and the member vary.
		mapParams.put("payMethod", "1");
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!submitRechargeOrder", params, callback, tag);
	}

	/**
	 * 获得当前等级和所有等级情况
	 * 
	 * @param cardSetId
	 * @param callback
	 * @param tag
	 */
	public static void getExperienceLever(String cardSetId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("cardSetId", cardSetId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_experience_level!page.action", params, callback, tag);
	}

	/**
	 * 获取用户待消费订单
	 * 
	 * @param termuserId
	 * @param callback
	 * @param tag
	 */
	public static void getNoHanderOrder(String termuserId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("userId", termuserId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!getWaitForConsumeOrder", params, callback, tag);
	}

	/**
	 * 获取当前等级对应得权益信息
	 * 
	 * @param callback
	 * @param tag
	 */
	public static void getGradeRights(final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		// Like getInitRechargeData, only client and ecid are sent, so the reply does not depend on
		// a member.
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_module_rights!getGradeRights", params, callback, tag);
	}

	/**
	 * 设置支付密码接口
	 * 
	 * @param userId
	 * @param payPassword
	 * @param confirmPayPassword
	 * @param captchaCode
	 * @param callback
	 * @param tag
	 * @throws Exception
	 */
	public static void savePayPwd(String userId, String payPassword, String confirmPayPassword, String captchaCode, final HttpManager.ResultCallback<?> callback, Object tag)
			throws Exception {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("userId", userId);
		mapParams.put("payPassword", payPassword);
		mapParams.put("confirmPayPassword", confirmPayPassword);
		mapParams.put("captchaCode", captchaCode);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		// The whole JSON, passwords included, is RSA-encrypted before posting; unlike
		// payOfflineConsumeOrder, an encryption error is thrown to the caller instead of being
		// reported through the callback.
		byte[] data = RSAUtils.encryptByPublicKey(params.getBytes(), PUBLIC_KEY);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!savePayPassword", data, callback, tag);
	}

	/**
	 * 微信购买余额支付
	 * 
	 * @param userId
	 *            用户id
	 * @param orderType
	 *            当前订单类型
	 * @param callback
	 * @param tag
	 */
	public static void getPurchaseBalanceInfo(String userId, int orderType, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("termuserId", userId);
		// The int order type goes out as its decimal text, e.g. 2 as "2".
		mapParams.put("orderType", String.valueOf(orderType));
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_purchase_use!init.action", params, callback, tag);
	}

	/**
	 * 
	 * 新余额支付
	 * 
	 * @param userId
	 * @param shouldPayMoney
	 * @param type
	 * @param callback
	 * @param tag
	 * @throws NoSuchAlgorithmException
	 */
	public static void getPurchaseBalanceInfoNew(String userId, String shouldPayMoney, int type, final HttpManager.ResultCallback<?> callback, Object tag)
			throws NoSuchAlgorithmException {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("userId", userId);
		mapParams.put("shouldPayMoney", shouldPayMoney);
		// The signature is computed from the four entries present at this point, before the
		// signature key is added, so it never covers itself; shouldPayMoney is signed exactly as
		// the text given.
		String signature = MD5Utils.md5Signature(mapParams);
		// A null or empty signature is sent as an empty string, so the signature key is always
		// present in the body.
		if (StringUtil.isNullOrEmpty(signature)) {
			signature = "";
		}
		mapParams.put("signature", signature);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_purchase_use!getPayConfig", params, callback, tag);
	}

	/**
	 * 根据用户id获取等级权益的开启状态
	 * 
	 * @param termuserId
	 *            用户id
	 * @param callback
	 * @param tag
	 */
	public static void getModuleRights(String termuserId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("termuserId", termuserId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_module_rights!getLevelRightsByMember.action", params, callback, tag);
	}

	/**
	 * 微信购买余额支付详情
	 * 
	 * @param memberId
	 *            用户id
	 * @param orderId
	 *            订单id,
	 * @param callback
	 * @param tag
	 */
	public static void getBalanceOrderDetail(String memberId, String orderId, final HttpManager.ResultCallback<?> callback, Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		// The order id goes out under the plain key id.
		mapParams.put("id", orderId);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!getRechargeDetail", params, callback, tag);
	}

	/**
	 * 微信购买余额支付线下消费
	 * 
	 * @param memberId
	 *            当前会员id
	 * @param orderId
	 *            购买的id
	 * @param payPassword
	 *            支付密码
	 * @param termname
	 * @param callback
	 * @param tag
	 */
	public static void payOfflineConsumeOrder(String memberId, String orderId, String payPassword, String termname, String source,final HttpManager.ResultCallback<?> callback,
			Object tag) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("client", "android");
		mapParams.put("ecid", ECID);
		mapParams.put("memberId", memberId);
		mapParams.put("id", orderId);
		mapParams.put("payPassword", payPassword);
		// The source and termname arguments are sent as moduleType and ecname.
		mapParams.put("moduleType", source);
		mapParams.put("ecname", termname);
		Gson gson = new Gson();
		String params = gson.toJson(mapParams);
		// Encryption failures are caught here and passed to callback.onError with a null Request,
		// so onError code must not rely on the request object; with a null callback the failure is
		// only printed.
		try {
			postWithRsa(HOST_ADDRESS + "app/mc_recharge!payOfflineConsumeOrder", params, callback, tag);
		} catch (Exception e) {
			e.printStackTrace();
			if (null != callback)
				callback.onError(null, e);
		}
	}

	public static void viewCardDetail(Context ctx, String cardSetId, int type) {
		StringBuilder sb = new StringBuilder("https://wap.vendor.example/");
		// Example: cardSetId abc and type 2 give
		// wx/mc_weixin!memberExplain.action?cardSetId=abc&ecid=690537&type=2 on the fixed wap
		// host.
		sb.append("wx/mc_weixin!memberExplain.action").append("?cardSetId=").append(cardSetId).append("&ecid=").append(ECID).append("&type=").append(type);
		// Engine.viewUrl receives the built URL together with the card-explanation string
		// resource.
		Engine.viewUrl(ctx, sb.toString(), ctx.getString(R.string.membership_card_explain));
	}

	/**
	 * Returns the RSA ciphertext as Base64 text, or null if encryption or encoding throws, because
	 * the exception is only printed; Base64.DEFAULT breaks the output into lines and ends it with
	 * a newline.
	 */
	public static String rsaEncodeByPubKeyBase64(String content) {
		byte[] encryptByPublicKey = null;
		String rsaEncryptData = null;
		try {
			encryptByPublicKey = RSAUtils.encryptByPublicKey(content.getBytes(), PUBLIC_KEY);
			rsaEncryptData = Base64.encodeToString(encryptByPublicKey, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsaEncryptData;
	}
}
