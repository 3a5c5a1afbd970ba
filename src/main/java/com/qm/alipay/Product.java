/*
 * Plain mutable product record: name, description, price and member price in yuan, plus an id
 * string.
 */
package com.qm.alipay;

/**
 * 商品：名称、描述、价格与会员价（元）
 */
public class Product {
	public String subject;
	public String body;
	public float price;
	public float vipPrice;
	public String id;

	public Product(String subject, String body, float price, float vipPrice, String id) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.vipPrice = vipPrice;
		this.id = id;
	}
}
