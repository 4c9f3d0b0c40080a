/*
 * 替身（stand-in）：代替后端服务器的账号接口（原服务器无法获得）：验证码、邀请码、注册、登录、令牌、用户资料与密码。见 Server。
 */
package com.sytavik.quickthefate.server;

import static com.sytavik.quickthefate.server.Server.APP;

import com.sytavik.quickthefate.server.Server.Fail;
import com.sytavik.quickthefate.server.Server.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Accounts {

	/** 注册时由客户端填写的字段 */
	private static final String[] SIGNUP = { "username", "sex", "area", "birthday", "headimage", "sgheight",
			"feelingsstatus", "economicstatus", "hometown" };
	/** 新用户其余字段的初值（键、值成对）；receivewithtotal 是剩下的勾搭次数 */
	private static final String[] DEFAULTS = { "headimageurl", "", "headerimagestatus", "0", "price", "0",
			"servicestatus", "0", "starttime", "", "endtime", "", "isvip", "0",
			"isonline", "0", "videostatus", "0", "videourl", "", "recordingsstatus", "0", "recordingsurl", "",
			"selflabel", "", "topicinterest", "", "latestnews", "", "amount", "0.00", "paypassword", "",
			"isreminded", "1", "receivewithtotal", "10", "isharass", "0", "isevaluate", "0" };
	/** updateSingleUser 可改的字段（客户端各资料页所改的键） */
	private static final Set<String> EDITABLE = new HashSet<String>(Arrays.asList("username", "birthday", "sgheight",
			"feelingsstatus", "economicstatus", "headimage", "headimageurl", "headerimagestatus", "selflabel",
			"topicinterest", "area", "hometown", "servicestatus", "starttime", "endtime", "price", "paypassword",
			"recordingsurl", "recordingsstatus", "videourl", "videostatus", "latestnews", "isharass"));
	/** 认证项：客户端上传后只送 "0"（待审核）；审核结果（"1" 通过、"2" 未通过）只由后台给出，见 review */
	private static final Set<String> REVIEWED = new HashSet<String>(Arrays.asList("headerimagestatus", "videostatus",
			"recordingsstatus"));
	private static final SecureRandom random = new SecureRandom();

	static void register() {
		Server.on(APP + "xluserVerifyCode!getUserVerifyCode.do", Accounts::sendCode);
		Server.on(APP + "xluserAndroid!checkVerifyCode.do", r -> {
			checkCode(r.need("mobile", "手机号码不能为空"), r.get("verifycode"));
			return null;
		});
		Server.on(APP + "xluserAndroid!checkInviteCode.do", r -> {
			checkInvite(r.need("invitationcode", "邀请码不能为空"));
			return null;
		});
		Server.on(APP + "xluserAndroid!saveUser.do", Accounts::saveUser);
		Server.on(APP + "xluserAndroid!loginXlUser.do", Accounts::login);
		Server.on(APP + "xluserAndroid!checkUserToken.do", r -> {
			String userid = Store.tokens.get(r.get("token"));
			if (userid == null) {
				throw new Fail("登录已失效，请重新登录");
			}
			return one(Store.user(userid), true);
		});
		Server.on(APP + "xluserAndroid!getUserDetail.do", Accounts::detail);
		Server.on(APP + "xluserAndroid!getUser.do", r -> one(Store.user(r.get("userid")), true));
		Server.on(APP + "xluserAndroid!updateSingleUser.do", r -> {
			Map<String, Object> u = Store.user(r.get("userid"));
			String key = r.get("key");
			if (!EDITABLE.contains(key) || REVIEWED.contains(key) && !"0".equals(r.get("value"))) {
				throw new Fail("不能修改该项资料");
			}
			u.put(key, r.get("value"));
			return null;
		});
		Server.on(APP + "xluserAndroid!updateSingleUserPassword.do", r -> {
			Map<String, Object> u = Store.user(r.get("userid"));
			if (!u.get("password").equals(r.get("oldpassword"))) {
				throw new Fail("原密码错误");
			}
			u.put("password", r.need("newpassword", "新密码不能为空"));
			return null;
		});
		// 忘记密码：凭手机号和短信验证码设新密码
		Server.on(APP + "xluserChangePassword!changePassword.do", r -> {
			String mobile = r.need("mobile", "手机号码不能为空");
			Map<String, Object> u = Store.userBy("mobile", mobile);
			if (u == null) {
				throw new Fail("该手机号码未注册");
			}
			checkCode(mobile, r.get("verifycode"));
			u.put("password", r.need("password", "新密码不能为空"));
			Store.codes.remove(mobile);
			return null;
		});
	}

	/** 后台审核认证项（没有客户端请求到这里）：key 为 REVIEWED 之一，status "1" 通过、"2" 未通过 */
	public static void review(String userid, String key, String status) {
		if (!REVIEWED.contains(key)) {
			throw new IllegalArgumentException(key);
		}
		synchronized (Store.class) {
			Store.users.get(userid).put(key, status);
		}
	}

	/** verifycodetype 为 1 时是注册用的验证码，已注册的号码不再发 */
	private static Object sendCode(Req r) throws Fail {
		String phone = r.need("phone", "手机号码不能为空");
		if ("1".equals(r.get("verifycodetype")) && Store.userBy("mobile", phone) != null) {
			throw new Fail("该手机号码已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		Store.codes.put(phone, code);
		Sms.send(phone, code);
		return null;
	}

	private static void checkCode(String mobile, String code) throws Fail {
		if (code.isEmpty() || !code.equals(Store.codes.get(mobile))) {
			throw new Fail("验证码错误");
		}
	}

	/** 邀请码即已注册用户的用户编号（usercode） */
	private static void checkInvite(String code) throws Fail {
		if (Store.userBy("usercode", code) == null) {
			throw new Fail("邀请码无效");
		}
	}

	private static Object saveUser(Req r) throws Fail {
		String mobile = r.need("mobile", "手机号码不能为空");
		if (Store.userBy("mobile", mobile) != null) {
			throw new Fail("该手机号码已注册");
		}
		checkCode(mobile, r.get("verifycode"));
		if (!r.get("invitationcode").isEmpty()) {
			checkInvite(r.get("invitationcode"));
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		String id = Store.nextId();
		u.put("userid", id);
		u.put("usercode", String.valueOf(100000 + Integer.parseInt(id)));
		u.put("mobile", mobile);
		u.put("password", r.need("password", "密码不能为空"));
		for (String key : SIGNUP) {
			u.put(key, r.get(key));
		}
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			u.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
		u.put("flowerstotal", 0);
		u.put("receiveflowertotal", 0);
		u.put("createtime", Store.now());
		u.put("updatedate", Store.isoNow());
		Store.users.put(id, u);
		Store.codes.remove(mobile);
		newToken(u);
		return one(u, true);
	}

	private static Object login(Req r) throws Fail {
		Map<String, Object> u = Store.userBy("mobile", r.need("mobile", "手机号码不能为空"));
		if (u == null) {
			throw new Fail("该手机号码未注册");
		}
		if (!u.get("password").equals(r.get("password"))) {
			throw new Fail("密码错误");
		}
		u.put("isonline", "1");
		newToken(u);
		return one(u, true);
	}

	/** 查看某用户（othersid，缺省为本人）的完整资料；本人时带私有字段 */
	private static Object detail(Req r) throws Fail {
		String me = r.get("userid");
		String other = r.get("othersid").isEmpty() ? me : r.get("othersid");
		Map<String, Object> v = profile(other, other.equals(me));
		v.put("distance", Found.distance(Store.user(me), Store.user(other)));
		Contacts.look(me, other);
		return xluservo(v);
	}

	/** 某用户的资料，带相册、收到的鲜花和魅力评价（名单的各项也用它，可直接拿去打开资料页） */
	static Map<String, Object> profile(String other, boolean own) throws Fail {
		Map<String, Object> v = Store.view(Store.user(other), own);
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> image : Store.images) {
			if ("1".equals(image.get("type")) && other.equals(image.get("belongid"))) {
				photos.add(image);
			}
		}
		v.put("photolist", photos);
		v.put("flowslist", Profiles.flowslist(other));
		v.put("charmlist", Contacts.charmlist(other));
		return v;
	}

	/** 每次登录换一个令牌，旧令牌失效 */
	private static void newToken(Map<String, Object> u) {
		Store.tokens.remove(u.get("token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		u.put("token", token);
		Store.tokens.put(token, (String) u.get("userid"));
	}

	private static Object one(Map<String, Object> u, boolean own) {
		return xluservo(Store.view(u, own));
	}

	private static Map<String, Object> xluservo(Map<String, Object> v) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("xluservo", v);
		return data;
	}
}
