/*
 * Order request sent when asking the server for a trade number. The request fields, including a
 * timestamp taken at construction, are fixed. sign and outTradeNo start as null and are filled
 * later through setters.
 */
package com.qm.alipay;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;

/**
 * 支付订单：向服务器申请订单号时提交的信息及服务器返回的签名、订单号
 */
public class OutTrade {

	private final long suberId;
	private final long time;
	/** 金额（元） */
	private final float money;
	/** 1 年费会员，2 实物商品，3 月费会员 */
	private final int type;
	private final int memberId;
	private final String goodsId;
	private final String addr;
	private String sign;
	private String outTradeNo;

	public OutTrade(long suberId, float money, int type, int memberId, String goodsId, String addr) {
		this.suberId = suberId;
		this.time = System.currentTimeMillis();
		this.money = money;
		this.type = type;
		this.memberId = memberId;
		// Null goodsId and addr become empty strings, so their getters never return null.
		this.goodsId = goodsId == null ? "" : goodsId;
		this.addr = addr == null ? "" : addr;
	}

	public long getSuberId() {
		return suberId;
	}

	public long getTime() {
		return time;
	}

	public float getMoney() {
		return money;
	}

	public int getType() {
		return type;
	}

	public int getMemberId() {
		return memberId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getAddr() {
		return addr;
	}

	/** MD5(suberId + time + 金额取整 + type + POST_SIGN_KEY) */
	public String createSign() {
		// The cast truncates money, so 9.99 and 9.0 both contribute 9. The parts are joined with
		// no separator, because the string starts with "".
		return StringUtil.MD5("" + suberId + time + (int) money + type + Constant.POST_SIGN_KEY);
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}
}
