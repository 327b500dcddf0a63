package com.mitevia.jzsq.activity;

/**
 * 预缴物业费的支付宝网页支付（与 ZfbPay 相同的页面）
 */
public class yjZfbPay extends ZfbPay {
}
